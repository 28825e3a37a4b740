/*
 * Shows the splash screen with the app version and four consent checkboxes, where the first
 * ("all") box is kept in sync with the other three. Three agreement links open AgreeActivity, each
 * passing a title and a string resource id. On every launch it also fetches the FCM token into
 * preferences and creates the push notification channel. The confirm button starts a chain of
 * steps: location permissions through TedPermission, then background location on Android 11 and
 * later, then the draw-over-other-apps permission, and finally a delayed switch to
 * WebviewActivity. Denying the first step, or declining the overlay permission, finishes the
 * activity.
 */
package com.example.hanwha;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.hanwha.Data.MyFirebaseMessagingService;
import com.example.hanwha.subAct.AgreeActivity;
import com.example.hanwha.subAct.WebviewActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.text.MessageFormat;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {
    private final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Request code used by both launches of the overlay settings screen; onActivityResult matches
     * on it to check the permission again.
     */
    private final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1;

    /**
     * One intent is shared by all three agreement links; each click replaces its "myBundle" extra
     * before starting AgreeActivity.
     */
    private Intent intent;
    /**
     * These are static fields that hold this instance's views; ischecked reads checkBox4 through
     * the field, while the other three come in as parameters.
     */
    static public  CheckBox checkBox, checkBox2, checkBox3, checkBox4;
    public static Button UcheckBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 버전명 설정
        TextView appVer = findViewById(R.id.appVer);
        // If the package lookup fails, the label keeps its layout text and only a debug log is
        // written.
        String version;
        try {
            // getPackageName() 은 해당 패키지명을 가져오기 위함
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // For example, a versionName of "1.05" is shown as "v1.05".
            appVer.setText(MessageFormat.format("v{0}", version));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "versionName error = " + e);
        }

        //체크박스 설정
        checkBox = findViewById(R.id.checkbox);
        checkBox2 = findViewById(R.id.checkbox2);
        checkBox3 = findViewById(R.id.checkbox3);
        checkBox4 = findViewById(R.id.checkbox4);
        TextView btn_agr1 = findViewById(R.id.btn_agr);
        TextView btn_agr2 = findViewById(R.id.btn_agr2);
        TextView btn_agr3 = findViewById(R.id.btn_agr3);
        intent = new Intent(this, AgreeActivity.class);

        // The "all" box copies its new state to the three individual boxes, so checking it checks
        // them all and unchecking it clears them all; the button state is then recomputed.
        checkBox.setOnClickListener(v -> {
            if (checkBox.isChecked()) {
                checkBox2.setChecked(true);
                checkBox3.setChecked(true);
                checkBox4.setChecked(true);
            } else {
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
            }
            ischecked(checkBox,checkBox2,checkBox3);
        });
        // Clicking any individual box while "all" is checked clears "all". Otherwise "all" is
        // checked once boxes 2, 3 and 4 are all checked.
        checkBox2.setOnClickListener(v -> {

            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else if (checkBox2.isChecked() && checkBox3.isChecked()&& checkBox4.isChecked()) {
                checkBox.setChecked(true);
            }
            ischecked(checkBox,checkBox2,checkBox3);
        });
        // Follows the same rule as the checkBox2 listener.
        checkBox3.setOnClickListener(v -> {

            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else if (checkBox2.isChecked() && checkBox3.isChecked()&&checkBox4.isChecked()) {
                checkBox.setChecked(true);
            }
            ischecked(checkBox,checkBox2,checkBox3);
        });
        // Follows the same rule again; because all three listeners test every box, the order of
        // clicks does not matter.
        checkBox4.setOnClickListener(v -> {

            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else if (checkBox2.isChecked() && checkBox3.isChecked()&&checkBox4.isChecked()) {
                checkBox.setChecked(true);
            }
            ischecked(checkBox,checkBox2,checkBox3);
        });
        btn_agr1.setText(R.string.underlined_text);
        // Passes the resource id under "message" rather than the text itself, together with a
        // title, inside the "myBundle" extra.
        btn_agr1.setOnClickListener(v -> {
            Bundle extras = new Bundle();

            extras.putString("title", "위치기반 서비스 이용 약관 동의");
            extras.putInt("message", R.string.app_arg1);

            intent.putExtra("myBundle", extras);
            startActivity(intent);
        });
        btn_agr2.setText(R.string.underlined_text);
        btn_agr2.setOnClickListener(v -> {
            Bundle extras = new Bundle();

            extras.putString("title", "위치기반 알림 수신 동의");
            extras.putInt("message", R.string.app_arg2);

            intent.putExtra("myBundle", extras);
            startActivity(intent);
        });
        btn_agr3.setText(R.string.underlined_text);
        btn_agr3.setOnClickListener(v -> {
            Bundle extras = new Bundle();

            extras.putString("title", "개인정보 수집 및 이용 동의");
            extras.putInt("message", R.string.app_arg3);

            intent.putExtra("myBundle", extras);
            startActivity(intent);
        });
        UcheckBtn = findViewById(R.id.UcheckBtn);
        // This button is the only way into the permission chain; ischecked enables it only while
        // consent is complete.
        UcheckBtn.setOnClickListener(v -> authLOCATION());

        // The token is fetched asynchronously. On failure nothing is stored. On success the token
        // is saved under "FCMtoken" through Util, overwriting any earlier value.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG,"Fetching FCM registration token failed",task.getException());
                return;
            }
            String FCMtoken = task.getResult(); // task.getResult() 에서 앱의 토큰을 받을 수 있다.
            Log.w(TAG,"Fetching FCM registration token success");
            Util.setString(getApplicationContext(),"FCMtoken",FCMtoken);
        });
        // Create channel to show notifications.
        createNotificationChannel();
    }

    /**
     * Uses the channel id shared with MyFirebaseMessagingService. Below API 26 (O) nothing is
     * done, because notification channels do not exist there.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* Create or update. */
            NotificationChannel channel = new NotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID,
                    "푸시 알림",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // With the pattern {0, 1000}, the device starts at once and vibrates for 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000});
            channel.enableVibration(true);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * The permission set depends on the exact API level. On 29 (Q), background location and
     * activity recognition are requested along with coarse and fine location. On 30 and later,
     * background location is left out and is asked for separately after the grant. Below 29, only
     * coarse and fine location are requested. Every branch reports to permissionlistener.
     */
    private void authLOCATION(){
        //안드로이드 버전별로 요청할 권한을 정함.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있습니다.")
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACTIVITY_RECOGNITION)
                    .check();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있습니다.")
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACTIVITY_RECOGNITION)
                    .check();
        }else{
            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있습니다.")
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        }
    }

    /**
     * Reached only on API 30 and later, after the foreground permissions are granted. If
     * background location is missing, a dialog that cannot be cancelled asks for it under request
     * code 99. Otherwise the flow goes straight to the overlay step.
     */
    private void checkBackgroundLocationPermissionAPI30(){
        // Android 11 Background Location Permission
        String[] permissionArray = new String[]{
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        };
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("위치 권한이 항상 허용으로 되어있어야 합니다.'설정에서 액세스를 허용'을 눌러서 위치 권한을 항상 허용으로 변경해주세요.")
                    .setCancelable(false)
                    .setPositiveButton("확인", (dialogInterface, i) -> ActivityCompat.requestPermissions(this, permissionArray, 99));
            // show() builds and displays the dialog from the builder, so the title set after this
            // call still appears.
            builder.create();
            builder.setTitle("권한 요청");
            builder.show();
        } else {
            permissionAllow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flow moves on to the overlay step whatever the grant result is, so refusing
        // background location does not stop it.
        if (requestCode == 99) { // 백그라운드 위치 권한 요청 결과
            Log.d(TAG, "background test");
            permissionAllow();
        }
    }
    /**
     * When the permissions are granted, the next step is chosen by API level. Any denial shows a
     * toast and finishes the activity, so the app cannot go further without them.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {//성공
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //안드로이드 11 버전 이상이면
                checkBackgroundLocationPermissionAPI30(); //위치 권한 항상 요청
            } else {
                permissionAllow(); //앱 위에 다른 앱 표시
            }
        }
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {//실패
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //안드로이드 10 버전 이상이면
                Toast.makeText(getApplicationContext(), "위치권한 및 신체활동 권한은 필수 권한입니다.\n권한을 허용하지 않으시면 앱을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                finish();
            } else { //안드로이드 9버전 이하
                Toast.makeText(getApplicationContext(), "위치권한은 필수 권한입니다.\n권한을 허용하지 않으시면 앱을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };
    /**
     * If the app cannot draw over other apps, a dialog that cannot be cancelled opens this
     * package's overlay settings page, and the outcome returns in onActivityResult. If the
     * permission is already granted, the flow continues after 200 ms.
     */
    public void permissionAllow(){
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("다른 앱 위에 표시를 허용하지 않으시면 안드로이드의 최적화 기능으로 인해 앱이 종료될 수 있어서 해당 권한이 필요합니다.")
                    .setCancelable(false)
                    .setPositiveButton("확인", (dialogInterface, i) ->
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE));
            builder.create();
            builder.setTitle("권한 요청");
            builder.show();
        } else {
            AddUserHandler(200);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user returns from settings, the permission is checked again. "허용" reopens
        // settings, which can repeat this loop any number of times, and "안함" finishes the
        // activity.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {  // Draw 권한 요청
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("다른 앱 위에 표시를 허용하지 않으시면 안드로이드의 최적화 기능으로 인해 앱이 종료될 수 있습니다.\n그래도 허용하지 않으시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("허용", (dialogInterface, i) -> startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE))
                        .setNegativeButton("안함", (dialogInterface, i) -> {
                            Toast.makeText(getApplicationContext(), "다른 앱 위에 표시 권한을 허용하지 않으시면 앱을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("알림");
                alertDialog.show();
            } else {
                AddUserHandler(200);
            }
        }
    }
    /**
     * Handler() uses the calling thread's Looper, here the main thread. After mmillis milliseconds
     * it opens WebviewActivity and finishes the splash, so pressing back does not return to it.
     */
    public void AddUserHandler(long mmillis){
        //핸들러
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, WebviewActivity.class));
            finish();
        }, mmillis);
    }

    /**
     * The button is enabled when "all" is checked, or when boxes 2, 3 and 4 are all checked. For
     * example, with boxes 2 and 3 checked but not box 4, the button is disabled and gets the false
     * drawable.
     */
    private void ischecked(CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3){
        if(checkBox.isChecked() || (checkBox2.isChecked() && checkBox3.isChecked() && checkBox4.isChecked())){
            UcheckBtn.setEnabled(true);
            UcheckBtn.setBackgroundResource(R.drawable.dialogbtn_ture);
        }else{
            UcheckBtn.setEnabled(false);
            UcheckBtn.setBackgroundResource(R.drawable.dialogbtn_false);
        }
    }


}
