/*
 * Robolectric tests that drive TaskActivity's upload run and ProjectActivity's check tab against
 * the local HTTP server that urls point at. Pictures are laid out in md5-named folders under
 * file.IMGDIR and recorded in the image database the way the app does it. A test then opens a tab
 * and polls with waitFor or sleeps until the background work lands. The check-tab tests share four
 * reviewed uploads that are held in static fields and created on the first openCheckTab call. Two
 * tests point the data server at a ServerSocket that accepts a request but never answers, which
 * keeps the request pending while the activity is left.
 */
package com.calnotix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.ocr.bean.CheckBean;
import com.calnotix.ocr.bean.ProjectBean;
import com.calnotix.ocr.common.*;
import com.calnotix.ocr.image.ImageItem;
import com.calnotix.ocr.image.ImagePickerAdapter;
import com.calnotix.ocr.image.ImgStatusSQLiteHelper;
import com.calnotix.ocr.project.ProjectActivity;
import com.calnotix.ocr.task.TaskActivity;
import com.calnotix.ocr.utils.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

/** The upload run of TaskActivity and the check tab of ProjectActivity. */
public class UploadReviewTest extends AppTest {
    /**
     * These are the md5s of the four reviewed uploads to project 2. They stay null until the first
     * openCheckTab fills all four, and later tests in the same run reuse them without uploading
     * again.
     */
    private static String passed, rejected, waiting, otherTask;
    /**
     * Kept as a field so a test can drive the ProjectActivity lifecycle itself (pause, stop,
     * destroy).
     */
    private ActivityController<ProjectActivity> controller;
    private ProjectActivity project;

    /** The tabs to open next time, left as other tests expect them. */
    @After
    public void defaultTabs() {
        // The global fields are static and outlive each test, so they are put back to the page and
        // fragment that the other tests start from.
        global.currentPage = "edit";
        global.currentFragment = "Task";
    }

    private static byte[] png() {
        // An 8x8 blank bitmap is compressed to PNG. The 36 bytes of a random UUID string are then
        // appended, so two calls never give the same bytes or the same md5.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.writeBytes(UUID.randomUUID().toString().getBytes());  // a picture of its own
        return png.toByteArray();
    }

    /** A tagged picture waiting for upload, laid out and recorded as TaskActivity does; returns its md5. */
    private static String waitingPicture() throws Exception {
        // The picture is written to TempImgs first because its md5 has to be known before the
        // folder IMGDIR/md5/ can be named.
        File tmp = new File(file.TempImgs, "pic.png");
        Files.write(tmp.toPath(), png());
        String md5 = fileUtil.getFileEnctryStrExt(tmp.getPath(), CommUtil.EncryptType.MD5);
        String dir = file.IMGDIR + "/" + md5 + "/", thumb = dir + "thumb_" + md5 + ".png";
        new File(dir).mkdirs();
        // The thumbnail is copied before renameTo, because after the rename tmp no longer exists
        // at its old path.
        Files.copy(tmp.toPath(), Paths.get(thumb));
        tmp.renameTo(new File(dir + md5 + ".png"));
        LinkedHashMap<String, Object> tags = new LinkedHashMap<>();
        tags.put("type_list", Arrays.asList("0"));
        ProjectBean p = global.currentProjectInfo;
        String task = global.currentTaskInfo.getTaskId();
        // metadata.json is tied to the current project id, task id and project number, and carries
        // type_list ["0"] as its only tag.
        fileUtil.writeStrToLocalFile(JsonUtil.Serialize(fileUtil.bulidMetaDataInfo(p.getProId(), task, p.getProNo(), tags)), dir + "metadata.json");
        // The status argument is "1", which puts the picture in the list that getDataByStatus("1")
        // returns, the one the upload run reads.
        CommUtil.record_ImgAdd_Base(md5, "", md5 + ".png", dir + md5 + ".png", thumb, p.getProId(), "1", task, global.uid, p.getProNo(), RuntimeEnvironment.getApplication());
        return md5;
    }

