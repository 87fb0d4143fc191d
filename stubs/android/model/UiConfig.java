// Stand-in for the UpdateAppUtils library's UiConfig (no registry serves the library).
package model;

public class UiConfig {
    private String uiType;
    private int customLayoutId;
    private String updateBtnText;
    private String downloadingBtnText;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public int getCustomLayoutId() {
        return customLayoutId;
    }

    public void setCustomLayoutId(int customLayoutId) {
        this.customLayoutId = customLayoutId;
    }

    public String getUpdateBtnText() {
        return updateBtnText;
    }

    public void setUpdateBtnText(String updateBtnText) {
        this.updateBtnText = updateBtnText;
    }

    public String getDownloadingBtnText() {
        return downloadingBtnText;
    }

    public void setDownloadingBtnText(String downloadingBtnText) {
        this.downloadingBtnText = downloadingBtnText;
    }
}
