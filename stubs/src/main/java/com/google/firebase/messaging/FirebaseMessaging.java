// Stand-in for Firebase Cloud Messaging's entry point. FCM needs Google Play services and Google's
// push servers; here this install's token is made once, kept in the app's preferences, and handed to
// the app's messaging service the way FCM announces a new token.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        // Real FCM keeps the application from its init provider; this process's application serves here.
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    /** This install's registration token. */
    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
            announceNewToken(token);
        }
        return Tasks.forResult(token);
    }

    /** Starts the app's messaging service (the one handling MESSAGING_EVENT) with the new token. */
    private void announceNewToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ServiceInfo service = context.getPackageManager().resolveService(intent, 0).serviceInfo;
        intent.setAction(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClassName(service.packageName, service.name)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        context.startService(intent);
    }
}