    private static TaskActivity openUploadTab() {  // tab of the current task
        // showUploadTask(null) acts as a tap on the upload tab. Idling the main looper runs the
        // queued binding, so the grid holds the pictures before the caller searches it.
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        a.showUploadTask(null);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static ImageItem shown(TaskActivity a, String md5) {
        // Does a linear search of the upload grid adapter's images by md5, and returns null if the
        // picture is not shown.
        for (ImageItem item : ((ImagePickerAdapter) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter()).getImages())
            if (item.getMd5().equals(md5)) return item;
        return null;
    }

    private static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void uploadSendsThePictureFolderAsZipAndNotifies() throws Exception {
        // The task's upload count is read before the run, and afterwards the test only checks that
        // it grew.
        int before = Integer.parseInt(useTask("1", "11").getUploadNum());
        String md5 = waitingPicture();
        TaskActivity a = openUploadTab();
        // global.imagesMap maps each shown ImageItem to its row view. The row is taken before the
        // upload so its wave view can be read once the picture is up.
        View cell = global.imagesMap.get(shown(a, md5));
        // Only the name of today's log file is kept. It is looked up among the zip entries
        // afterwards.
        String log = new File(errorlog.getTodayLogPath()).getName();  // holds TaskActivity's lines
        a.uploadPic(null);
        // the looper stays still until the picture is up, so no later binding hides the progress
        BooleanSupplier up = () -> CommUtil.getDataByStatus("2", a).stream().anyMatch(p -> p.getMd5().equals(md5));
        // Polls the database from the test thread for status "2" every 100 ms, for at most 150
        // tries, which is 15 seconds.
        for (int i = 0; i < 150 && !up.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(up.getAsBoolean());
        // mWaterLevel is private and is read by reflection. A level of exactly 1f (delta 0) means
        // the wave reached full.
        assertEquals(1f, (float) ReflectionHelpers.getField(cell.findViewById(R.id.wave_view), "mWaterLevel"), 0f);
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // The notification is posted separately from the status change, so it gets its own wait
        // before its channel id is compared.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("OCR299", shadowOf(nm).getAllNotifications().get(0).getChannelId());
        assertEquals("2", shown(a, md5).getStatus());
        assertTrue(Integer.parseInt(useTask("1", "11").getUploadNum()) > before);

        // the stand-in holds the folder's zip: picture, thumbnail, metadata.json and the moved day log
        Map<String, String> zip = new HashMap<>();
        // Fetches the folder's zip back from the server by md5 and reads each entry into a map
        // from entry name to text.
        try (ZipInputStream in = new ZipInputStream(new URL(urls.getRootUrl() + "/file/zip/10001/" + md5 + ".zip").openStream())) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) zip.put(e.getName(), new String(in.readAllBytes()));
        }
        assertTrue(zip.keySet().containsAll(Arrays.asList(md5 + ".png", "thumb_" + md5 + ".png", "metadata.json", log)));
        assertTrue(zip.get("metadata.json").contains("type_list"));
        assertTrue(zip.get(log).contains("TaskActivity-----onCreate()"));
    }

    @Test
    public void fullTaskStopsTheRun() throws Exception {
        // Task 12 is chosen because it takes only 2 pictures, while three are made below.
        useTask("1", "12");  // takes 2
        for (int i = 0; i < 3; i++) waitingPicture();
        TaskActivity a = openUploadTab();
        // The run meets three waiting pictures with room for two, so it has to stop with the
        // dialog_tip23 toast.
        a.uploadPic(null);
        waitFor(() -> str(R.string.dialog_tip23).equals(ShadowToast.getTextOfLatestToast()));
        // The count ends at exactly the limit, and at least one picture keeps status "1".
        assertEquals("2", useTask("1", "12").getUploadNum());
        assertTrue(CommUtil.getDataByStatus("1", a).size() > 0);
        // When the run stops on a full task, no notification is posted.
        assertTrue(shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void leavingWhileUploadingStopsAndClosesTheConnection() throws Exception {
        useTask("3", "31");
        String md5 = waitingPicture();
        // Port 0 lets the system pick a free port. The backlog of 1 is on the loopback address
        // only.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a data server that takes the upload and never answers
            useDataServerPort(silent.getLocalPort());
            // accept waits at most 10 seconds and then throws SocketTimeoutException, so a missing
            // upload fails the test instead of hanging it.
            silent.setSoTimeout(10000);
            TaskActivity a = openUploadTab();
            a.uploadPic(null);
            // While the accepted socket stays open the upload is still in flight, so back_task
            // meets a running upload and asks for confirmation.
            try (Socket upload = silent.accept()) {
                a.back_task(null);
                Dialog ask = ShadowDialog.getLatestDialog();
                assertEquals(str(R.string.dialog_tip13), ((TextView) ask.findViewById(R.id.attentionText)).getText().toString());
                ask.findViewById(R.id.submitBtn).performClick();
                // The activity finishing with toast_tip13 is awaited inside the try, while the
                // connection is still open.
                waitFor(() -> a.isFinishing() && str(R.string.toast_tip13).equals(ShadowToast.getTextOfLatestToast()));
            }
            // The stopped picture is still in the status "1" list.
            assertTrue(CommUtil.getDataByStatus("1", a).stream().anyMatch(i -> i.getMd5().equals(md5)));
        }
        // Deletes the database record that this test leaves behind with status "1".
        ImgStatusSQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).deleteItem(md5);
    }

    /** Uploads a picture to task (of project 2) and has the stand-in's reviewer give it passStatus. */
    private static String upload(String task, String passStatus, String errorType) throws Exception {
        // Uploads with a PNG thumbnail in the zip.
        return upload(task, passStatus, errorType, true);
    }

