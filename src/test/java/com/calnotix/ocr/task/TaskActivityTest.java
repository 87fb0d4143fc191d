/*
 * Tests for how TaskActivity brings pictures in, either from an album folder through
 * ImageGridActivity or from the camera, and for what it does with them afterwards. That covers
 * database records, selecting, editing, deleting, saving for upload and moving back to editing.
 * Each test starts through open(), which makes the current task, creates ALBUM and clears
 * FileProvider's root cache. The @After method deletes the album. Pictures are real JPEGs written
 * with ImageIO. Helper methods tap through the add dialog, then added hands the picker's result
 * back and polls with step until the picture shows up under IMGDIR.
 */
package com.calnotix.ocr.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.ocr.AppTest;
import com.calnotix.ocr.R;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.fileUtil;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.image.ImageGridActivity;
import com.calnotix.ocr.image.ImageItem;
import com.calnotix.ocr.image.ImagePickerAdapter;
import com.calnotix.ocr.utils.CommUtil;
import com.calnotix.ocr.utils.JsonUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TaskActivityTest extends AppTest {
    /**
     * ALBUM's folder name is what openAlbum looks up among global.imageFolderListChoose.
     */
    private static final File ALBUM = new File("/sdcard/i6album");

    @After
    public void removeAlbum() {
        // Deleting the album after each test means the next test's album holds only the pictures
        // that test writes.
        file.deleteDirectory(ALBUM.getPath());
    }

    // album -> folder dialog -> picture grid -> thumbnails, md5 folder, database, edit grid
    @Test
    public void albumPicturesAreAddedToTheTask() throws Exception {
        TaskActivity task = open("1", "11");
        // The upper-case extension is kept on the copy, as the path assertion below shows.
        jpeg(new FileOutputStream(new File(ALBUM, "A.JPG")), 200);
        ImageGridActivity grid = openAlbum(task);
        // The md5 is computed on the album file. The copy in the md5 folder must be named after
        // the same hash.
        String md5 = fileUtil.getFileEnctryStrExt(new File(ALBUM, "A.JPG").getPath(), CommUtil.EncryptType.MD5);
        check(grid, 0);
        grid.findViewById(R.id.btn_ok).performClick();
        ImageItem item = added(task, grid);
        assertEquals(md5, item.getMd5());
        assertEquals(file.IMGDIR + "/" + md5 + "/" + md5 + ".JPG", item.getPath());
        assertTrue(new File(file.IMGDIR + "/" + md5 + "/thumb_" + md5 + ".png").exists());
        // The added picture is recorded with status "0".
        assertTrue(CommUtil.getDataByStatus("0", task).contains(item));
    }

    @Test
    public void unqualifiedPictureIsRefused() throws Exception {
        TaskActivity task = open("2", "21");
        jpeg(new FileOutputStream(new File(ALBUM, "big.jpg")), 1000);
        // Two pictures are written, one 1000 px and one 600 px square. In the grid, position 0 is
        // big.jpg and position 1 is small.jpg.
        jpeg(new FileOutputStream(new File(ALBUM, "small.jpg")), 600);
        ImageGridActivity grid = openAlbum(task);
        // For project 2 the 600 px picture stays unchecked and the ip_pic_unqualified toast is
        // shown. The 1000 px one is accepted.
        assertFalse(check(grid, 1));
        assertEquals(grid.getString(R.string.ip_pic_unqualified), ShadowToast.getTextOfLatestToast());
        assertTrue(check(grid, 0));
        grid.findViewById(R.id.btn_ok).performClick();
        // The picker's result carries only the accepted picture.
        List<ImageItem> items = (List<ImageItem>) shadowOf(grid).getResultIntent().getSerializableExtra("extra_result_items");
        assertEquals(1, items.size());
        assertEquals("big.jpg", items.get(0).getName());
    }

    @Test
    public void positionLimitTakesAPictureWithoutHemisphereTags() throws Exception {
        TaskActivity task = open("1", "11");
        global.currentProjectInfo.getProConfig().setPOS("国内");
        File picture = new File(ALBUM, "gps.jpg");
        jpeg(new FileOutputStream(picture), 200);
        ExifInterface exif = new ExifInterface(picture.getPath());  // Beijing, with no N/E tags
        // The coordinates are written as degree, minute and second rationals, with no latitude or
        // longitude reference tags.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,23/1,0/1");
        exif.saveAttributes();
        // The picture counts as taken when its checkbox stays checked.
        assertTrue(check(openAlbum(task), 0));
    }

    // a picture recorded for tasks 11 and 12, then for task 11 again
    @Test
    public void samePictureInTwoTasksKeepsItsRecordInEach() throws Exception {
        TaskActivity task = open("1", "12");
        File picture = new File(file.TempImgs, "same.png");
        picture.createNewFile();
        // A random md5 that is not a hash of the empty file's content.
        String md5 = UUID.randomUUID().toString().replace("-", "");
        try {
            // The same md5 is recorded for tasks 11, 12 and 11 again, while task 12 is current. It
            // must still appear in task 12's status "0" list.
            for (String taskId : new String[]{"11", "12", "11"})
                CommUtil.record_ImgAdd_Base(md5, "", "same.png", picture.getPath(), picture.getPath(), "1", "0", taskId, global.uid, "PJ001", task);
            assertTrue(CommUtil.getDataByStatus("0", task).stream().anyMatch(i -> md5.equals(i.getMd5())));
        } finally {
            picture.delete();  // the records go with it
        }
    }

    // select, select all, cancel, edit, delete
    @Test
    public void selectEditAndDeletePictures() throws Exception {
        TaskActivity task = open("1", "11");
        ImageItem a = takePhoto(task), b = takePhoto(task);
        TextView tips = task.findViewById(R.id.tipsText);
        task.chooseStatus(null);
        cell(task, a).performClick();
        // choosePic is formatted with the number of selected pictures: 1 after one tap, all images
        // after chooseAll and 0 after cancel.
        assertEquals(task.getString(R.string.choosePic, 1), tips.getText().toString());
        task.chooseAll(null);
        assertEquals(task.getString(R.string.choosePic, images(task).size()), tips.getText().toString());
        task.cancel(null);
        assertEquals(task.getString(R.string.choosePic, 0), tips.getText().toString());
        task.chooseStatus(null);
        cell(task, a).performClick();
        task.editPic(null);
        Intent edit = shadowOf(task).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        // editPic starts EditTaskActivity and puts only the selected picture in
        // global.currentImages.
        assertEquals(Arrays.asList(a), global.currentImages);
        task.deletePics(null);
        confirm();
        // The delete runs in the background, so the test polls for up to 100 steps until the grid
        // drops a.
        for (int i = 0; i < 100 && images(task).contains(a); i++) step();
        assertFalse(images(task).contains(a));
        assertTrue(images(task).contains(b));
        // The deleted picture loses both its record and its md5 folder, while b stays in the grid.
        assertFalse(CommUtil.getDataByStatus("0", task).contains(a));
        assertFalse(new File(file.IMGDIR, a.getMd5()).exists());
    }

    @Test
    public void deleteWithNothingSelectedIsRefused() throws Exception {
        TaskActivity task = open("1", "11");
        task.chooseStatus(null);
        task.deletePics(null);
        // The toast_tip26 toast is shown and no confirmation dialog opens.
        assertEquals(task.getString(R.string.toast_tip26), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // save for upload, then back to editing from the upload tab
    @Test
    public void savedPictureWaitsForUploadAndCanGoBack() throws Exception {
        TaskActivity task = open("1", "11");
        ImageItem a = takePhoto(task);
        task.chooseStatus(null);
        cell(task, a).performClick();
        task.save(null);
        confirm();
        // Saving happens in the background too. Afterwards the picture leaves the edit grid and
        // moves to the status "1" list.
        for (int i = 0; i < 100 && images(task).contains(a); i++) step();
        assertFalse(images(task).contains(a));
        assertTrue(CommUtil.getDataByStatus("1", task).contains(a));
        task.showUploadTask(null);
        step();
        // The upload tab's toEdit button moves the picture back to status "0". The grid now shows
        // the upload tab, so the picture is not in it.
        cell(task, a).findViewById(R.id.toEdit).performClick();
        assertFalse(images(task).contains(a));
        assertTrue(CommUtil.getDataByStatus("0", task).contains(a));
    }

    @Test
    public void untaggedPictureIsNotSavedWhenTagsAreRequired() throws Exception {
        TaskActivity task = open("2", "21");
        ImageItem a = takePhoto(task);
        task.chooseStatus(null);
        cell(task, a).performClick();
        task.save(null);
        // Without metadata.json the save is refused with the saveError toast.
        assertEquals(task.getString(R.string.saveError), ShadowToast.getTextOfLatestToast());
        LinkedHashMap<String, Object> tags = new LinkedHashMap<>();
        // type_list holds the label text itself here, not a code. Writing any metadata file lets
        // the save go on to its confirmation.
        tags.put("type_list", Arrays.asList("出租车发票"));
        fileUtil.writeStrToLocalFile(JsonUtil.Serialize(fileUtil.bulidMetaDataInfo("2", "21", "PJ002", tags)),
                file.IMGDIR + "/" + a.getMd5() + "/metadata.json");
        task.save(null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.attentionText);
        assertEquals(task.getString(R.string.dialog_tip14), message.getText().toString());
    }

    private TaskActivity open(String proId, String taskId) throws Exception {
        useTask(proId, taskId);
        // The task screen opens on its edit page.
        global.currentPage = "edit";
        ALBUM.mkdirs();
        // FileProvider keeps the roots it read in a static cache; each test has new app folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return Robolectric.buildActivity(TaskActivity.class).setup().get();
    }

    // "add" -> album -> the test folder in the folder dialog
    private ImageGridActivity openAlbum(TaskActivity task) {
        task.addPicToTask(null);
        // Position 1 of the add dialog is the album entry.
        choose(1);
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
        // The click position is the test folder's index in global.imageFolderListChoose.
        folders.performItemClick(null, Arrays.asList(global.imageFolderListChoose).indexOf(ALBUM.getName()), 0);
        return Robolectric.buildActivity(ImageGridActivity.class, shadowOf(task).getNextStartedActivity()).setup().get();
    }

    // "add" -> camera: the test plays the camera and writes the photo where the app asked
    private ImageItem takePhoto(TaskActivity task) throws Exception {
        task.addPicToTask(null);
        // Position 0 of the add dialog is the camera entry.
        choose(0);
        Intent take = shadowOf(task).getNextStartedActivity();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, take).setup().get();
        Intent camera = shadowOf(grid).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under TempImgs with the last segment of the output Uri as its name,
        // then RESULT_OK is delivered to the picker.
        jpeg(new FileOutputStream(new File(file.TempImgs, photo.getLastPathSegment())), 300);
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        return added(task, grid);
    }

    // hands the picker's result to the task and waits until the picture is recorded and shown
    private ImageItem added(TaskActivity task, ImageGridActivity grid) throws Exception {
        // The picker has to finish with result code 1004, and that same code is passed to the task
        // with the picker's result intent.
        assertEquals(1004, shadowOf(grid).getResultCode());
        Intent result = shadowOf(grid).getResultIntent();
        ImageItem picked = ((List<ImageItem>) result.getSerializableExtra("extra_result_items")).get(0);
        assertEquals("0", picked.getStatus());
        // The md5 is taken from the picked file before the task copies it. An item counts only
        // once its path lies under IMGDIR, after up to 100 steps.
        String md5 = fileUtil.getFileEnctryStrExt(picked.getPath(), CommUtil.EncryptType.MD5);
        shadowOf(task).receiveResult(new Intent(task, ImageGridActivity.class), 1004, result);
        for (int i = 0; i < 100; i++) {
            step();
            for (ImageItem item : images(task))
                if (md5.equals(item.getMd5()) && item.getPath().startsWith(file.IMGDIR)) return item;
        }
        throw new AssertionError("picture not added");
    }

    private static void choose(int position) {
        // Idling first lets the add dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog select = ShadowDialog.getLatestDialog();
        ((ListView) select.findViewById(R.id.selectList)).performItemClick(null, position, 0);
    }

    private static boolean check(ImageGridActivity grid, int position) {
        GridView view = grid.findViewById(R.id.gridview);
        // A row is inflated fresh and its checkbox clicked. The returned state shows whether the
        // grid kept the check.
        CheckBox box = view.getAdapter().getView(position, null, view).findViewById(R.id.cb_check);
        box.performClick();
        return box.isChecked();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
    }

    private static List<ImageItem> images(TaskActivity task) {
        return ((ImagePickerAdapter) ((RecyclerView) task.findViewById(R.id.recyclerView)).getAdapter()).getImages();
    }

    private static View cell(TaskActivity task, ImageItem item) {
        // Stepping first lets the grid lay out. If no view holder is bound at that position,
        // itemView throws NullPointerException.
        step();
        RecyclerView grid = task.findViewById(R.id.recyclerView);
        return grid.findViewHolderForAdapterPosition(images(task).indexOf(item)).itemView;
    }

    private static void step() {
        try {
            // The 50 ms real sleep gives background threads time to run. The simulated 200 ms then
            // runs main-looper tasks that come due in that window.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    // a real JPEG, a random pixel making each one (and its md5) new
    private static void jpeg(OutputStream out, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Random pixels at two opposite corners make two pictures of the same size differ, and so
        // give them different md5s.
        image.setRGB(0, 0, new Random().nextInt());
        image.setRGB(size - 1, size - 1, new Random().nextInt());
        // The try closes the stream it was given once the image is written.
        try (OutputStream o = out) {
            ImageIO.write(image, "jpg", o);
        }
    }
}
