// Stand-in for the UpdateAppUtils library's UpdateConfig (no registry serves the library).
package model;

public class UpdateConfig {
    private boolean force;
    private String apkSavePath;
    private String apkSaveName;

    public void setCheckWifi(boolean checkWifi) {
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setDebug(boolean debug) {
    }

    public void setShowDownloadingToast(boolean show) {
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
    }

    public String getApkSavePath() {
        return apkSavePath;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }

    public String getApkSaveName() {
        return apkSaveName;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }

    public void setAlwaysShowDownLoadDialog(boolean show) {
    }
}
