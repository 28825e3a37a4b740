/*
 * Holds ready-made button contents for the QR screens, each a composable lambda whose RowScope
 * receiver matches the content slot of a Material 3 Button. Three objects group these lambdas by
 * the screen or dialog that uses them, so callers refer to them as, for example,
 * AdminActivityContent.save. Each lambda is built once, when its object is first used, and the
 * same instance is reused after that. Label-only entries just show text, while the others add a
 * drawable from R so that it sits beside or above the label.
 */
package com.example.hanwha.subAct.qr

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hanwha.R

/**
 * Each entry here either shows only a label or puts the label between a 24 dp spacer and a 24 dp
 * icon.
 */
object AdminActivityContent {
    /**
     * The inner Row supplies the RowScope that Modifier.weight(1f) needs, so the label takes
     * whatever width the spacer and icon leave. Because the spacer and icon are both 24 dp, the
     * label is centred with equal space on each side.
     */
    internal val readPermitNumber: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = {
                Spacer(modifier = Modifier.width(24.dp))
                Text(modifier = Modifier.weight(1f), text = "작업허가번호 읽어오기", textAlign = TextAlign.Center)
                Image(imageVector = ImageVector.vectorResource(id = R.drawable.baseline_search_24_white), contentDescription = null, modifier = Modifier.size(24.dp))
            }
        )
    }
    /**
     * The label-only entries keep no layout of their own, so the button's own RowScope arranges
     * the text.
     */
    internal val save: @Composable RowScope.() -> Unit = {
        Text("저장")
    }
    /**
     * The layout matches readPermitNumber: a spacer as wide as the icon keeps the label centred.
     */
    internal val registerWorker: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = {
                Spacer(modifier = Modifier.width(24.dp))
                Text(modifier = Modifier.weight(1f), text = "작업자 등록", textAlign = TextAlign.Center)
                Image(imageVector = ImageVector.vectorResource(id = R.drawable.baseline_add_24), contentDescription = null, modifier = Modifier.size(24.dp))
            }
        )
    }
    /**
     * Shows a plain label, like save.
     */
    internal val close: @Composable RowScope.() -> Unit = {
        Text("닫기")
    }
    internal val cancel: @Composable RowScope.() -> Unit = {
        Text("취소")
    }
}

/**
 * Its tiles stack an icon above a label in a Column instead of placing them side by side.
 */
object QRActivityContent {
    /**
     * The modifier order matters here: size(64.dp) fixes the box, background fills all 64 dp with
     * grey, and padding(5.dp) then insets the icon. This leaves a 54 dp icon (64 − 2 × 5) inside a
     * grey border.
     */
    internal val myQr: @Composable RowScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = {
                Image(imageVector = ImageVector.vectorResource(id = R.drawable.baseline_qr_code_24_black), contentDescription = null, modifier = Modifier
                    .size(64.dp)
                    .background(color = Color.LightGray)
                    .padding(5.dp))
                Text("My QR 생성/조회", fontSize = 24.sp, color = Color.Gray)
            }
        )
    }
    /**
     * Same tile layout as myQr, with a smaller label font.
     */
    internal val registerDirector: @Composable RowScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = {
                Image(imageVector = ImageVector.vectorResource(id = R.drawable.baseline_person_add_alt_1_24), contentDescription = null, modifier = Modifier
                    .size(64.dp)
                    .background(color = Color.LightGray)
                    .padding(5.dp))
                Text("작업 관리자 등록", fontSize = 16.sp, color = Color.Gray)
            }
        )
    }
    /**
     * This is a separate value from AdminActivityContent.registerWorker, and only the object name
     * tells the two apart. It uses the same 64 dp tile and 16 sp label as registerDirector.
     */
    internal val registerWorker: @Composable RowScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = {
                Image(imageVector = ImageVector.vectorResource(id = R.drawable.baseline_person_24), contentDescription = null, modifier = Modifier
                    .size(64.dp)
                    .background(color = Color.LightGray)
                    .padding(5.dp))
                Text("작업자 등록", fontSize = 16.sp, color = Color.Gray)
            }
        )
    }
}

object QrDialogContent {
    /**
     * Like the label-only entries in AdminActivityContent, this relies on the calling button's
     * RowScope for layout.
     */
    internal val confirm: @Composable RowScope.() -> Unit = {
        Text("확인")
    }
}
