// Stand-in for the HiPermission library (no registry serves it): checks and asks for permissions.
package me.weyye.hipermission;

import android.content.Context;

import java.util.List;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> items;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        // TODO(issue 4)
    }
}
