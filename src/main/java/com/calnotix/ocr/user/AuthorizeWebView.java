/*
 * Activity that loads an authorization web page in a WebView and closes itself once navigation
 * reaches a page matching a fixed URL pattern. On creation it shows the shared load dialog, clears
 * cookies and cached web data, configures the WebView, installs a chrome client for file uploads
 * and a view client for page events, then loads the URL from urls. Page events update the load
 * dialog through refreshLoadDialogHandler message codes. When the page asks for a file, a
 * camera-or-gallery dialog starts another activity. onActivityResult then hands the resulting Uri
 * back through whichever upload callback the WebView supplied, or null on cancel.
 */
package com.calnotix.ocr.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnotix.ocr.R;
import com.calnotix.ocr.common.errorlog;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.utils.CommonDialog;

import java.io.File;
import java.util.regex.Pattern;

public class AuthorizeWebView extends Activity{

    private WebView authorizeWebView;
    private String authorizeUrl;
    private boolean isError = false;

    /**
     * Pending callback from the single-Uri openFileChooser hooks. It is cleared to null once a
     * value has been delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which expects an array of Uris. It is also cleared
     * after delivery.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * The two request codes let the result handlers tell a camera capture from a gallery pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CHOOSE = 2;
    /**
     * Set to true before the first load. Both onPageStarted and onPageFinished check it, so the
     * end-page cleanup and finish() run only once.
     */
    private Boolean waitingForEndPage;
    /**
     * Holds the photo location given to the camera as EXTRA_OUTPUT. The camera result is read from
     * here, not from the returned Intent.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils.setLanguage(this);
        // The dialog is shown first. The messages from setupView and the page callbacks then
        // update or close it through refreshLoadDialogHandler.
        CommonDialog.showLoadDialog(this,R.string.dialog_tip2);
        setupView();
    }

    private void setupView(){
        waitingForEndPage=true;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        setContentView(R.layout.webview);

        authorizeWebView = findViewById(R.id.holderWebView);

        setWebViewSettings();
        initWebChromeClient();
        setWebClient();
        Message message = Message.obtain();
        // what=2 carries a text in obj, which updates the dialog before the page starts loading.
        message.what = 2;
        message.obj = getResources().getString(R.string.dialog_tip3);
        CommonDialog.refreshLoadDialogHandler.sendMessage(message);

        authorizeUrl = urls.getAuthorizeUrl();
        authorizeWebView.loadUrl(authorizeUrl);

    }

    private void setWebViewSettings(){
        CookieSyncManager.createInstance(AuthorizeWebView.this);
        CookieManager.getInstance().removeAllCookie();

        //再次清除所有cookie
        CookieSyncManager.createInstance(AuthorizeWebView.this);
        CookieManager.getInstance().removeAllCookie();
        // Removing the WebView databases and cache, together with the cookies, means each
        // authorization starts without an earlier session.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        authorizeWebView.clearCache(true);

        WebSettings settings = authorizeWebView.getSettings();

        settings.setDomStorageEnabled(true); // 打开本地存储提供JS调用
        settings.setJavaScriptEnabled(true); // 启用JS

        settings.setDisplayZoomControls(true);//显示缩放控件
        settings.setSupportZoom(true);//支持缩放

        settings.setBuiltInZoomControls(true);//启用内置缩放控件
        settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
        settings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片

    }

    private void initWebChromeClient(){
        // The three openFileChooser overloads are not overrides. Older WebView versions find them
        // by name, and all of them store the single-Uri callback.
        authorizeWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = valueCallback;
                openImageChooserActivity();
                // Returning true takes ownership of the callback. It must receive exactly one
                // value, which onActivityResultAboveL or the cancel listener supplies.
                return true;
            }

        });
    }

    private void setWebClient(){
        authorizeWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("xxxx", "shouldOverrideUrlLoading: "+url);
                // Every navigation is loaded in this same WebView, so the whole flow stays inside
                // the activity.
                view.loadUrl(url);
                return true;
            }

            //获得网页标题
            private String getWebTitle() {
                // The title comes from the current back-forward history item, or is "" when there
                // is none.
                WebBackForwardList webBackForwardList = authorizeWebView.copyBackForwardList();
                WebHistoryItem currentItem = webBackForwardList.getCurrentItem();
                if (currentItem != null) {
                    return currentItem.getTitle();
                }

                return "";
            }

            /**
             * 页面开始加载
             */
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                isError = false;
                super.onPageStarted(webView, url, bitmap);
                errorlog.writelog("AuthorizeWebview-----onPageStarted()");
                Log.d("xxxx", "onPageStarted: "+url);
                String regexstr = "^.*?/h5/#/pages/test/test\\?appid=18$";
                if(waitingForEndPage) {
                    if (Pattern.compile(regexstr).matcher(url).matches()) {
                        // Deletes the folder that openCamera writes photos into, before the
                        // activity closes.
                        file.deleteDirectory("/sdcard/OCR/Images");
                        waitingForEndPage=false;
                        finish();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                errorlog.writelog("AuthorizeWebview-----onReceivedError()");

                // Page failures set what=3 with the error text in obj, the same message
                // onReceivedHttpError sends.
                isError = true;

                Message message = Message.obtain();
                message.what = 3;
                message.obj = getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorlog.writelog("AuthorizeWebview-----onReceivedHttpError()");
                Log.d("onReceivedHttpError","onReceivedHttpError");

                Message message = Message.obtain();
                message.what = 3;
                message.obj = getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            }

            /**
             * 页面接收完成
             */
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                String title = getWebTitle();

                Message message = Message.obtain();
                // what=1 is sent on every finished page, including pages after an error.
                message.what = 1;
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                errorlog.writelog("AuthorizeWebview-----onPageFinished()");
                Log.d("xxxx", "onPageFinished: "+url);
                Log.d("xxxx", "getWebTitle: " + title);
                String regexstr = "^.*?/h5/#/pages/test/test\\?appid=18$";
                // Also checked here, in case the end page was reached without onPageStarted having
                // matched it.
                if(waitingForEndPage) {
                    if (Pattern.compile(regexstr).matcher(url).matches()) {
                        file.deleteDirectory("/sdcard/OCR/Images");
                        waitingForEndPage = false;
                        isError = false;
                        finish();
                    }
                }
            }

        });
    }

    private void openImageChooserActivity() {
        selectImage();
    }

    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        private ReOnCancelListener() {
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing the picker without choosing delivers null to any pending callback and
            // clears it. A WebView left waiting would not open its chooser again.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name comes from the current millisecond count. For example, 12345 gives
        // "/sdcard/OCR/Images/12345.jpg".
        String fileName = "/sdcard/OCR/Images/" + System.currentTimeMillis() + ".jpg";
        File outputImage = new File(fileName);
        // A missing file gets its parent directories created. An existing one is deleted so the
        // camera writes a fresh file.
        if (!outputImage.exists()){
            outputImage.getParentFile().mkdirs();
        }else {
            if (outputImage.exists()) {
                outputImage.delete();
            }
        }
        cameraUri = Uri.fromFile(outputImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);

    }

    private void chosePicture(){
        // Image-only content picking is shown through an untitled system chooser.
        Intent chooseIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        chooseIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(chooseIntent, null), REQUEST_CHOOSE);
    }

    /**
     * Used only on the single-Uri path. It accepts a path ending in .png, .PNG, .jpg or .JPG, so
     * "a.Jpg" is rejected with a toast and gives null.
     */
    private Uri afterChosePic(Intent data) {
        if (data!=null){
            String path=data.getData().getPath();
            if (path!=null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG"))){
                return data.getData();
            }else {
                utils.toast(this, R.string.toast_tip27,"short");
            }
        }
        return null;
    }

    private void selectImage(){
        // Item 0 (camera) and item 1 (gallery) match the cases of the switch below.
        final String[] items = {"拍照", "图库"};
        // The cancel listener fires only when the dialog is dismissed without picking an item.
        AlertDialog.Builder builder=new AlertDialog.Builder(this).setOnCancelListener(new ReOnCancelListener());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        chosePicture();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The array callback is served first. If no single-Uri callback is pending, the method
        // returns early and the super call below is not reached.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        }
        if (uploadMessage == null) {
            return;
        }
        Uri result = null;
        // The result stays null unless resultCode is RESULT_OK, so cancelling the camera or the
        // gallery delivers null.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            result = cameraUri;
            Log.e("onActivityResult: ",result.toString());
        }
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            result = afterChosePic(intent);
        }
        uploadMessage.onReceiveValue(result);
        // Cleared after delivery so that a later result is not sent twice.
        uploadMessage = null;
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] result = null;
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            result = new Uri[]{ cameraUri };
        }
        // Unlike afterChosePic, this path accepts any returned data string without checking the
        // extension.
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    result = new Uri[]{ Uri.parse(dataString) };
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(result);
        uploadMessageAboveL = null;
    }

}
