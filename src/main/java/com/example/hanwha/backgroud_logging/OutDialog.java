/*
 * Dialog-style activity offering to leave the app, sized relative to the screen. The exit button
 * and a 10-second timer both close the dialog, then finish whichever of four known activities is
 * on top of the task. Cancel only closes the dialog. The close flag keeps the timer from acting
 * once a button was pressed.
 */
package com.example.hanwha.backgroud_logging;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.hanwha.MainActivity;
import com.example.hanwha.R;
import com.example.hanwha.mapActivity;
import com.example.hanwha.noticeActivity;
import com.example.hanwha.reportActivity;

import java.util.List;

public class OutDialog extends Activity{
    public static Context mContext = null;
    private boolean close = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 타이틀 없애기
        setContentView(R.layout.maindialog2);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // getResources().getDisplayMetrics() : 화면 정보 획득
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer math on pixels, e.g. a 1080×2340 screen gives width 1080*29/30 = 1044 and height
        // 2340*11/20 = 1287.
        layoutParams.width  = displayMetrics.widthPixels * 29 / 30; // 너비 설정
        layoutParams.height = displayMetrics.heightPixels * 11 / 20; // 높이 설정
        getWindow().setAttributes(layoutParams);

        Button out_Btn = findViewById(R.id.out_Btn);  // 나가기버튼
        out_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                setFinishdialog2();
                // Marks the dialog as handled so the pending timer does nothing.
                close = true;
            }
        });

        Button cancel_Btn = findViewById(R.id.cancel_Btn); // 취소버튼
        cancel_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close = true;
                finish();
            }
        });

        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            // Acts only if no button set close and the activity is not already finishing; close is
            // then cleared either way.
            if(!close && !isFinishing()) {
                finish();
                setFinishdialog2();
            }
            close = false;
        }, 10000);
    }

    private void setFinishdialog2() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the top one; its top activity decides what to finish.
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);

        // getShortClassName gives ".MainActivity" for classes in the app package; substring(1)
        // drops the dot, giving "MainActivity". A class outside the package keeps its full name,
        // loses only its first letter and matches none of the checks.
        String className = info.get(0).topActivity.getShortClassName().substring(1);

        // Each branch needs both a name match and a live static reference, so an unset reference
        // is skipped instead of throwing.
        if (className.equals("MainActivity") && MainActivity.mainactivity != null) {
            MainActivity.mainactivity.finish();
        }
        if (className.equals("mapActivity") && mapActivity.mapactivity != null) {
            mapActivity.mapactivity.finish();
        }
        if (className.equals("noticeActivity") && noticeActivity.notiactivity != null) {
            noticeActivity.notiactivity.finish();
        }
        if (className.equals("reportActivity") && reportActivity.reportactivity != null) {
            reportActivity.reportactivity.finish();
        }
    }
}
