/*
 * Drives the project pages against the stub server, signing in as one of two seeded accounts.
 * Helpers wait on real network threads through waitFor, read lists through their adapters, and
 * check navigation by the next started intent. An activity is built from that intent only when its
 * page itself must be exercised. Some cases point the data server at a closed loopback port with
 * useDataServerPort(deadPort()) to exercise the path where no answer arrives.
 */
package com.calnotix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.ocr.bean.ProjectBean;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.project.AddProjectActivity;
import com.calnotix.ocr.project.ProjectActivity;
import com.calnotix.ocr.project.ProjectIntroActivity;
import com.calnotix.ocr.setting.OperateActivity;
import com.calnotix.ocr.setting.SettingActivity;
import com.calnotix.ocr.task.TaskActivity;
import com.calnotix.ocr.user.AuthorizeWebView;
import com.calnotix.ocr.user.LoginActivity;
import com.calnotix.ocr.utils.CommonDialog;
import com.calnotix.ocr.utils.InputDialog;
import com.calnotix.ocr.utils.NetWork;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Project list, authorization, market and join, task list, operate page. */
public class ProjectsTest extends AppTest {

    /**
     * getNextStartedActivity takes the intent off the queue, so the one-element array keeps the
     * intent the lambda saw. It fails on a different target class, or when waitFor times out.
     */
    private static Intent next(Activity a, Class<?> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The list loads asynchronously, and a non-null adapter marks the arrival of data.
     */
    private static ListView loaded(Activity a, int id) throws InterruptedException {
        ListView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Every adapter item is taken to be a ProjectBean.
     */
    private static List<String> projectNos(ListView list) {
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) nos.add(((ProjectBean) list.getAdapter().getItem(i)).getProNo());
        return nos;
    }

    /**
     * A fresh row view is made through the adapter and its title is clicked. The number must be
     * present, since a missing one gives index -1.
     */
    private static void tapProject(ListView list, String no) {
        int i = projectNos(list).indexOf(no);
        list.getAdapter().getView(i, null, list).findViewById(R.id.projectTitleClick).performClick();
    }

    /**
     * setup takes the activity through create up to resume, so its list request starts here.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void myProjectsListedAndRefreshed() throws Exception {
        signIn("collector", "pass1234");
        MainActivity main = main();
        ListView list = loaded(main, R.id.projectList);
        assertEquals(Arrays.asList("PJ001", "PJ002", "PJ003"), projectNos(list));
        // With the adapter cleared, the next loaded() waits for the refresh's own answer instead
        // of seeing the first load.
        list.setAdapter(null);
        main.findViewById(R.id.refreshBtn).performClick();
        assertEquals(3, loaded(main, R.id.projectList).getCount());

        // a refresh that gets nothing keeps the list that is shown, and its projects open
        useDataServerPort(deadPort());
        main.findViewById(R.id.refreshBtn).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        tapProject(list, "PJ001");
        next(main, ProjectActivity.class);
    }

    /**
     * For the collector, PJ001 and PJ003 each open the project page directly and become
     * currentProjectInfo.
     */
    @Test
    public void authorizedOrA2041OpensProject() throws Exception {
        signIn("collector", "pass1234");
        MainActivity main = main();
        ListView list = loaded(main, R.id.projectList);
        for (String no : new String[]{"PJ001", "PJ003"}) {
            tapProject(list, no);
            next(main, ProjectActivity.class);
            assertEquals(no, global.currentProjectInfo.getProNo());
        }
    }

    /**
     * For the tester, PJ001 first needs authorization in a web page, and opens normally once that
     * page has finished.
     */
    @Test
    public void authorizationPageClosesAtEndThenProjectOpens() throws Exception {
        signIn("tester", "test5678");
        MainActivity main = main();
        ListView list = loaded(main, R.id.projectList);
        tapProject(list, "PJ001");
        // Building the page from the started intent lets its WebView load the URL that the app
        // composed.
        AuthorizeWebView page = Robolectric.buildActivity(AuthorizeWebView.class, next(main, AuthorizeWebView.class)).setup().get();
        WebView web = page.findViewById(R.id.holderWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/h5/"));
        // what the page's script does
        Matcher m = Pattern.compile("uid=(\\w+)&project_no=(\\w+)").matcher(url);
        assertTrue(url, m.find());
        JSONObject auth = new JSONObject().put("uid", m.group(1)).put("project_no", m.group(2));
        assertEquals(200, new JSONObject(NetWork.post(urls.getRootUrl() + "/api/user/project/auth", auth)).getInt("code"));
        // Runs the load callbacks and then hands the client a navigation to the test route. The
        // page must finish on it.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1:" + server.port() + "/h5/#/pages/test/test?appid=18");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        tapProject(list, "PJ001");
        next(main, ProjectActivity.class);
    }

    /**
     * Opens the market, where the already joined PJ001 must not appear, then PJ004's introduction.
     * It checks the description shown, which contains the recommend-code wording, and the two
     * listed tasks, then returns the introduction activity.
     */
    private static ProjectIntroActivity intro() throws Exception {
        AddProjectActivity market = Robolectric.buildActivity(AddProjectActivity.class).setup().get();
        ListView list = loaded(market, R.id.projectList);
        assertFalse(projectNos(list).contains("PJ001"));
        tapProject(list, "PJ004");
        ProjectIntroActivity intro = Robolectric.buildActivity(ProjectIntroActivity.class, next(market, ProjectIntroActivity.class)).setup().get();
        assertEquals(global.currentProjectInfo.getProDesc(), ((TextView) intro.findViewById(R.id.introInfo)).getText().toString());
        assertTrue(global.currentProjectInfo.getProDesc().contains("推荐码"));
        assertEquals(2, ((ListView) intro.findViewById(R.id.taskListView)).getAdapter().getCount());
        return intro;
    }

    /**
     * Opens the code input dialog, types code and submits it.
     */
    private static void enterCode(ProjectIntroActivity intro, String code) {
        intro.addTask(null);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.contentTxt.setText(code);
        dialog.findViewById(R.id.submit).performClick();
    }

    /**
     * A right code leads to authorization. Feeding back RESULT_OK stands for a finished
     * authorization, after which the app returns to main, and a fresh main list includes PJ004.
     */
    @Test
    public void marketJoinWithRecommendCode() throws Exception {
        signIn("tester", "test5678");
        ProjectIntroActivity intro = intro();
        enterCode(intro, "RC2024");
        Intent auth = next(intro, AuthorizeWebView.class);
        // Delivers the result as if the authorization activity returned OK for that intent.
        shadowOf(intro).receiveResult(auth, Activity.RESULT_OK, null);
        next(intro, MainActivity.class);
        assertTrue(projectNos(loaded(main(), R.id.projectList)).contains("PJ004"));
    }

    @Test
    public void wrongRecommendCodeShowsServerMessage() throws Exception {
        signIn("collector", "pass1234");
        ProjectIntroActivity intro = intro();
        enterCode(intro, "WRONG");
        // A wrong code shows the server's own message in the loading dialog and starts nothing.
        waitFor(() -> "wrong recommend code".equals(CommonDialog.loadingDialogMessage.getText().toString()));
        assertNull(shadowOf(intro).getNextStartedActivity());

        // no answer from the data server
        useDataServerPort(deadPort());
        enterCode(intro, "RC2024");
        waitFor(() -> intro.getString(R.string.dialog_tip6).equals(CommonDialog.loadingDialogMessage.getText().toString()));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /**
     * Selects the tester's PJ001 and sets currentFragment to "Task" before the project page is
     * built, so that the awaited item_listView is filled.
     */
    private static ListView tasks() throws Exception {
        signIn("tester", "test5678");
        for (ProjectBean p : utils.getProjectInfo("100", "10", null)) if (p.getProNo().equals("PJ001")) global.currentProjectInfo = p;
        global.currentFragment = "Task";
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        return loaded(project, R.id.item_listView);
    }

    /**
     * The left label of row i, which carries the task's text, background and click.
     */
    private static TextView taskRow(ListView list, int i) {
        return list.getAdapter().getView(i, null, list).findViewById(R.id.itemLeftWrap);
    }

    @Test
    public void taskListShowsCountsAndTapOpensTask() throws Exception {
        ListView list = tasks();
        assertEquals(3, list.getAdapter().getCount());
        TextView row = taskRow(list, 0);
        // Task name followed by (done/5), for example 超市小票(3/5). The done count is matched with
        // \d+, since it depends on what the server holds.
        assertTrue(row.getText().toString(), row.getText().toString().matches("超市小票\\(\\d+/5\\)"));
        row.performClick();
        next((Activity) list.getContext(), TaskActivity.class);
        assertEquals("11", global.currentTaskInfo.getTaskId());
    }

    @Test
    public void bannedTaskIsGreyAndDoesNotOpen() throws Exception {
        ListView list = tasks();
        TextView row = taskRow(list, 2);
        // The third row's opaque grey background marks it as banned, and clicking it must start
        // nothing.
        assertEquals(0xFF888888, ((ColorDrawable) row.getBackground()).getColor());
        row.performClick();
        assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    /**
     * The user text must show uid 10001 and the mobile number. Quitting clears isSignin and
     * restarts main, which then forwards to login.
     */
    @Test
    public void operatePageShowsUserOpensSettingsAndQuits() throws Exception {
        signIn("collector", "pass1234");
        OperateActivity operate = Robolectric.buildActivity(OperateActivity.class).setup().get();
        String info = ((TextView) operate.findViewById(R.id.userInfoText)).getText().toString();
        assertTrue(info, info.contains("10001") && info.contains("13800000001"));
        operate.linkSetting(null);
        next(operate, SettingActivity.class);
        operate.findViewById(R.id.quitBtn).performClick();
        assertFalse(global.isSignin);
        // Main is built from the quit's own intent to check that a signed-out start goes on to
        // login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(operate, MainActivity.class)).setup().get();
        next(main, LoginActivity.class);
    }
}
