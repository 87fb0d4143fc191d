// Stand-in for the UpdateAppUtils library's download listener (no registry serves the library).
package listener;

public interface UpdateDownloadListener {
    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
