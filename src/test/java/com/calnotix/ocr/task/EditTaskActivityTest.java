/*
 * Tests for tagging pictures in EditTaskActivity and for redoing a rejected picture from the check
 * tab. addPic lays a picture out in an md5 folder and records it with status "0". tag works the
 * tag dialog, and meta reads the resulting metadata.json back as a map. tagTwoPicturesThenSave
 * goes from TaskActivity selection through editPic to EditTaskActivity and back again.
 * redoRejectedPicture uploads and rejects two pictures and removes them from the phone, then opens
 * one from the check tab, re-tags it and sends the redo twice: first to a port with no server,
 * then to the real one.
 */
package com.calnotix.ocr.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.ocr.AppTest;
import com.calnotix.ocr.R;
import com.calnotix.ocr.bean.CheckBean;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.fileUtil;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.image.GlideImageLoader;
import com.calnotix.ocr.image.ImageItem;
import com.calnotix.ocr.image.ImagePicker;
import com.calnotix.ocr.info.ImageMetadata;
import com.calnotix.ocr.project.ProjectActivity;
import com.calnotix.ocr.utils.CommUtil;
import com.calnotix.ocr.utils.CommonDialog;
import com.calnotix.ocr.utils.JsonUtil;
import com.calnotix.ocr.utils.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EditTaskActivityTest extends AppTest {
    static Context ctx() { return RuntimeEnvironment.getApplication(); }

    /**
     * Runs every task already queued on the main looper.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void open(String proId, String taskId) throws Exception {
        useTask(proId, taskId);
        // The loader is set on the ImagePicker singleton, so it is still set when the activities
        // under test show images.
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
    }

    /** A new picture in the current task, put there as TaskActivity.onThumbnailCallback does. */
    static ImageItem addPic() throws Exception {
        File tmp = File.createTempFile("pic", ".jpg");
        // The content is random UUID text rather than image data, so each call gives a new md5 and
        // a new folder.
        Files.write(tmp.toPath(), UUID.randomUUID().toString().getBytes());
        String md5 = fileUtil.getFileEnctryStrExt(tmp.getPath(), CommUtil.EncryptType.MD5);
        // The paths are IMGDIR/md5/md5.jpg and IMGDIR/md5/thumb_md5.png. Both are copies of the
        // same bytes.
        String dir = file.IMGDIR + "/" + md5, path = dir + "/" + md5 + ".jpg", thumb = dir + "/thumb_" + md5 + ".png";
        fileUtil.tryCreateDir(dir);
        fileUtil.tryCopyFile(tmp.getPath(), path);
        fileUtil.tryCopyFile(tmp.getPath(), thumb);
        // The status argument is "0", which places the picture in the list that
        // getDataByStatus("0") returns.
        CommUtil.record_ImgAdd_Base(md5, "", md5 + ".jpg", path, thumb, global.currentProjectInfo.getProId(), "0",
                global.currentTaskInfo.getTaskId(), global.uid, global.currentProjectInfo.getProNo(), ctx());
        ImageItem item = new ImageItem();
        item.setMd5(md5);
        item.setPath(path);
        return item;
    }

    static EditTaskActivity edit(ImageItem... items) {
        // The items go into global.currentImages, and EditTaskActivity is built with no intent.
        global.currentImages = new ArrayList<>(Arrays.asList(items));
        return Robolectric.buildActivity(EditTaskActivity.class).setup().get();
    }

    /** Opens the tag dialog, picks each option (a ticket type once per pick) and confirms. */
    static void tag(EditTaskActivity e, String... picks) {
        e.tag_edit(null);
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.selecttaglist);
        ListAdapter a = list.getAdapter();
        // Each pick clicks every row whose text equals it. A picked ticket type therefore gets one
        // more count per pick, and a repeated type pick adds that type twice.
        for (String pick : picks)
            for (int i = 0; i < a.getCount(); i++)
                if (a.getItem(i).equals(pick)) {
                    // Rows are inflated fresh with a null convertView. A row with an add-count
                    // button gets that button clicked, and any other row gets its radio button.
                    View row = a.getView(i, null, list), add = row.findViewById(R.id.addcatenumbtn);
                    (add != null ? add : row.findViewById(R.id.selectnumtagrbtn)).performClick();
                }
        // The confirm button lives in the adapter's last row.
        a.getView(a.getCount() - 1, null, list).findViewById(R.id.selecttagbtn).performClick();
        idle();
    }

    static Map<String, Object> meta(ImageItem item) {
        String json = fileUtil.readFileStr(file.IMGDIR + "/" + item.getMd5() + "/metadata.json");
        ImageMetadata m = JsonUtil.readJsonObj(ImageMetadata.class, json);
        // Returns null when metadata.json cannot be read into ImageMetadata, which is the case
        // before any tag was saved.
        return m == null ? null : (Map<String, Object>) m.getMetadata().getContent();
    }

    static ListView labels(EditTaskActivity e) { return e.findViewById(R.id.labelList); }

    @Test
    public void tagTwoPicturesThenSave() throws Exception {
        open("2", "21");
        ImageItem a = addPic(), b = addPic();
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        task.chooseStatus(null);
        task.onItemClick(new View(task), task.selImageList.get(task.selImageList.indexOf(a)));
        task.onItemClick(new View(task), task.selImageList.get(task.selImageList.indexOf(b)));
        task.save(null);
        // Saving two untagged pictures is refused with the saveError toast.
        assertEquals(task.getString(R.string.saveError), ShadowToast.getTextOfLatestToast());
        task.editPic(null);
        Intent it = shadowOf(task).getNextStartedActivity();
        EditTaskActivity e = Robolectric.buildActivity(EditTaskActivity.class, it).setup().get();

        tag(e, "手机原件拍照", "正常光照", "水平放置", "2");
        // Without a ticket type, the tags are refused with the selectTicketType toast.
        assertEquals(e.getString(R.string.selectTicketType), ShadowToast.getTextOfLatestToast());
        tag(e, "出租车发票", "手机原件拍照", "正常光照", "水平放置", "3");
        // One ticket type with a count of 3 is refused with the mixedStickersNoEqualLabelsNum
        // toast, and no metadata is written (checked just below).
        assertEquals(e.getString(R.string.mixedStickersNoEqualLabelsNum), ShadowToast.getTextOfLatestToast());
        assertEquals(null, meta(a));

        // Two ticket types with a count of 2 are accepted for picture a. next_edit then moves to
        // b, which gets one type picked twice.
        tag(e, "出租车发票", "火车票", "手机原件拍照", "正常光照", "水平放置", "2");
        e.next_edit(null);
        tag(e, "出租车发票", "出租车发票", "复印件拍照", "略暗光照", "小倾角", "2");
        // The keys keep the order in which they were written: the type list, then three condition
        // tags, then the count.
        assertEquals(Arrays.asList("type_list", "spectacle", "illumination", "angle", "huntie_num"), new ArrayList<>(meta(a).keySet()));
        // The two picks map to codes "0" and "13" in pick order.
        assertEquals(Arrays.asList("0", "13"), meta(a).get("type_list"));
        assertEquals("1", meta(b).get("angle"));
        ListView l = labels(e);
        // The six labels of the current picture b are two ticket entries, three conditions and the
        // count. Row 3 is its illumination.
        assertEquals(6, l.getAdapter().getCount());
        assertEquals("略暗光照", ((TextView) l.getAdapter().getView(3, null, l).findViewById(R.id.itemLabelWrap)).getText().toString());

        e.back_edit(null);
        // Result code 0 hands control back to the task. Both pictures now have metadata, so save
        // asks for confirmation with dialog_tip14.
        shadowOf(task).receiveResult(it, 0, null);
        task.save(null);
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.attentionText);
        assertEquals(task.getString(R.string.dialog_tip14), ask.getText().toString());
    }

    @Test
    public void deleteLabel() throws Exception {
        open("1", "11");
        ImageItem a = addPic();
        EditTaskActivity e = edit(a);
        tag(e, "出租车发票", "火车票", "手机原件拍照", "正常光照", "水平放置", "2");
        // The list is fetched again on each pass because a delete rebuilds it.
        for (int i = 0; i < 2; i++) {  // 火车票, then 手机原件拍照 move up to row 1
            ListView l = labels(e);
            l.getAdapter().getView(1, null, l).findViewById(R.id.deleteLabel).performClick();
        }
        // Deleting the second ticket type leaves type_list ["0"], and deleting the spectacle label
        // removes its key entirely. The other tags stay.
        assertEquals(Arrays.asList("0"), meta(a).get("type_list"));
        assertFalse(meta(a).containsKey("spectacle"));
        assertEquals("0", meta(a).get("illumination"));
        assertEquals(4, labels(e).getAdapter().getCount());
    }

    /** Where the check tab lists the picture md5, or -1. */
    static int listed(ProjectActivity project, String md5) {
        // Returns the position of the md5 in the check tab's list, or -1.
        List<CheckBean> beans = checkList(project);
        for (int i = 0; i < beans.size(); i++)
            if (beans.get(i).getMd5().equals(md5)) return i;
        return -1;
    }

    // check tab -> the rejected picture -> its zip fetched and unpacked -> re-tag -> upload again -> reload
    @Test
    public void redoRejectedPicture() throws Exception {
        open("2", "21");
        ImageItem a = addPic(), b = addPic();
        // The working data server address is kept so it can be put back after the failing attempt.
        String base = "http://127.0.0.1:" + server.port();
        for (ImageItem item : new ImageItem[]{a, b}) {  // tagged, uploaded, rejected with an error that needs a redo
            tag(edit(item), "出租车发票", "火车票", "手机原件拍照", "正常光照", "水平放置", "2");
            // The zip is created inside the picture's own folder and is deleted along with it.
            String dir = file.IMGDIR + "/" + item.getMd5(), zip = dir + "/" + item.getMd5() + ".zip";
            fileUtil.createZip(dir, zip);
            // The picture is uploaded and reviewed with pass status "1", error type "blurry" and
            // message "too blurry".
            uploadReviewed(new File(zip), utils.constructParams(zip, item.getPath(), dir + "/metadata.json", false, ""),
                    "1", "blurry", "too blurry");
            file.deleteDirectory(dir);  // the phone no longer holds it
        }
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        project.switchFragment(project.findViewById(R.id.checkStatusTitle));
        idle();
        RecyclerView grid = project.findViewById(R.id.checkListView);
        // The wait also needs a laid-out view holder at that position, because the click below
        // goes to its itemView.
        waitFor(() -> listed(project, a.getMd5()) >= 0 && grid.findViewHolderForAdapterPosition(listed(project, a.getMd5())) != null);
        grid.findViewHolderForAdapterPosition(listed(project, a.getMd5())).itemView.performClick();
        Intent it = shadowOf(project).getNextStartedActivity();
        EditTaskActivity e = Robolectric.buildActivity(EditTaskActivity.class, it).setup().get();
        // The redo screen fills its labels from the fetched metadata, so it waits for them before
        // counting six.
        waitFor(() -> labels(e).getAdapter().getCount() > 0);
        assertEquals(6, labels(e).getAdapter().getCount());
        assertTrue(((TextView) e.findViewById(R.id.errorMsgText)).getText().toString().contains("too blurry"));
        // Adding one more of the second type and a count of 3 gives type_list 0, 13, 13.
        tag(e, "火车票", "3");
        assertEquals(Arrays.asList("0", "13", "13"), meta(a).get("type_list"));

        // no data server: the reason is shown and the picture stays
        useDataServerPort(deadPort());
        e.findViewById(R.id.redoUploadBtn).performClick();
        // The failure text dialog_tip6 is shown, and the activity stays open so the redo can be
        // tried again.
        waitFor(() -> e.getString(R.string.dialog_tip6).equals(CommonDialog.loadingDialogMessage.getText().toString()));
        assertFalse(e.isFinishing());
        // data_rootUrl is a static field of urls and is put back by reflection.
        ReflectionHelpers.setStaticField(urls.class, "data_rootUrl", base);

        e.findViewById(R.id.redoUploadBtn).performClick();
        waitFor(e::isFinishing);
        // The redo finishes with result code 66, and that same code is handed to the project below
        // so it reloads its list.
        assertEquals(66, shadowOf(e).getResultCode());
        assertEquals(e.getString(R.string.tips_03), ShadowToast.getTextOfLatestToast());
        shadowOf(project).receiveResult(it, 66, null);
        waitFor(() -> listed(project, b.getMd5()) >= 0);  // reloaded
        // After the reload, b is listed again and a is no longer listed.
        assertEquals(-1, listed(project, a.getMd5()));

        // the stand-in holds the redo in place of the rejected upload, waiting, with the new tags
        JSONObject waiting = new JSONObject(Request.getDataStatus("", "", "0", "0", "3"));
        assertTrue(waiting.getJSONArray("images").toString().contains("\"md5\":\"" + a.getMd5() + "\""));
        // The zip is fetched by the current user id and md5, and its metadata.json must carry the
        // new type list.
        try (ZipInputStream in = new ZipInputStream(new URL(base + "/file/zip/" + global.uid + "/" + a.getMd5() + ".zip").openStream())) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
                if (entry.getName().equals("metadata.json"))
                    assertTrue(new String(in.readAllBytes()).contains("[\"0\",\"13\",\"13\"]"));
        }
    }
}
