/*
 * Starts LoadingActivity and checks where it leads. With a matching server version, a user without
 * a stored userid goes to SplashActivity, and a stored user with all permissions goes to
 * MainActivity. A newer server version brings up the update dialog. No network brings up an alert
 * whose confirm button closes the activity.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Returns the first started intent, or null when only a dialog had appeared by the time
     * waitFor returned.
     */
    private Intent launch() throws InterruptedException {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent[] next = new Intent[1];
        ServerProcess.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null);
        return next[0];
    }

    @Test
    public void sameVersionSendsNewUserToConsentAndRegisteredUserToMain() throws Exception {
        ServerProcess.start("1.05");
        // Nothing is stored yet, so this launch takes the new-user path.
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());

        Util.setString(app, "userid", "W0001");
        Util.setString(app, "sDate", "2026-01-01");
        Util.setString(app, "eDate", "2026-12-31");
        // With the stored id and dates, all five permissions and the overlay grant in place, the
        // same launch leads to MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        ServerProcess.start("1.06");
        try {
            launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("최신 버전"));
        } finally {
            // Restores version 1.05 even when the assertion fails, so tests that run after this
            // one see a matching version.
            ServerProcess.start("1.05");
        }
    }

    @Test
    public void offlineShowsAnAlertThenCloses() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the case NetworkState.getConnectivityStatus reports as
        // TYPE_NOT_CONNECTED.
        shadowOf(manager).setActiveNetworkInfo(null);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The alert is read right after setup, without waiting and without starting the servers.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("네트워크"));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
