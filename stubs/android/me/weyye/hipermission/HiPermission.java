// Stand-in for the HiPermission library (no registry serves it): checks and asks for permissions.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> items;
    private ActivityResultLauncher<String[]> launcher;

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

    /**
     * Reports onGuarantee for each granted permission and asks the user for the missing ones
     * (context must be an activity); their answer reports onGuarantee or onDeny for each, then
     * onFinish when all are granted, onClose otherwise.
     */
    public void checkMutiPermission(final PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).Permission;
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        launcher = ((ComponentActivity) context).getActivityResultRegistry().register("HiPermission",
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher.unregister();
                        boolean all = true;
                        for (int i = 0; i < items.size(); i++) {
                            String permission = items.get(i).Permission;
                            if (!missing.contains(permission)) continue;
                            if (Boolean.TRUE.equals(result.get(permission))) {
                                callback.onGuarantee(permission, i);
                            } else {
                                all = false;
                                callback.onDeny(permission, i);
                            }
                        }
                        if (all) callback.onFinish();
                        else callback.onClose();
                    }
                });
        launcher.launch(missing.toArray(new String[0]));
    }
}
