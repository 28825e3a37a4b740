/*
 * Shows one consent text and a pair of agree and disagree checkboxes. The title and message
 * resource id come from the "myBundle" extra. Ticking either box unticks the other and sets the
 * matching consent checkbox on SplashActivity's static views. That box is picked by exact title
 * text. The activity then updates SplashActivity's all-agree box and confirm button and closes.
 * SplashActivity's static views must already exist, or these calls throw.
 */
package com.example.hanwha.subAct;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hanwha.R;
import com.example.hanwha.SplashActivity;

public class AgreeActivity extends AppCompatActivity {

    private final String TAG = "AgreeActivity";
    private CheckBox checkBoxY;
    private CheckBox checkBoxN;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
        TextView Title = findViewById(R.id.Title);
        TextView Message = findViewById(R.id.Message1);

        /// 받아오기
        Intent intent = getIntent();
        // getBundleExtra returns null when "myBundle" is absent, and the next line then throws.
        Bundle bundle = intent.getBundleExtra("myBundle");
        title = bundle.getString("title");
        int messageId = bundle.getInt("message");

        /// 셋팅하기
        Title.setText(title);
        // setText(int) treats the value as a string resource id, so the bundle must carry a valid
        // one.
        Message.setText(messageId);

        ///닫기
        ImageButton close = findViewById(R.id.close);
        close.setOnClickListener(view -> {
            finish();
        });

        ///체크박스
        checkBoxY = findViewById(R.id.checkbox1);
        // Acts only when the click leaves the box checked; unchecking it does nothing.
        checkBoxY.setOnClickListener(view -> {
            if(checkBoxY.isChecked()){
                checkBoxN.setChecked(false);

                // Titles must match exactly; any other title changes no consent box but still runs
                // the all-agree check. A null title makes the switch throw.
                switch (title) {
                    case "개인정보 수집 및 이용 동의":
                        SplashActivity.checkBox4.setChecked(true);
                        break;
                    case "위치기반 서비스 이용 약관 동의":
                        SplashActivity.checkBox2.setChecked(true);
                        break;
                    case "위치기반 알림 수신 동의":
                        SplashActivity.checkBox3.setChecked(true);
                        break;
                }
                // All three consents must be ticked before the confirm button is enabled.
                if(SplashActivity.checkBox2.isChecked() && SplashActivity.checkBox3.isChecked() && SplashActivity.checkBox4.isChecked()){
                    SplashActivity.checkBox.setChecked(true);
                    SplashActivity.UcheckBtn.setEnabled(true);
                    SplashActivity.UcheckBtn.setBackgroundResource(R.drawable.dialogbtn_ture);
                }
                finish();
            }
        });

        // checkBoxY's listener reads this field, which is already set by the time any click
        // arrives.
        checkBoxN = findViewById(R.id.checkbox2);
        checkBoxN.setOnClickListener(view -> {
            if(checkBoxN.isChecked()){
                checkBoxY.setChecked(false);

                switch (title) {
                    case "개인정보 수집 및 이용 동의":
                        SplashActivity.checkBox4.setChecked(false);
                        break;
                    case "위치기반 서비스 이용 약관 동의":
                        SplashActivity.checkBox2.setChecked(false);
                        break;
                    case "위치기반 알림 수신 동의":
                        SplashActivity.checkBox3.setChecked(false);
                        break;
                }
                // Any one missing consent disables the button, e.g. boxes 2 and 4 ticked but 3
                // unticked disables it.
                if(!SplashActivity.checkBox2.isChecked() || !SplashActivity.checkBox3.isChecked() || !SplashActivity.checkBox4.isChecked()){
                    SplashActivity.checkBox.setChecked(false);
                    SplashActivity.UcheckBtn.setEnabled(false);
                    SplashActivity.UcheckBtn.setBackgroundResource(R.drawable.dialogbtn_false);
                }
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
