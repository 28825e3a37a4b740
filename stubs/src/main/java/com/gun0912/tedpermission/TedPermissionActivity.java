// Stand-in for TedPermission 2.x's request screen (only 3.x, with another API, is served): an activity
// without a layout that asks Android for the missing permissions, tells the caller's listener the
// outcome (a toast shows the denied message when something was denied) and closes. The listener
// comes through a static field, set by TedPermission.check().
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";

    static PermissionListener listener;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        requestPermissions(permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            Toast.makeText(this, getIntent().getStringExtra(EXTRA_DENIED_MESSAGE), Toast.LENGTH_SHORT).show();
            listener.onPermissionDenied(denied);
        }
        finish();
    }
}