    private static String upload(String task, String passStatus, String errorType, boolean thumb) throws Exception {
        // A dashless random UUID gives 32 hex characters, shaped like an md5 but not a hash of the
        // content.
        String md5 = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(file.CacheDir, md5);
        dir.mkdirs();
        // With thumb the folder holds only a PNG thumbnail. Without it, the folder holds only a
        // metadata.json of "{}", so the zip on the server has no thumbnail to serve.
        Files.write(new File(dir, thumb ? "thumb_" + md5 + ".png" : "metadata.json").toPath(), thumb ? png() : "{}".getBytes());
        fileUtil.createZip(dir.getPath(), dir + ".zip");
        // Map.of builds an immutable map and throws NullPointerException if any value is null, so
        // global.uid must be set.
        Map<String, String> fields = Map.of("user_id", global.uid, "pro_id", "2", "task_id", task, "md5", md5, "img_name", md5 + ".png");
        uploadReviewed(new File(dir + ".zip"), fields, passStatus, errorType, errorType);
        return md5;
    }

    /** Opens project 2's check tab through ProjectActivity.switchFragment over four reviewed uploads. */
    private void openCheckTab() throws Exception {
        // Task 21 of project 2 is made current before ProjectActivity is built.
        useTask("2", "21");
        if (passed == null) {
            // The upload order matters: otherTask goes up first and waiting goes up last, so
            // waiting is the newest of the four.
            otherTask = upload("20", "1", "wrong_ticket");
            passed = upload("21", "2", "");
            rejected = upload("21", "1", "wrong_ticket");
            waiting = upload("21", "3", "");
        }
        controller = Robolectric.buildActivity(ProjectActivity.class).setup();
        project = controller.get();
        // switchFragment is given the check tab's title view, as if it had been tapped.
        project.switchFragment(project.findViewById(R.id.checkStatusTitle));
        shadowOf(Looper.getMainLooper()).idle();
        // Only rejected is awaited, because the first load leaves out passed and waiting pictures.
        waitFor(() -> checked(rejected) != null);
    }

    private CheckBean checked(String md5) {
        // Does a linear search of the check tab's list by md5, and returns null if absent.
        for (CheckBean bean : checkList(project))
            if (bean.getMd5().equals(md5)) return bean;
        return null;
    }

