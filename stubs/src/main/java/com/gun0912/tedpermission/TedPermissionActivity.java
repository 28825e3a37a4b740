// Stand-in for TedPermission 2.x's request screen (only 3.x, with another API, is served): an activity
// without a layout that asks Android for the missing permissions, tells the caller's listener the
// outcome (a toast shows the denied message when something was denied) and closes. The listener
// comes through a static field, set by TedPermission.check().
package com.gun0912.tedpermission;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";

    static PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        ArrayList<String> denied = TedPermission.missing(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            Toast.makeText(this, getIntent().getStringExtra(EXTRA_DENIED_MESSAGE), Toast.LENGTH_SHORT).show();
            listener.onPermissionDenied(denied);
        }
        finish();
    }
}
