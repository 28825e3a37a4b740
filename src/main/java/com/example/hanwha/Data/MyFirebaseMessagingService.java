/*
 * Receives push messages and shows each one either as an in-app dialog or as a system
 * notification. onMessageReceived keeps the title and body in fields, then checks on the main
 * thread which activity tops the current task. If it is one of four known screens, DialogClass
 * builds a dialog there from those fields, provided that screen's static instance field is set. If
 * none of the four is on top, sendNotification posts a notification that restarts the app from
 * SplashActivity. New tokens are only logged.
 */
package com.example.hanwha.Data;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.example.hanwha.MainActivity;
import com.example.hanwha.R;
import com.example.hanwha.SplashActivity;
import com.example.hanwha.mapActivity;
import com.example.hanwha.noticeActivity;
import com.example.hanwha.reportActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

//push알람 기능

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "MyFirebaseMessagingService";
    public static String NOTIFICATION_CHANNEL_ID = "한화토탈 My Safety";
    /**
     * Holds the title of the most recent message. DialogClass reads it, so a later message
     * overwrites what a still-pending task will show.
     */
    private String title = "";
    private String body = "";
    /**
     * Built on the first notification and reused, with CLEAR_TOP added again, by every later one.
     */
    private Intent intent;
    /**
     * Holds the latest dialog built. DialogClass works on whatever this field holds.
     */
    private Dialog warn;

    //푸시 알람이 도착했을 때 함수
    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getData();
        RemoteMessage.Notification notification = message.getNotification();

        // Messages with no notification part, no title or no body are dropped, so data-only
        // messages never show anything.
        if (notification != null && notification.getTitle() != null){
            title = notification.getTitle();

            if (notification.getBody() == null){
                return;
            }
            body = notification.getBody();

            Log.d(TAG, "sendNotification: " + title + ", " + body);


            // onMessageReceived runs off the main thread, so the screen check and any dialog are
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(()->{
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
                // For a class in the app's own package, getShortClassName gives ".MainActivity",
                // and substring(1) drops the dot. A class in a subpackage keeps its prefix, such
                // as "subAct.WebviewActivity", and matches none of the names below.
                String className = info.get(0).topActivity.getShortClassName().substring(1);

                if (className.equals("MainActivity")){
                    if (MainActivity.mainactivity != null){
                        warn = new Dialog(MainActivity.mainactivity);
                        DialogClass();
                    }
                }

                if (className.equals("mapActivity")){
                    if (mapActivity.mapactivity != null){
                        warn = new Dialog(mapActivity.mapactivity);
                        DialogClass();
                    }
                }
                if (className.equals("noticeActivity")){
                    if (noticeActivity.notiactivity != null){
                        warn = new Dialog(noticeActivity.notiactivity);
                        DialogClass();
                    }
                }
                if (className.equals("reportActivity")){
                    if (reportActivity.reportactivity != null){
                        warn = new Dialog(reportActivity.reportactivity);
                        DialogClass();
                    }
                }

                // isActivityTop repeats the same lookup. A notification is posted only when none
                // of the four screens is on top.
                if( isActivityTop() != true){
                    sendNotification(title, body);
                }
            },0);
        }
    }
    public void DialogClass(){  //push alarm 받았을 때 dialog 띄우는 함수
        // Must run on the main thread after warn has been set. It fills the pushdialog layout with
        // the stored title and body.
        warn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warn.setContentView(R.layout.pushdialog);
        warn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = warn.getWindow().getAttributes();
        // Worked left to right in integers, a 1080 by 2000 screen gives a width of 29*1080/30 =
        // 1044 and a height of 11*2000/20*3/4 = 825.
        params.width = 29*dm.widthPixels/30;
        params.height = 11*dm.heightPixels/20*3/4;

        TextView textView1 = warn.findViewById(R.id.text1);
        TextView textView2 = warn.findViewById(R.id.text2);
        ImageView img = warn.findViewById(R.id.pushimg);

        textView1.setText(title);
        textView1.setTextColor(Color.parseColor("#ED1C24"));
        textView2.setText(body);
        img.setImageResource(R.drawable.push_fire_1);
        warn.show();
    }
    /**
     * Returns true only for the four screen names onMessageReceived can show a dialog on.
     */
    private boolean isActivityTop(){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        String className = info.get(0).topActivity.getShortClassName().substring(1);

        if (className.equals("MainActivity")||className.equals("mapActivity")||className.equals("noticeActivity")||className.equals("reportActivity")){
            return true;
        }else{
            return false;
        }
    }

    //새로운 토큰 발급 받았을 때 호출
    @Override
    public void onNewToken(String s) {
        // Called when the messaging library issues a fresh token. The token goes to
        // sendRegistrationToServer, which logs it.
        super.onNewToken(s);
        Log.d(TAG, "Refreshed token: " + s);

        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
        // send token to server ( not implemented )
        Log.d(TAG, "here ! sendRegistrationToServer! token is " + token);
    }

    public void sendNotification(String title, String body) {
        // Null title or body becomes empty text, so the builder never receives null.
        if (title == null){     //제목이 없을 때
            title = "";
        }

        if (body == null){
            body = "";
        }
        Log.d(TAG, "sendNotification: ");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // makeRestartActivityTask starts SplashActivity as the root of a fresh task and clears the
        // old task.
        if (intent == null){
            intent = Intent.makeRestartActivityTask(new ComponentName(this, SplashActivity.class));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, and FLAG_IMMUTABLE keeps the
        // receiving side from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Channels exist only from Android O on. Creating one again with the same id does not
            // add a second channel.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "푸시 알림", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000});
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.hanwha_noti_orange);
        notificationBuilder.setTicker("TICKER").setContentText(body).setPriority(4).setContentIntent(pendingIntent).setContentTitle(title);

        // Uses the fixed id 1, so each new notification replaces the one before instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
