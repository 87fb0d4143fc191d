/*
 * Requests storage and camera permissions and then runs the app's file setup: file.initDirs,
 * file.tryCreateExtDir and file.tryGetDeviceId, in that order. On every API level except 26, the
 * HiPermission library asks for all three permissions and the setup runs from its onFinish
 * callback. On API 26, and in checkPermissionBack, a trial camera open serves as the permission
 * check. If that open fails, a dialog sends the user to the system settings.
 */
package com.calnotix.ocr.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.ocr.R;
import com.calnotix.ocr.common.file;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class Permission {
    /**
     * Returns before the user answers. The setup steps run later from a callback, or at once when
     * the camera probe succeeds.
     */
    public static void getPermission(AppCompatActivity activity, Context context){
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        // The names are empty strings; the icons are shown beside each request.
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", R.drawable.permission_ic_storage));
        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "", R.drawable.permission_ic_storage));
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "", R.drawable.permission_ic_camera));
        // Build.VERSION.SDK is the API level as a string, and only API 26 (Build.VERSION_CODES.O)
        // takes the camera-probe branch.
        if(Integer.valueOf(Build.VERSION.SDK)!=Build.VERSION_CODES.O)
            HiPermission.create(context)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback()
                    {
                        @Override
                        public void onClose()
                        {
                            Log.i("HiPermission", "onClose");
                        }
                        @Override
                        public void onFinish()
                        {
                            Log.i("HiPermission", "所有权限申请完成");
                            // Setup runs only from onFinish; onClose, onDeny and onGuarantee only
                            // log.
                            file.initDirs();
                            file.tryCreateExtDir(activity);
                            file.tryGetDeviceId(context);
                        }

                        @Override
                        public void onDeny(String permission, int position)
                        {
                            Log.i("HiPermission", "onDeny");
                        }
                        @Override
                        public void onGuarantee(String permission, int position)
                        {
                            Log.i("HiPermission", "onGuarantee");
                        }
                    });
        else
            if (!isCameraPermission()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("请授权软件使用摄像机,文件存储等权限");
                dialog.setMessage("选择ok->跳转到系统设置->选择权限->开启");
                // The dialog is not cancellable and has only a positive button, which opens the
                // settings screen through JumpPermissionManagement.GoToSetting.
                dialog.setCancelable(false);
                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        JumpPermissionManagement.GoToSetting(activity);
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
            else {
                file.initDirs();
                file.tryCreateExtDir(activity);
                file.tryGetDeviceId(context);
            }

    }

    /**
     * Tests camera access by opening the default camera and writing its parameters back. Any
     * exception gives false, including when the camera is in use or there is none, so false does
     * not always mean permission was denied.
     */
    public static boolean isCameraPermission(){
        try {
            Camera camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            if (camera != null) {
                // Released at once so that the app's own camera code can open it later.
                camera.release();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Same probe and dialog as the API 26 branch of getPermission, but reports the result: false
     * after showing the dialog, true after running the setup steps.
     */
    public static boolean checkPermissionBack(Context context,AppCompatActivity activity){
        if(!isCameraPermission()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("请授权软件使用摄像机,文件存储等权限");
            dialog.setMessage("选择ok->跳转到系统设置->选择权限->开启");
            dialog.setCancelable(false);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    JumpPermissionManagement.GoToSetting(activity);
                }
            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            return false;
        }
        else {
            file.initDirs();
            file.tryCreateExtDir(activity);
            file.tryGetDeviceId(context);
            return true;
        }
    }

}
