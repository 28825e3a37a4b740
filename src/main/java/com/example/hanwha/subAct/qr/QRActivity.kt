/*
 * Shows the QR landing screen in Jetpack Compose: an orange header with the logo, a title, a
 * button that opens the QR dialog, and a row of action buttons whose availability depends on the
 * caller's Grade. onCreate secures the window, reads the Grade from the launching Intent and hands
 * it to QRBody, which draws the background and lays QRContent over it, and adds QrDialog on top
 * while qrDialogVisibility is true. The show button, the dialog's cancel and the back handler all
 * change that one state, and each pairs its change with a QrViewModel.setClock call so the clock
 * flag follows the dialog. The scan button opens AdminActivity only once QrViewModel.isQRReady is
 * true, and shows an error dialog otherwise.
 */
package com.example.hanwha.subAct.qr

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hanwha.MainActivity
import com.example.hanwha.R
import com.example.hanwha.Util
import com.example.hanwha.subAct.qr.theme.HanwhaTheme
import com.example.hanwha.subAct.qr.theme.backgroundColor
import com.example.hanwha.subAct.qr.theme.mainOrange
import com.example.hanwha.subAct.qr.viewModel.QrViewModel

class QRActivity : ComponentActivity() {
    /**
     * Read from Util.appVer once, when the activity instance is created, and shown in the version
     * label at the bottom of the screen.
     */
    private var appVersion = Util.appVer
    /**
     * Compose state: QRBody reads it, so any write from a click or from the back callback
     * recomposes the screen and shows or hides the dialog overlay. As a plain property of the
     * activity, it starts false again in every new instance.
     */
    val qrDialogVisibility: MutableState<Boolean> = mutableStateOf(false)

    companion object {
        // Extra key under which the launching Intent carries the Grade that onCreate reads.
        const val INTENT_EXTRA_GRADE = "GRADE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window out of screenshots and screen recordings and blanks it in
        // the recent-apps view, so the QR code cannot be captured from the screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setContent {
            HanwhaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = backgroundColor
                ) {
                    // A missing extra makes the !! throw, and a value of another type fails the
                    // cast. runCatching turns either failure into Grade.WORKER, for which the scan
                    // button stays disabled, instead of crashing.
                    val grade = runCatching {
                        // From API 33 (TIRAMISU) the typed getSerializableExtra overload is used.
                        // Older versions only have the untyped one, so its result is cast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            (intent.getSerializableExtra(INTENT_EXTRA_GRADE, Grade::class.java)!!)
                        } else {
                            (intent.getSerializableExtra(INTENT_EXTRA_GRADE)!! as Grade)
                        }
                    }.getOrDefault(Grade.WORKER)

                    QRBody(grade)
                }
            }
        }

        // Back first closes the QR dialog if it is open, stopping its clock as the dialog's own
        // cancel does; only a second press returns to MainActivity, and finish() keeps this screen
        // off the back stack.
        onBackPressedDispatcher.addCallback {
            if (qrDialogVisibility.value) {
                qrDialogVisibility.value = false
                QrViewModel.setClock(false)
            } else {
                startActivity(Intent(applicationContext, MainActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Draws the screen as layers in one Box, where later children paint over earlier ones. The
     * background column comes first (orange header with the pattern image, then a weighted spacer
     * that pushes the version label down). The QRContent column sits over it, and the dialog goes
     * on top when qrDialogVisibility is true. grade is passed unchanged to QRContent.
     */
    @Composable
    fun QRBody(grade: Grade = Grade.WORKER) {
        HanwhaTheme {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    ImageBitmap.imageResource(R.drawable.hanwha_logo),
                    null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(65.dp)
                        .background(Color.White)
                )

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor),
                    contentAlignment = Alignment.TopCenter
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // fillMaxHeight(0.45f) takes 45% of the height the column offers; with 900
                        // px available, the orange band is 405 px tall and the pattern image fills
                        // it.
                        Box(
                            modifier = Modifier
                                .background(color = mainOrange)
                                .fillMaxHeight(0.45f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Image(ImageBitmap.imageResource(R.drawable.bg_logo), null, Modifier.fillMaxSize())
                        }

                        // Weight 1f gives the spacer all the height left after the header and the
                        // label, which pins the version text to the bottom edge.
                        Spacer(
                            Modifier
                                .weight(1f)
                                .background(backgroundColor)
                        )

                        // Label to tell version
                        Text("ver ${appVersion}", fontSize = 11.sp)
                    }

                    // Placed after the background column in the Box, so it is drawn on top of the
                    // orange header. The 12 dp side padding insets the white card from the screen
                    // edges.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 0.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        QRContent(grade)
                    }


                    // Reading the state here makes QRBody recompose whenever the dialog opens or
                    // closes.
                    if (qrDialogVisibility.value) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            QrDialog(
                                onCancel = {
                                    qrDialogVisibility.value = false
                                    QrViewModel.setClock(false)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Emits two columns into the caller's column: a title block, then a white card holding the
     * show-QR button and the action row. grade only decides whether the scan button is enabled.
     */
    @Composable
    private fun QRContent(grade: Grade = Grade.WORKER) {
        // 0.3f takes 30% of the height offered by the parent column (300 px of 1000, for example)
        // and centres the title in that band over the orange header.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.3f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("My Safety", color = Color.White, fontSize = 45.sp, fontWeight = FontWeight.Bold)
            Text("[공장 내 안전도움 서비스]", color = Color.White, fontSize = 15.sp)
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color.White)
                .padding(15.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Opening the dialog sets the visibility state and turns the clock on at the same
            // time, matching the two places that turn both off.
            TextButton(
                onClick = {
                    qrDialogVisibility.value = true
                    QrViewModel.setClock(true)
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    "QR 코드 보기",
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(20.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Enabled only for Grade.DIRECTOR, so every other grade, including the WORKER
                // fallback from onCreate, cannot tap it. When tapped, it opens AdminActivity only
                // if QrViewModel.isQRReady is true; otherwise an AlertDialog tells the user to
                // generate a QR code first.
                TextButton(
                    onClick = {
                        if (QrViewModel.isQRReady) {
                            startActivity(Intent(this@QRActivity, AdminActivity::class.java))
                        } else {
                            AlertDialog.Builder(this@QRActivity).apply {
                                setTitle("오류")
                                setMessage("QR 정보가 없습니다.\n먼저 QR코드를 생성한 후 재시도하세요.")
                                // The neutral button only dismisses the alert, and the user stays
                                // on this screen.
                                setNeutralButton("닫기") { di, _ -> di.dismiss() }
                            }.create().show()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = grade == Grade.DIRECTOR
                ) {
                    Text("QR 코드\n스캔")
                }

                TextButton(
                    onClick = {
                        if (!QrViewModel.isQRReady) {
                            startActivity(Intent(this@QRActivity, AdminActivity::class.java))
                        } else {
                            AlertDialog.Builder(this@QRActivity).apply {
                                setTitle("오류")
                                setMessage("QR 정보가 없습니다.\n먼저 QR코드를 생성한 후 재시도하세요.")
                                setNeutralButton("닫기") { di, _ -> di.dismiss() }
                            }.create().show()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = false
                ) {
                    Text("도착 및 위치 확인")
                }
            }
        }
    }
}
