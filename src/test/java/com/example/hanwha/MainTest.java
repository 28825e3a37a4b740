/*
 * Drives MainActivity under Robolectric, using the server process that ServerProcess starts. In
 * the first test a registered user sees the version label, the ScanGpsL service is started and a
 * dialog is shown; an SOS made inside the site then reaches the server and ends in a sent dialog.
 * The second test covers the refusal outside the site, the leave dialog on back, and the alert
 * that finishes the activity when no user id is stored. Util statics are set before each activity
 * is built, because they are shared and the activity reads them as it starts.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.example.hanwha.backgroud_logging.ScanGpsL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The application context is the one the activity uses, so values written here with
     * Util.setString are the ones it reads.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Clearing Util.ServiceRunning lets the new activity start the tracking service again; setup()
     * runs create, start and resume before the activity is returned.
     */
    private MainActivity registeredMain() {
        Util.setString(app, "userid", "W0002");
        Util.setString(app, "sDate", "2026-02-01");
        Util.setString(app, "eDate", "2026-06-30");
        Util.setString(app, "r_tel_num", "01023456789");
        Util.ServiceRunning = false;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void registeredUserStartsTrackingAndSendsSos() throws Exception {
        // start reuses a running server process only when it answers the same version string, so
        // the version label check depends on this argument.
        ServerProcess.start("1.05");
        MainActivity activity = registeredMain();
        assertEquals("v1.05", ((TextView) activity.findViewById(R.id.appVer)).getText().toString());
        assertEquals(ScanGpsL.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Util.isInside must be true for the SOS confirm dialog to open; the awaited server line
        // shows that Util.Lat and Util.Lon are the reported position.
        Util.isInside = true;
        Util.Lat = 36.99;
        Util.Lon = 126.35;
        activity.findViewById(R.id.SOSBtn).performClick();
        assertTrue(MainActivity.sosdialog.isShowing());
        MainActivity.sosdialog.findViewById(R.id.yesBtn).performClick();
        // Waits up to ten seconds, idling the main looper in 20 ms steps, until one server line
        // holds this whole text.
        ServerProcess.awaitOutput("worker W0002 type 3 at 36.99,126.35");
        // The result dialog appears only after the answer is handled on the main looper, so the
        // looper runs until the latest dialog holds signtv2.
        ServerProcess.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.signtv2) != null);
        assertEquals("긴급 도움 요청이 전송되었습니다.", text(ShadowDialog.getLatestDialog(), R.id.signtv2));
    }

    @Test
    public void outsideSosUnregisteredUserAndBackAreAnswered() {
        MainActivity main = registeredMain();
        // With isInside false the notice button still opens an alert, but SOS shows a refusal
        // alert instead of the confirm dialog.
        Util.isInside = false;
        main.findViewById(R.id.noticeBtn).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        main.findViewById(R.id.SOSBtn).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("외부에선 동작하지 않습니다"));

        // Back goes through the dispatcher; idling the looper lets the leave dialog show before it
        // is read.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.out_Btn).performClick();
        assertTrue(main.isFinishing());

        // An empty user id counts as unregistered, and ServiceRunning is cleared again so this
        // start-up takes the same path as the first.
        Util.setString(app, "userid", "");
        Util.ServiceRunning = false;
        MainActivity unregistered = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("출입 등록된 사용자가 아닙니다"));
        // The positive button finishes the activity, and idling runs the posted work before
        // isFinishing is checked.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unregistered.isFinishing());
    }
}
