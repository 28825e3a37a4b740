/*
 * Runs the home screen. On create it sizes the shared dialogs from the screen, shows the app
 * version, and wires the SOS, notice, report and map buttons plus a back-press confirmation. On
 * each resume it checks whether the ScanGpsL service is running. If it is not, the screen either
 * starts the service when a stored start date, end date and user id exist, or tells the user they
 * are not registered and closes. setDialog stores the dialog sizes in Util, and onResume and the
 * back dialog read them later.
 */
package com.example.hanwha

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.example.hanwha.Data.HttpPostData
import com.example.hanwha.backgroud_logging.ScanGpsL
import com.google.android.gms.maps.MapsInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * Created in onCreate with the application context and used here only to send the SOS signal.
     */
    private lateinit var mHttpPostData: HttpPostData

    companion object {
        const val REQUEST_CODE_PERMISSIONS = 1000
        private const val TAG = "MainActivity"
        @JvmField
        var mainactivity : MainActivity? = null
        @JvmField
        var sosdialog : Dialog? = null

    }

    override fun onResume() {
        super.onResume()
        //로컬-----------------------------------------------------------------------------사용자 세팅값 확인
        val name = ScanGpsL::class.java.name
        val res = isServiceRunning(name)

        // The service is restarted if either the shared flag or the system's running-service list
        // says it is absent.
        if((Util.ServiceRunning == false) || (res == false)) { //서비스 꺼져있을경우
            val endDate = Util.getString(applicationContext, "eDate")
            val startDate = Util.getString(applicationContext, "sDate")
            val userId = Util.getString(applicationContext, "userid")

            // All three stored values must be non-empty before scanning starts; otherwise the user
            // is treated as unregistered.
            if ((endDate != "") && (startDate != "") && (userId != "")) {

                Log.d(TAG, "startForegroundService")
                val presentTimeDialog = Dialog(this)
                presentTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                presentTimeDialog.setContentView(R.layout.maindialog)
                // These sizes are already filled in because onCreate calls setDialog before
                // onResume runs.
                val lpdialog = presentTimeDialog.window!!.attributes
                lpdialog.width = Util.widthdialog
                lpdialog.height = Util.heightdialog
                val yesBtn = presentTimeDialog.findViewById<Button>(R.id.checkBtn)
                yesBtn.setOnClickListener {
                    presentTimeDialog.dismiss()

                }
                presentTimeDialog.show()






                // The service receives an img extra with the value blank.
                val b = Bundle()
                b.putString("img", "blank")

                val serviceIntent =
                    Intent(this, ScanGpsL::class.java)
                        .putExtras(b)

                // From Android 8.0, a service started from the background must become a foreground
                // service, so startForegroundService is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            } //사용자 확인
            else{
                // No dialog is shown if the activity is already closing. Confirming finishes the
                // activity, so an unregistered user cannot stay on this screen.
                if(!mainactivity!!.isFinishing) {
                    AlertDialog.Builder(mainactivity)
                        .setTitle("알림")
                        .setCancelable(false)
                        .setMessage("출입 등록된 사용자가 아닙니다.\n출입 신청 후 다시 사용해주세요.\n")
                        .setPositiveButton("확인") { _, _ ->
                            finish()
                        }
                        .show()
                }
            }
            // This runs whenever the service was found not running, whether or not it was started.
            MapsInitializer.initialize(applicationContext)
        }// if
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mainactivity = this@MainActivity
        mHttpPostData = HttpPostData(applicationContext)
        // If the version lookup fails, the error is only logged and the version label keeps its
        // layout text.
        val versionResult = runCatching {
            Util.appVer =
                this.packageManager.getPackageInfo(this.packageName, 0).versionName
            findViewById<TextView>(R.id.appVer).text =
                String.format("v%s", Util.appVer)
        }
        if (versionResult.isFailure) {
            Log.d(
                "MainActivity",
                "versionName error = " + versionResult.exceptionOrNull()!!.message
            )
        }
        // This must run before onResume and before any SOS press, because it creates sosdialog and
        // fills the dialog sizes in Util.
        setDialog()

        findViewById<ImageButton>(R.id.SOSBtn).setOnClickListener {
            // Only a true isInside opens the SOS dialog; any other value shows the outside notice
            // instead.
            if (Util.isInside == true) {
                val d = sosdialog
                if (d != null) {
                    d.show()
                    // The listeners are set again on each press, replacing the previous ones, so
                    // each button keeps a single handler.
                    val noBtn = d.findViewById<View>(R.id.noBtn)
                    noBtn.setOnClickListener {
                        d.dismiss()
                    }
                    val yesBtn = d.findViewById<View>(R.id.yesBtn)
                    yesBtn.setOnClickListener {
                        d.dismiss()
                        // Here this is the activity, since the click lambda has no receiver of its
                        // own.
                        mHttpPostData.send_signal(this, "3")

                    }
                }
            } else {
                dialogOutside()
            }

        }

        findViewById<Button>(R.id.noticeBtn).setOnClickListener {
            if (Util.isInside == true) {
                startActivity(Intent(applicationContext, noticeActivity::class.java))
                // The home screen is finished right after the new screen starts.
                finish()
            } else {
                dialogOutside()
            }

        }

        findViewById<Button>(R.id.reportBtn).setOnClickListener {
            if (Util.isInside == true) {
                startActivity(Intent(applicationContext, reportActivity::class.java))
                finish()
            } else {
                dialogOutside()
            }
        }

        // Unlike notice and report, the map opens without checking isInside.
        findViewById<Button>(R.id.mapBtn).setOnClickListener {  //도면
            startActivity(Intent(applicationContext, mapActivity::class.java))
            finish()
        }



        // This replaces the default back action with a confirmation dialog. Only out_Btn closes
        // the activity.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                CoroutineScope(Dispatchers.Main).launch {
                    val alertDialog = Dialog(this@MainActivity)
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    alertDialog.setContentView(R.layout.maindialog2)
                    alertDialog.setCancelable(false)
                    val lpdialog = alertDialog.window!!.attributes
                    lpdialog.width = Util.widthdialog
                    lpdialog.height = Util.heightdialog
                    alertDialog.findViewById<Button>(R.id.out_Btn).setOnClickListener {
                        alertDialog.dismiss()
                        finish()
                    }

                    alertDialog.findViewById<Button>(R.id.cancel_Btn).setOnClickListener {
                        alertDialog.dismiss()
                    }
                    alertDialog.show()

                }

            }

        })

    } //onCreate



    private fun isServiceRunning(class_name: String): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The match uses the fully qualified class name, the same form onResume passes in.
        return manager.getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == class_name }
    }


    //다이얼로그 설정
    private fun setDialog() {
        val metrics = resources.displayMetrics
        // Example: on a 1080 by 2400 screen, the width is 1080*29/30 = 1044 and the height is
        // 2400*11/20 = 1320, using integer division.
        Util.widthdialog = metrics.widthPixels * 29 / 30
        Util.heightdialog = metrics.heightPixels * 11 / 20
        sosdialog = Dialog(this)
        sosdialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        sosdialog!!.setContentView(R.layout.signal_dialog)

        //취소, 백버튼 불가능
        sosdialog!!.setCancelable(false)
        val lpdialog = sosdialog!!.window!!.attributes
        lpdialog.width = Util.widthdialog
        // The SOS dialog is three quarters of the shared height; with the numbers above, 1320*3/4
        // = 990.
        lpdialog.height = Util.heightdialog * 3 / 4
        val desc = sosdialog!!.findViewById<TextView>(R.id.signtv1)
        desc.text = "긴급 도움 요청을 하시겠습니까?"
    }

    /**
     * The confirm button has no action and simply dismisses the notice.
     */
    private fun dialogOutside(){
        AlertDialog.Builder(this)
            .setTitle("알림")
            .setMessage("예시에너지 샘플공장 외부에선 동작하지 않습니다.")
            .setPositiveButton("확인") { _, _ ->

            }
            .show()

    }
} //MainActivity
