/*
 * Title-less dialog-style activity asking the user to turn on location: OK opens the system
 * location settings screen and closes the dialog, Cancel only closes it.
 */
package com.example.hanwha.backgroud_logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.widget.Button;

import com.example.hanwha.R;

public class GPSCheckDialog extends Activity {
    public static Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 타이틀 없애기
        setContentView(R.layout.dialog_gpscheck);

        Button okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(view -> {
            // Settings is started before finish(), so the dialog is removed while the settings
            // screen takes over.
            moveConfigGPS();
            finish();
        });

        Button cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(view -> {
            finish();
        });
    }

    private void moveConfigGPS() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
