/*
 * Shows a full-screen back-camera preview with a square guide drawn over it. Every analysis frame
 * goes through an ML Kit scanner limited to QR codes, and the activity ends with the first decoded
 * value as its result. onCreate hosts CameraView inside the theme. CameraView waits for the camera
 * provider future, then binds the preview, capture and analysis use cases to the composition's
 * lifecycle owner. The analyzer and the scan listeners run on the main executor, and each frame is
 * closed only after its scan completes.
 */
package com.example.hanwha.subAct.qr

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.example.hanwha.R
import com.example.hanwha.subAct.qr.theme.HanwhaTheme
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class ScannerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            HanwhaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    CameraView()
                }
            }
        }
    }

    /**
     * Centers the crop-square vector; aspectRatio(1F) comes before fillMaxSize, so the image stays
     * square and on a portrait screen spans the full width.
     */
    @Composable
    private fun CameraOverlay() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.baseline_crop_square_24),
                contentDescription = null,
                modifier = Modifier.aspectRatio(1F).fillMaxSize()
            )
        }
    }

    @Composable
    fun CameraView(){
        val owner = LocalLifecycleOwner.current
        val context = LocalContext.current
        // remember keeps one provider future across recompositions, so the listener below is
        // attached to that future rather than to a new one each time.
        val cameraFuture = remember {
            ProcessCameraProvider.getInstance(context)
        }
        // The factory returns the PreviewView at once, while binding waits until the provider
        // future completes.
        AndroidView(
            factory = { context ->
                val previewView = PreviewView(context)
                val executor = ContextCompat.getMainExecutor(context)
                cameraFuture.addListener({

                    // get() does not block here, because the listener only runs once the future
                    // has completed.
                    val cameraProvider = cameraFuture.get()
                    val preview = Preview.Builder()
                        .build()
                        .also {
                            // Routes preview frames onto the PreviewView's surface.
                            it.setSurfaceProvider(previewView.surfaceProvider)
                        }
                    val selector = CameraSelector.DEFAULT_BACK_CAMERA

                    val bcScannerOptions = BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                            Barcode.FORMAT_QR_CODE
                        )
                        .build()
                    // Because the options name only FORMAT_QR_CODE, other barcode types in the
                    // frame are not reported.
                    val bcScanner = BarcodeScanning.getClient(bcScannerOptions)
                    val imageCapture = ImageCapture.Builder().build()
                    val imageAnalyzer = ImageAnalysis.Builder().build().apply {
                        // Passing rotationDegrees lets ML Kit read the frame in its upright
                        // orientation.
                        setAnalyzer(executor) { imageProxy ->
                            imageProxy.image?.let { imageFile ->
                                val inputImage = InputImage.fromMediaImage(imageFile, imageProxy.imageInfo.rotationDegrees)
                                // process is asynchronous, so the frame cannot be closed in the
                                // analyzer itself; ImageAnalysis delivers no further frame until
                                // this proxy is closed.
                                bcScanner.process(inputImage)
                                    .addOnSuccessListener { barcodes ->
                                        if (barcodes.isNotEmpty()) {
                                            // If several QR codes are in view, the first one in
                                            // the list ML Kit returns is used.
                                            val qr = barcodes.firstOrNull()
                                            qr?.let {
                                                // rawValue can be null, in which case the "qrResult"
                                                // extra carries null.
                                                val qrData = it.rawValue
                                                // The scanned value goes back to the caller's launcher
                                                setResult(RESULT_OK, Intent().putExtra("qrResult", qrData))
                                                finish()
                                            }
                                        }
                                    }
                                    .addOnCompleteListener {
                                        // Closing in the complete listener releases the frame
                                        // after both success and failure, so analysis moves on to
                                        // the next frame.
                                        imageProxy.close()
                                    }
                            }
                        }
                    }
                    // Clears use cases bound earlier through this provider before binding the new
                    // set.
                    cameraProvider.unbindAll()
                    // Tying the use cases to the lifecycle owner makes the camera start and stop
                    // with the activity's lifecycle.
                    cameraProvider.bindToLifecycle(
                        owner,
                        selector,
                        preview,
                        imageCapture,
                        imageAnalyzer
                    )
                }, executor)
                return@AndroidView previewView
            },
            modifier = Modifier.fillMaxSize())
        // Emitted after the AndroidView so it draws above the preview when the parent stacks its
        // children.
        CameraOverlay()
    }

    /**
     * Draws the overlay over a full-screen black box instead of the camera feed.
     */
    @Composable
    private fun ScannerBodyPreview(){
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.Black))
        CameraOverlay()
    }
}
