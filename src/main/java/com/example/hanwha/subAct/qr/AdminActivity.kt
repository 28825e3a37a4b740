/*
 * Shows a screen, protected by FLAG_SECURE, that reads a work permit number by QR scan and lists
 * the members held in the shared QrViewModel.work value. Every scan goes through scanLauncher to
 * ScannerActivity, and the result callback writes the returned string into workId of the current
 * work value. The list draws one row per member, then blank rows, and a row's remove button
 * replaces QrViewModel.work.value with the result of remove. scanLauncher is registered in
 * onCreate, before any button in the composed UI can call startScan.
 */
package com.example.hanwha.subAct.qr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hanwha.subAct.qr.theme.HanwhaTheme
import com.example.hanwha.subAct.qr.theme.backgroundColor
import com.example.hanwha.subAct.qr.theme.mainOrange
import com.example.hanwha.subAct.qr.viewModel.Member
import com.example.hanwha.subAct.qr.viewModel.QrViewModel
import com.example.hanwha.subAct.qr.viewModel.Work

class AdminActivity : ComponentActivity() {
    private lateinit var scanLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContent {
            HanwhaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = backgroundColor,
                ) {
                    // The work value is read here and passed down, while the blank-row count
                    // inside AdminBody reads QrViewModel.work.value directly.
                    AdminBody(work = QrViewModel.work.value)
                }
            }
        }

        // registerForActivityResult has to run before the activity is started, so it sits in
        // onCreate; the lateinit field is then set before any click can reach startScan.
        scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            if(it.resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK result with a non-null "qrResult" extra changes anything; a
                // cancelled scan or a missing extra leaves work as it was.
                val result = it.data?.getStringExtra("qrResult")
                // apply sets workId on the current work object itself and returns that same
                // object, which is then assigned back to the state.
                result?.let { id->
                    QrViewModel.work.value = QrViewModel.work.value.apply {
                        workId = id
                    }
                }
            }
        }
    }

    @Composable
    fun AdminBody(
        work : Work = Work("")
    ){
        Column(
            modifier = Modifier
                .background(Color.White)
                .fillMaxSize()
                .padding(10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This button's scan result ends up in the permit number cell shown below it.
            ElevatedButton(
                onClick  = { startScan(this@AdminActivity) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20),
                colors = ButtonDefaults.elevatedButtonColors(
                    containerColor = mainOrange,
                    contentColor = Color.White
                ),
                content = AdminActivityContent.readPermitNumber
            )
            Row(
                modifier = Modifier.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Text(text = "작업허가번호", modifier = Modifier.border(1.dp, Color.LightGray))
                Text(text = work.workId, modifier = Modifier
                    .weight(1F)
                    .border(1.dp, Color.LightGray)
                )
            }

            Row(
                modifier = Modifier.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Text(text = "작업인원: 총 ", fontSize = 16.sp)
                // The count comes from work.size, the same collection the list below iterates.
                Text(text = "${work.size}명", modifier = Modifier.weight(1F), fontSize = 16.sp)
                ElevatedButton(
                    onClick  = {    },
                    shape = RoundedCornerShape(20),
                    colors = ButtonDefaults.elevatedButtonColors(
                        containerColor = mainOrange,
                        contentColor = Color.White
                    ),
                    content = AdminActivityContent.save
                )
            }

            // This button also calls startScan, so its result goes through the same callback and
            // is written into workId.
            ElevatedButton(
                onClick  = { startScan(this@AdminActivity) },
                shape = RoundedCornerShape(20),
                colors = ButtonDefaults.elevatedButtonColors(
                    containerColor = mainOrange,
                    contentColor = Color.White
                ),
                content = AdminActivityContent.registerWorker
            )

            // Example of the padding: with 3 members, 5 − 3 = 2 blank rows follow them; with 7
            // members, maxOf turns −2 into 0, so no blank rows are added.
            LazyColumn(
                modifier = Modifier.weight(1F)) {
                // Each member becomes its own lazy item, in the order forEach yields them.
                work.forEach{data->
                    item {
                        ListItem(data)
                    }
                }
                // Fill the list with empty rows up to five entries
                items(maxOf(5 - QrViewModel.work.value.size, 0)) {
                    ListItem(null)
                }
            }

            // Closing only finishes the activity; any scan or removal has already been written to
            // QrViewModel.work.
            ElevatedButton(
                onClick = { finish() },
                colors = ButtonDefaults.elevatedButtonColors(
                    containerColor = mainOrange,
                    contentColor = Color.White
                ),
                content = AdminActivityContent.close
            )
        }
    }

    /**
     * Opens ScannerActivity through the registered launcher, whose callback reads "qrResult".
     */
    private fun startScan(context: Context){
        scanLauncher.launch(
            Intent(context, ScannerActivity::class.java)
        )
    }


    /**
     * Both calls in this class pass an argument, a member or null, so the default Member is never
     * used here; null draws a row of three empty cells with no remove button.
     */
    @Composable
    fun ListItem(
        member : Member? = Member("0000","",Grade.WORKER) ,
    ){
        Row(
            verticalAlignment = Alignment.Top
        ) {
            // The weights 1, 2 and 3, plus 1 for the button, split the row width; for a null
            // member each cell shows an empty string.
            Text(text = member?.wid ?: "", modifier = Modifier
                .weight(1F)
                .border(1.dp, Color.LightGray))
            Text(text = member?.wname ?: "", modifier = Modifier
                .weight(2F)
                .border(1.dp, Color.LightGray))
            Text(text = member?.wphone ?: "", modifier = Modifier
                .weight(3F)
                .border(1.dp, Color.LightGray))
            // The remove button appears only for a real member. Pressing it removes that member
            // from the current work value and sets it again, so the list is drawn anew.
            member?.let { worker->
                TextButton(
                    onClick = { QrViewModel.work.value = QrViewModel.work.value.remove(worker) },
                    modifier = Modifier
                        .weight(1F)
                        .border(1.dp, Color.LightGray),
                    content = AdminActivityContent.cancel
                )
            }
        }
    }
}
