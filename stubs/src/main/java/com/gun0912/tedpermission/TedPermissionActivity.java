// Stand-in for TedPermission 2.x's request screen (only 3.x, with another API, is served): an activity
// without a layout that asks Android for the missing permissions, tells the caller's listener the
// outcome (a toast shows the denied message when something was denied) and closes. The listener
// comes through a static map, keyed by the id in the intent.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    static final String EXTRA_LISTENER_ID = "listener_id";
    static final int REQUEST_CODE = 10;

    private static final Map<Integer, PermissionListener> LISTENERS = new HashMap<>();
    private static int nextId;

    private String[] permissions;
    private int listenerId;

    static synchronized int register(PermissionListener listener) {
        int id = ++nextId;
        LISTENERS.put(id, listener);
        return id;
    }

    private static synchronized PermissionListener take(int id) {
        return LISTENERS.remove(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        listenerId = getIntent().getIntExtra(EXTRA_LISTENER_ID, 0);
        if (savedInstanceState == null) requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != REQUEST_CODE) return;
        ArrayList<String> denied = new ArrayList<>();
        if (grantResults.length == 0) {
            // An interrupted request comes back empty: Android says to treat it as cancelled.
            denied.addAll(Arrays.asList(permissions));
        } else {
            for (int i = 0; i < requested.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(requested[i]);
            }
        }
        report(denied);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closed without an answer (e.g. back): nothing was granted.
        if (isFinishing()) report(new ArrayList<>(Arrays.asList(permissions)));
        super.onDestroy();
    }

    private void report(ArrayList<String> denied) {
        PermissionListener listener = take(listenerId);
        if (listener == null) return;
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            CharSequence message = getIntent().getCharSequenceExtra(EXTRA_DENIED_MESSAGE);
            if (!TextUtils.isEmpty(message)) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            listener.onPermissionDenied(denied);
        }
    }
}
