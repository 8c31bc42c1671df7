package com.lansatro.camera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.lansatro.camera.R;

/**
 * Base of screens that need runtime permissions. onCreate runs onCreateView() (content and
 * receivers) and then init() (views and state). A permission asked for with isPermissionGranted
 * and granted later is handed to toDoAfterGetPermission.
 */
public abstract class PermActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: init() may use the views and receivers that onCreateView() made.
        onCreateView();
        init();
    }

    protected abstract void onCreateView();

    protected abstract void init();

    /** Called when the user grants a permission that isPermissionGranted asked for. */
    protected abstract void toDoAfterGetPermission(String permission);

    /** True when permission is held; otherwise asks for it under requestCode and returns false. */
    protected boolean isPermissionGranted(String permission, int requestCode) {
        // Before Android 6 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later through onRequestPermissionsResult. false tells the caller to
        // wait for it.
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bounded by both arrays, because an interrupted request comes back with empty arrays.
        // Denials are dropped here.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                toDoAfterGetPermission(permissions[i]);
            }
        }
    }

    /** A dialog with msg (and title when not null) whose OK opens this app's settings page. */
    protected void popAlterDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg);
        if (title != null) builder.setTitle(title);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A device may have no screen for this intent. Then only a toast is shown.
                try {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName())));
                } catch (Exception e) {
                    Toast.makeText(PermActivity.this, R.string.text_gotopermissionset_fail, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The null listener means Cancel just closes the dialog.
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }
}
