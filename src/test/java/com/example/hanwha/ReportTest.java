/*
 * Tests reportActivity's report buttons. setUp builds the activity with user W0003, inside the
 * site, and no report under way. A confirmed fire report reaches the server with type 4 and the
 * phone number, and ends in the sent dialog. A user id the server refuses ends in the failure
 * alert. A report already under way gets a toast, and a report from outside the site gets an
 * alert. After success and after failure, Util.BtnCheck is back to false.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Built fresh for each test in setUp.
     */
    private reportActivity activity;

    @Before
    public void setUp() {
        Util.setString(app, "userid", "W0003");
        Util.setString(app, "r_tel_num", "01034567890");
        Util.isInside = true;
        Util.BtnCheck = false;
        // The statics are set before the build, since Util is shared across tests.
        activity = Robolectric.buildActivity(reportActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmedFireReportReachesTheServer() throws Exception {
        ServerProcess.start("1.05");
        activity.findViewById(R.id.fireBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("화재신고를 하시겠습니까?", text(confirm, R.id.signtv1));
        confirm.findViewById(R.id.yesBtn).performClick();
        // Both parts must be in a single server line.
        ServerProcess.awaitOutput("worker W0003 type 4", "phone 01034567890");
        ServerProcess.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.signtv2) != null);
        assertEquals("신고가 전송되었습니다.", text(ShadowDialog.getLatestDialog(), R.id.signtv2));
        // BtnCheck back to false lets the next report through.
        assertTrue(!Util.BtnCheck);
    }

    @Test
    public void reportTheServerRefusesEndsInTheFailureDialog() throws Exception {
        ServerProcess.start("1.05");
        // Set after the activity is built, so the id is taken when the report is sent, not at
        // creation.
        Util.setString(app, "userid", "W0404");
        activity.findViewById(R.id.fireBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        ServerProcess.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("서버와 통신에 실패했습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!Util.BtnCheck);
    }

    @Test
    public void reportInProgressAndOutsideAreRefused() {
        // BtnCheck true means a report is under way, so the explosion button only shows a toast.
        Util.BtnCheck = true;
        activity.findViewById(R.id.exploBtn).performClick();
        assertEquals("신고가 진행중입니다", ShadowToast.getTextOfLatestToast());

        Util.isInside = false;
        // With isInside false, clicking button_layout gives the outside alert.
        activity.findViewById(R.id.button_layout).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("외부에선 동작하지 않습니다"));
    }
}