    private PopupWindow openFilter() {
        // sortBtn opens the filter as a PopupWindow, which is fetched as the application's latest
        // popup.
        project.findViewById(R.id.sortBtn).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void checkTabShowsRejectedPicturesWithServerThumbnailsAndCounts() throws Exception {
        openCheckTab();
        assertEquals("1", checked(rejected).getPassStatus());  // the first load asks for not passed ones only
        assertNull(checked(waiting));
        // The thumbnail lands at CacheThumbDir/md5/thumb_md5.png.
        waitFor(() -> new File(file.CacheThumbDir, rejected + "/thumb_" + rejected + ".png").exists());

        project.findViewById(R.id.result).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        // The expected counts come straight from the server through the same request, so the test
        // does not depend on how many uploads earlier runs left there.
        JSONObject count = new JSONObject(Request.getDataStatus("", "", "0", "0", "0")).getJSONObject("count");
        String[] keys = {"pass", "not_pass", "wait_pass"};
        int[] ids = {R.id.pass, R.id.notPass, R.id.waitPass};
        // Each of the three labels must end with a full-width colon followed by the matching count
        // from the server.
        for (int i = 0; i < 3; i++)
            assertTrue(((TextView) summary.findViewById(ids[i])).getText().toString().endsWith("：" + count.getString(keys[i])));
    }

    @Test
    public void thumbnailThatFailsToDownloadIsNotRecorded() throws Exception {
        openCheckTab();
        String noThumb = upload("21", "1", "wrong_ticket", false);  // the newest, so downloaded first
        // A second openCheckTab builds a new ProjectActivity. The static md5s are already set, so
        // nothing is uploaded again.
        openCheckTab();
        waitFor(() -> new File(file.CacheThumbDir, rejected + "/thumb_" + rejected + ".png").exists());
        // A picture whose thumbnail cannot be fetched keeps an empty thumbPath, even though the
        // older rejected picture's thumbnail still arrives.
        assertEquals("", checked(noThumb).getThumbPath());
    }

    @Test
    public void filterWithoutPassedLeavesThemOut() throws Exception {
        openCheckTab();
        View filter = openFilter().getContentView();
        for (int id : new int[]{R.id.allStatus, R.id.passStatus, R.id.startDate})  // all statuses less the passed
            filter.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String weekAgo = BasisTimesUtils.getDateAWeekAgo(), today = BasisTimesUtils.getDeviceTimeOfYMD();
        // DatePicker months are zero-based, so the month in a yyyy-MM-dd string is taken from
        // characters 5 to 7 and reduced by one. For example, "03" is expected as 2.
        assertEquals(Integer.parseInt(weekAgo.substring(5, 7)) - 1, picker.getDatePicker().getMonth());
        picker.updateDate(Integer.parseInt(today.substring(0, 4)), Integer.parseInt(today.substring(5, 7)) - 1,
                Integer.parseInt(today.substring(8)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button applies the date. Idling lets the start date text update before it
        // is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today, ((TextView) filter.findViewById(R.id.startDate)).getText().toString());

        filter.findViewById(R.id.queryBtn).performClick();
        // Waiting pictures appear only after the query, which is why the wait is on waiting and
        // not on rejected.
        waitFor(() -> checked(waiting) != null);
        assertNotNull(checked(rejected));
        assertNull(checked(passed));
    }

    @Test
    public void queryWithNothingChosenIsRefused() throws Exception {
        openCheckTab();
        PopupWindow filter = openFilter();
        for (int id : new int[]{R.id.allStatus, R.id.allStatus, R.id.queryBtn})  // all statuses on, then off
            filter.getContentView().findViewById(id).performClick();
        // The toast_tip14 toast is shown and the popup stays open, so no query was sent.
        assertEquals(str(R.string.toast_tip14), ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());
    }

    @Test
    public void deselectingATaskLeavesTheOtherTaskIdsWhole() throws Exception {
        openCheckTab();
        assertNotNull(checked(otherTask));
        View filter = openFilter().getContentView();
        LinearLayout tasks = filter.findViewById(R.id.queryListForTaskList);
        // The task buttons sit in rows of LinearLayouts. Every button whose label matches is
        // clicked once, which toggles that task off.
        for (int i = 0; i < tasks.getChildCount(); i++)  // all tasks chosen; task 21 off leaves task 20
            for (int j = 0; j < ((LinearLayout) tasks.getChildAt(i)).getChildCount(); j++) {
                TextView button = (TextView) ((LinearLayout) tasks.getChildAt(i)).getChildAt(j);
                if (button.getText().toString().equals("出租车票")) button.performClick();
            }
        filter.findViewById(R.id.queryBtn).performClick();
        // The wait is for rejected (task 21) to drop out. otherTask (task 20) must still be
        // listed, which shows the remaining task id was sent whole.
        waitFor(() -> checked(rejected) == null);
        assertNotNull(checked(otherTask));
    }

    @Test
    public void leavingWhileTheListLoadsStillShowsTheFailure() throws Exception {
        openCheckTab();
        View filter = openFilter().getContentView();
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            useDataServerPort(silent.getLocalPort());
            silent.setSoTimeout(10000);
            filter.findViewById(R.id.queryBtn).performClick();
            try (Socket query = silent.accept()) {
                // The activity is destroyed while the silent server holds the query open. Leaving
                // the try blocks then closes the connection and the server.
                controller.pause().stop().destroy();
            }
        }
        // After the activity is gone, the failure text dialog_tip6 still reaches the static
        // loadingDialogMessage view.
        waitFor(() -> str(R.string.dialog_tip6).equals(CommonDialog.loadingDialogMessage.getText().toString()));
    }

    /** A grid row that showed an uploading picture, bound again to a waiting one. */
    @Test
    public void reboundRowDropsTheWaveAndTheOldPicture() throws Exception {
        useTask("1", "11");
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        ImageItem uploading = new ImageItem(), next = new ImageItem();
        uploading.setPath("/sdcard/uploading.png");
        uploading.setStatus("3");
        next.setPath("/sdcard/next.png");
        next.setStatus("0");
        // Each item is set in turn as the only image, so the second bind reuses the row at
        // position 0 that first showed the uploading picture (status "3").
        for (ImageItem item : new ImageItem[]{uploading, next}) {
            item.setThumbPath(item.getPath());
            ((ImagePickerAdapter) grid.getAdapter()).setImages(Collections.singletonList(item));
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        // The reused row hides the wave. imagesMap drops the old picture and maps the new one to
        // the row.
        assertEquals(View.GONE, row.findViewById(R.id.wave_view).getVisibility());
        assertNull(global.imagesMap.get(uploading));
        assertEquals(row, global.imagesMap.get(next));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadWaveDraws() {
        WaterWaveView wave = new WaterWaveView(RuntimeEnvironment.getApplication());
        wave.layout(0, 0, 100, 100);
        wave.setmWaterLevel(0.5f);
        wave.startWave();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        // Pixel (50, 99) is at the bottom middle, well below a water level of 0.5.
        assertTrue(bitmap.getPixel(50, 99) != 0);  // the water is drawn
        wave.stopWave();
    }
}
