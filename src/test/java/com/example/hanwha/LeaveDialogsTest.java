/*
 * Checks the two dialogs ScanGpsL opens. GPSCheckDialog either opens location settings or just
 * closes. OutDialog closes the screen on top either at once or after ten seconds, unless it is
 * cancelled. onTop fakes the running-task list so the top screen can be chosen, and mainOnTop uses
 * it to put a fresh MainActivity there.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.example.hanwha.backgroud_logging.GPSCheckDialog;
import com.example.hanwha.backgroud_logging.OutDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LeaveDialogsTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /** Makes the running task report this screen on top, as the dialogs and the push service read it. */
    static void onTop(Context context, Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, screen);
        // Replaces the task list with a single task, so each call drops the screen set by the call
        // before it.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    static MainActivity mainOnTop(Context context) {
        onTop(context, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void gpsCheckOpensLocationSettingsOrJustCloses() {
        GPSCheckDialog ok = Robolectric.buildActivity(GPSCheckDialog.class).setup().get();
        ok.findViewById(R.id.okBtn).performClick();
        // This consumes the settings intent, so the null check below sees only what the cancel
        // button started.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ok.isFinishing());

        GPSCheckDialog cancel = Robolectric.buildActivity(GPSCheckDialog.class).setup().get();
        cancel.findViewById(R.id.cancelBtn).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leaveClosesTheTopScreenByButtonOrAfterTenSeconds() {
        MainActivity main = mainOnTop(app);
        OutDialog out = Robolectric.buildActivity(OutDialog.class).setup().get();
        out.findViewById(R.id.out_Btn).performClick();
        assertTrue(out.isFinishing());
        assertTrue(main.isFinishing());

        main = mainOnTop(app);
        out = Robolectric.buildActivity(OutDialog.class).setup().get();
        // Nine seconds leave OutDialog open and one more second closes it, so its timer fires
        // after more than 9 and at most 10 seconds.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(out.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(out.isFinishing());
        assertTrue(main.isFinishing());

        main = mainOnTop(app);
        out = Robolectric.buildActivity(OutDialog.class).setup().get();
        // Cancel closes the dialog and stops the countdown: ten seconds later the main screen is
        // still running.
        out.findViewById(R.id.cancel_Btn).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(out.isFinishing());
        assertFalse(main.isFinishing());

        main = mainOnTop(app);
        out = Robolectric.buildActivity(OutDialog.class).setup().get();
        // Back works like cancel: the dialog closes and the main screen outlives the ten seconds.
        out.onBackPressed();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(out.isFinishing());
        assertFalse(main.isFinishing());
    }
}
