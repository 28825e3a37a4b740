/*
 * Drives the app from LoadingActivity through each screen it opens by itself. Every started intent
 * that has a component is built as a Robolectric activity and printed, and a three-second window
 * with no new activity ends the run. Dialogs are printed once each as they appear, and texts walks
 * a view tree depth first to collect the visible text.
 */
package com.example.hanwha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the host that starts the app (README, "Start"). It starts the stand-in servers, builds
 * the launcher activity, runs the main looper and follows every screen the app opens by itself,
 * printing each screen's texts and dialogs, until the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server version comes from the server.version property, or 1.05 when it is unset.
        ServerProcess.start(System.getProperty("server.version", "1.05"));
        Application app = ApplicationProvider.getApplicationContext();
        Intent next = new Intent(app, LoadingActivity.class);
        Dialog shown = null;
        while (next != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("== screen: " + activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
            next = null;
            // A real-time deadline, restarted for each screen; it does not follow looper time.
            long quiet = System.currentTimeMillis() + 3000;
            while (next == null && System.currentTimeMillis() < quiet) {
                Thread.sleep(50);
                // Sleeping lets background threads make progress in real time, while idleFor runs
                // main-looper tasks due within 50 ms of looper time.
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // shown survives across screens, so a dialog that is still the latest after a
                // screen change is not printed twice.
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    System.out.println("== dialog: " + texts(dialog.getWindow().getDecorView()));
                }
                next = shadowOf(app).getNextStartedActivity();
                // Intents without a component, such as a settings action, cannot be built as an
                // activity here and are dropped.
                if (next != null && next.getComponent() == null) next = null;
            }
        }
        System.out.println("== waiting for the user");
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
