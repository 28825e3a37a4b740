/*
 * Checks the consent screen on SplashActivity. The master box and the three item boxes keep each
 * other in step and decide whether the agree button is enabled. Agreeing moves on to
 * WebviewActivity, and the terms page's yes and no buttons set the location box through
 * SplashActivity's static checkBox2.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.example.hanwha.subAct.AgreeActivity;
import com.example.hanwha.subAct.WebviewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void masterBoxEnablesAgreeWhichLeadsToIdentityPage() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks posted during setup; the stored FCM token is checked only after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Util.getString(app, "FCMtoken").isEmpty());
        assertEquals("v1.05", ((TextView) activity.findViewById(R.id.appVer)).getText().toString());
        Button agree = activity.findViewById(R.id.UcheckBtn);
        // Nothing is ticked yet, so agree starts disabled.
        assertFalse(agree.isEnabled());

        ((CheckBox) activity.findViewById(R.id.checkbox)).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox4)).isChecked());
        assertTrue(agree.isEnabled());

        // Every permission and the overlay grant are in place before the click, so the test covers
        // the path where they are already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        ShadowSettings.setCanDrawOverlays(true);
        agree.performClick();
        // Advances 200 ms of looper time so that a delayed start of the next screen has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Splash finishes once the identity page has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itemBoxesDriveTheMasterBoxAndTheAgreeButton() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CheckBox master = activity.findViewById(R.id.checkbox);
        CheckBox location = activity.findViewById(R.id.checkbox2);
        CheckBox alerts = activity.findViewById(R.id.checkbox3);
        CheckBox privacy = activity.findViewById(R.id.checkbox4);
        Button agree = activity.findViewById(R.id.UcheckBtn);

        // Trace: two of the three items leave master off and agree disabled. The third turns both
        // on, and unticking one turns both off again. Master on ticks every item, and master off
        // clears them all.
        location.performClick();
        alerts.performClick();
        assertFalse(master.isChecked() || agree.isEnabled());
        privacy.performClick();
        assertTrue(master.isChecked() && agree.isEnabled());
        alerts.performClick();
        assertFalse(master.isChecked() || agree.isEnabled());
        master.performClick();
        assertTrue(alerts.isChecked() && agree.isEnabled());
        master.performClick();
        assertFalse(location.isChecked() || alerts.isChecked() || privacy.isChecked() || agree.isEnabled());
    }

    @Test
    public void termsYesTicksAndNoClearsTheMatchingBox() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_agr).performClick();
        // The terms button starts AgreeActivity, and this same intent is reused for both the yes
        // case and the no case.
        Intent terms = shadowOf(splash).getNextStartedActivity();
        assertEquals(AgreeActivity.class.getName(), terms.getComponent().getClassName());

        AgreeActivity yes = Robolectric.buildActivity(AgreeActivity.class, terms).setup().get();
        assertEquals("위치기반 서비스 이용 약관 동의", ((TextView) yes.findViewById(R.id.Title)).getText().toString());
        assertEquals(app.getString(R.string.app_arg1), ((TextView) yes.findViewById(R.id.Message1)).getText().toString());
        yes.findViewById(R.id.checkbox1).performClick();
        // checkBox2 is static on SplashActivity, so the terms page reaches the box of the splash
        // built above.
        assertTrue(SplashActivity.checkBox2.isChecked());
        assertTrue(yes.isFinishing());

        AgreeActivity no = Robolectric.buildActivity(AgreeActivity.class, terms).setup().get();
        // On the no path, checkbox2 clears the same box that the yes path ticked.
        no.findViewById(R.id.checkbox2).performClick();
        assertFalse(SplashActivity.checkBox2.isChecked());
        assertTrue(no.isFinishing());
    }
}
