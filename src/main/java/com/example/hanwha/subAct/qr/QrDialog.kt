/*
 * Shows a dialog body with the user's name, a QR code built from the stored userid and phone, and
 * the current time from QrViewModel. The QR content is the Member's JSON with its qrCode key
 * removed. It is encoded once, when the composable first enters composition, and encodeQr turns
 * ZXing's bit matrix into a black-and-white bitmap.
 */
package com.example.hanwha.subAct.qr

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hanwha.Util
import com.example.hanwha.subAct.qr.viewModel.Member
import com.example.hanwha.subAct.qr.viewModel.QrViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * This user's QR code (the stored userid and phone with QrViewModel.name), the name and the live
 * clock; the confirm button takes its content from QrDialogContent.
 */
@Composable
fun QrDialog(onCancel: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the bitmap across recompositions, so the ticking QrViewModel.now redraws the
    // time text without encoding the QR again.
    val qrImage = remember {
        val member = Member(Util.getString(context, "userid"), QrViewModel.name.value, Grade.WORKER)
        member.wphone = Util.getString(context, "r_tel_num")
        // isQRReady is set only after encodeQr has returned a bitmap.
        encodeQr(member.toJSON().apply { remove("qrCode") }.toString()).also { QrViewModel.isQRReady = true }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(QrViewModel.name.value, fontSize = 20.sp)
        Image(qrImage, "QR", modifier = Modifier.size(240.dp))
        Text(QrViewModel.now.value.toString())
        TextButton(onClick = onCancel, content = QrDialogContent.confirm)
    }
}

private fun encodeQr(content: String): ImageBitmap {
    // The UTF-8 hint lets non-ASCII text in the JSON encode. 256 is only the requested size, so
    // the pixel array is sized from the matrix's own width and height.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 256, 256, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix[i % matrix.width, i / matrix.width]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888).asImageBitmap()
}
