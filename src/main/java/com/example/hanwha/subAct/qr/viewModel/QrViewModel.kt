/*
 * Singleton that holds Compose state for the QR screen: a name, the current work, and a clock
 * string that setClock refreshes once per second on a Default-dispatcher coroutine.
 */
package com.example.hanwha.subAct.qr.viewModel

import android.text.format.DateFormat
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object QrViewModel {
    private var timer: Job? = null
    var isQRReady = false
    val name = mutableStateOf("홍길동")
    val now : MutableState<CharSequence> = mutableStateOf(DateFormat.format("yyyy년 M월 d일 A h시 m분 s초", Date(System.currentTimeMillis())))
    /**
     * neverEqualPolicy makes reassigning the same Work after changing it in place still notify
     * readers, since Work equality compares only workId.
     */
    val work = mutableStateOf(Work(""), neverEqualPolicy())
    fun setClock(value: Boolean) {
        if (value) {
            // Cancels any earlier ticker first, so repeated calls never run two loops.
            timer?.cancel()
            timer = CoroutineScope(Dispatchers.Default).launch {
                while(true) {
                    now.value =
                        DateFormat.format("yyyy년 M월 d일 A h시 m분 s초", Date(System.currentTimeMillis()))
                    delay(1000)
                }
            }
        } else {
            timer?.cancel()
        }
    }
}
