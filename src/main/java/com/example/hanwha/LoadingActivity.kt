/*
 * Runs the launch checks before the main screen. With a network connection it reads the Android
 * version from the server's version.json and compares it with BuildConfig.VERSION_NAME, blocking
 * with an update dialog when the server's version is higher. Otherwise checkUser looks at three
 * stored values and either goes to SplashActivity or starts the permission chain. That chain is
 * TedPermission, then on Android 11 and up a separate background-location request answered under
 * code 99, then the overlay check, whose settings screen reports back through onActivityResult.
 * MainActivity starts only once overlay drawing is allowed, and each exit step calls finish so
 * this screen leaves the back stack.
 */
package com.example.hanwha

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.hanwha.backgroud_logging.NetworkState
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

class LoadingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        // Without a connection the version check and everything after it is skipped, and the
        // dialog's only button closes the activity.
        if (NetworkState.getConnectivityStatus(applicationContext) != NetworkState.TYPE_NOT_CONNECTED) {
            checkVersion()
        } else {
            AlertDialog.Builder(this)
                .setTitle("알림")
                .setCancelable(false)
                .setMessage("네트워크가 연결되어 있어야\n버전 확인이 가능합니다.")
                .setPositiveButton("확인") { di: DialogInterface, i: Int -> finish() }
                .show()
        }
    }

    /**
     * Shared callback for every TedPermission request in getPermissions. It decides whether the
     * background-location step runs before permissionAllow.
     */
    var permissionlistener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            // On Android 11 and up, getPermissions leaves background location out of the
            // TedPermission set, so it is requested separately here. Code 99 must match the check
            // in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                checkBackgroundLocationPermissionAPI30(99)
            } else {
                permissionAllow()
            }
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            // Any denied permission ends the activity. The Q-and-up message also names the
            // activity permission because only those branches request ACTIVITY_RECOGNITION.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Toast.makeText(applicationContext, "위치권한 및 신체활동 권한은 필수 권한입니다.\n권한을 허용하지 않으시면 앱을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show()
                finish()
            }else{
                Toast.makeText(applicationContext, "위치권한은 필수 권한입니다.\n권한을 허용하지 않으시면 앱을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun checkVersion() {
        // Runs on the main dispatcher so the dialogs below can be shown directly, and switches to
        // IO only for the network request.
        CoroutineScope(Dispatchers.Main).launch {
            var appVersion = "1.01"
            try {
                withContext(Dispatchers.IO) {
                    val doc =
                        Jsoup.connect("https://app.vendor.example:24002/appVersion/version.json")
                            .ignoreContentType(true).get()
                    // Jsoup parses the JSON response as an HTML document. Taking the body element
                    // and stripping its tags leaves the JSON text for JSONObject, whose "android"
                    // field holds the server version.
                    val serverDoc = doc.select("body").toString()
                    Log.d("LoadingActivity", "Server doc: $serverDoc")
                    val removeTxt = serverDoc.replace("<body>", "").replace("</body>", "")
                    appVersion = JSONObject(removeTxt).getString("android")
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                checkUser()
                return@launch
            }
            // Dots are removed and the digits are compared as integers. For example, server "1.02"
            // becomes 102 and local "1.01" becomes 101, so 101 < 102 and the update dialog
            // appears. An equal or higher local number continues to checkUser.
            val serverNum = appVersion.replace("\\.".toRegex(), "").toInt()
            val appVersionName = BuildConfig.VERSION_NAME
            val appNum = appVersionName.replace("\\.".toRegex(), "").toInt()
            Log.d("LoadingActivity", "APP version: [server] $serverNum, [local] $appNum")
            if (appNum < serverNum) {
                val dialog = AlertDialog.Builder(this@LoadingActivity)
                    .setTitle("업데이트 알림")
                    .setMessage("최신 버전이 출시되었습니다. 업데이트 후 사용 가능합니다.")
                    .setCancelable(false)
                    .setNeutralButton("업데이트 바로가기") { di: DialogInterface, i: Int ->
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW
                            ).setData(Uri.parse("https://app.vendor.example:24002"))
                        )
                        // Finishing after opening the download page keeps the user from returning
                        // to this screen and continuing on the old version.
                        finish()
                    }
                    .setPositiveButton("취소하기") { dialogInterface: DialogInterface?, i: Int ->
                        moveTaskToBack(true)
                        finish()
                        Process.killProcess(Process.myPid())
                    }
                    .show()
            } else {
                checkUser()
            }
        }
    }

    /**
     * AsyncTask form of the same check. doInBackground returns the server's version string, or
     * null after an IOException. onPostExecute then compares the versions on the main thread.
     */
    private inner class versionCheck : AsyncTask<Void?, Void?, String?>() {
        private val APP_VERSION_NAME = ""
        private val APP_PACKAGE_NAME = "com.gun0912.tedpermission"
        private val DOWN_URL = "https://app.vendor.example:24002"
        private val VERSION_URL = "https://app.vendor.example:24002/appVersion/version.json"
        override fun doInBackground(vararg params: Void?): String? {
            try {
                val doc = Jsoup.connect(VERSION_URL).ignoreContentType(true).get()
                val serverDoc = doc.select("body").toString()
                Log.d("LoadingActivity", "Server doc: $serverDoc")
                val removeTxt = serverDoc.replace("<body>", "").replace("</body>", "");
                // Returned unchanged when the body text is not valid JSON or lacks the "android"
                // key.
                var appVersion = "1.01"
                try {
                    appVersion = JSONObject(removeTxt).getString("android")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return appVersion
            } catch (e: IOException) {
                e.printStackTrace()
                // 버전 체크 실패시 Popup 없이 PASS
                checkUser()
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            // A null result skips the comparison, the dialog and the super call entirely.
            result?.let {
                val serverNum = result.replace("\\.".toRegex(), "").toInt()
                val appNum = APP_VERSION_NAME.replace("\\.".toRegex(), "").toInt()
                Log.e("LoadingActivity", "Version: ServerV: $serverNum, AppV: $appNum")
                if (appNum < serverNum) {
                    // This dialog has only the update button and cannot be cancelled, so the
                    // download page is its only exit.
                    val builder : android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this@LoadingActivity)
                        .setMessage("최신 버전이 출시되었습니다. 업데이트 후 사용 가능합니다.").setCancelable(false).setPositiveButton("업데이트 바로가기"
                        ) { _, _ ->
                            val intent  = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(DOWN_URL)
                            startActivity(intent)
                            finish()
                        }


                    val dialog = builder.create()
                    dialog.setTitle("업데이트 알림")
                    dialog.show()
                } else {
                    checkUser()
                }

                super.onPostExecute(result)
            }
        }
    }

    private fun checkUser() {
        val endDate = Util.getString(applicationContext, "eDate")
        val startDate = Util.getString(applicationContext, "sDate")
        val userID = Util.getString(applicationContext, "userid")
        // The permission chain starts only when all three stored values are non-empty. If any one
        // is empty, the user goes to SplashActivity instead.
        if (endDate != "" && startDate != "" && userID != ""){
            getPermissions()
        }else{
            startActivity(Intent(this.applicationContext, SplashActivity::class.java))
            finish()
        }
    }

    private fun getPermissions() {
        // This branch covers only Android 10 (Q up to, but not including, R), where background
        // location can be requested together with the other permissions.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TedPermission(this@LoadingActivity)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있습니다.")
                .setPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.CAMERA
                )
                .check()
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // From Android 11, background location is left out here and requested afterwards by
            // checkBackgroundLocationPermissionAPI30 from the granted callback.
            TedPermission(this@LoadingActivity)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있습니다.")
                .setPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.CAMERA
                )
                .check()
        } else {
            // Below Q there is no background-location or activity-recognition permission to
            // request, so only location and camera are asked for.
            TedPermission(this@LoadingActivity)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있습니다.")
                .setPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
                )
                .check()
        }
    }

    /**
     * If background location is already granted, the request is skipped. Otherwise an explanatory
     * dialog runs first, and its button sends the system request whose answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkBackgroundLocationPermissionAPI30(backgroundLocationRequestCode: Int) {
        val permissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder(this)
                .setMessage("위치 권한이 항상 허용으로 되어있어야 합니다.'설정에서 액세스를 허용'을 눌러서 위치 권한을 항상 허용으로 변경해주세요.")
                .setCancelable(false)
                .setPositiveButton("확인") { _, _ ->
                    ActivityCompat.requestPermissions(this, permissions, backgroundLocationRequestCode)
                }
                .setTitle("권한 요청")
                .show()
        } else {
            permissionAllow()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grandResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grandResults)
        // Continues to the overlay step without reading grandResults, so the chain moves on after
        // any answer to request 99.
        if (requestCode == 99) {
            Log.d(TAG, "background test")
            permissionAllow()
        }
    }

    /**
     * The last gate before MainActivity. If drawing over other apps is not allowed, it opens this
     * package's overlay settings under ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE and waits for
     * onActivityResult.
     */
    fun permissionAllow() {
        if(!Settings.canDrawOverlays(applicationContext)) {
            AlertDialog.Builder(this)
                .setTitle("권한 요청")
                .setMessage("다른 앱 위에 표시를 허용하지 않으시면 안드로이드의 최적화 기능으로 인해 앱이 종료될 수 있어서 해당 권한이 필요합니다.")
                .setCancelable(false)
                .setPositiveButton("확인"){ _, _ ->
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,  Uri.parse("package:" + packageName)),
                        ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE
                    )

                }.create().show()
        }else{
            startActivity(Intent(this.applicationContext, MainActivity::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE -> {
                // The overlay setting is read again on return, because resultCode does not say
                // whether the user turned it on.
                if (!Settings.canDrawOverlays(applicationContext)) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("다른 앱 위에 표시를 허용하지 않으시면 안드로이드의 최적화 기능으로 인해 앱이 종료될 수 있습니다.\n그래도 허용하지 않으시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("허용") { _, _ ->
                            startActivityForResult(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + packageName)
                                ),
                                ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE
                            )
                        }
                        .setNegativeButton("안함") { _, _ ->
                            Toast.makeText(
                                applicationContext,
                                "다른 앱 위에 표시 권한을 허용하지 않으시면 앱을 이용하실 수 없습니다.",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Declining ends the activity, since the app is not used without the
                            // overlay permission.
                            finish()
                        }

                    val dialog = builder.create()
                    dialog.setTitle("알림")
                    dialog.show()
                } else {
                    // The permission was granted in settings, so MainActivity starts just as it
                    // would from permissionAllow.
                    startActivity(
                        Intent(
                            applicationContext,
                            MainActivity::class.java
                        )
                    )
                    finish()
                }
            }

        }
    }

    companion object {
        /**
         * Must match both startActivityForResult calls and the when branch in onActivityResult.
         * The background-location request uses its own code, 99.
         */
        private const val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1

        private const val TAG = "LoadingActivity"
    }
}
