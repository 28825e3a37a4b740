/*
 * Sends notification messages to MyFirebaseMessagingService and checks where the warning goes.
 * With no body no warning dialog appears. With LoadingActivity on top, a notification with id 1 is
 * posted and no new dialog is shown. With MainActivity on top, a dialog shows the title and body.
 * The LeaveDialogsTest helpers choose which activity is on top.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.example.hanwha.Data.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * The extras carry the title and body under the keys the messaging service reads; a null body
     * is left out. create and startCommand deliver the intent, and idling runs the UI work it
     * posts.
     */
    private static void push(String title, String body) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", title);
        if (body != null) message.putExtra("gcm.notification.body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushWithTitleAndBodyShowsTheWarningOnlyOverTheAppsScreens() {
        LeaveDialogsTest.mainOnTop(app);
        push("화재 경보", null);
        Dialog latest = ShadowDialog.getLatestDialog();
        // latest may be null when no dialog has been shown yet in this run.
        assertTrue(latest == null || latest.findViewById(R.id.text1) == null);
        LeaveDialogsTest.onTop(app, LoadingActivity.class);
        push("화재 경보", "A동 대피");
        // The same dialog object as before means no new dialog was shown over LoadingActivity.
        assertEquals(latest, ShadowDialog.getLatestDialog());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("A동 대피", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        LeaveDialogsTest.onTop(app, MainActivity.class);

        push("화재 경보", "A동 대피");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("화재 경보", ((TextView) warning.findViewById(R.id.text1)).getText().toString());
        assertEquals("A동 대피", ((TextView) warning.findViewById(R.id.text2)).getText().toString());
    }
}
