/*
 * Exercises the QR screens. The first test opens QRActivity as a director, shows the QR dialog and
 * reads the code back from the drawn pixels with ZXing, then checks scanning. The second fills the
 * shared QrViewModel with a Work of three members. AdminActivity then receives a permit number
 * from a scan result, lists the members, removes one and closes. The third writes a QR code to a
 * PNG and points a system property at it, and ScannerActivity must return the decoded text as its
 * result. QrViewModel.INSTANCE is a single shared object, so each test first sets the state it
 * depends on.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.example.hanwha.subAct.qr.AdminActivity;
import com.example.hanwha.subAct.qr.Grade;
import com.example.hanwha.subAct.qr.QRActivity;
import com.example.hanwha.subAct.qr.ScannerActivity;
import com.example.hanwha.subAct.qr.viewModel.Member;
import com.example.hanwha.subAct.qr.viewModel.Work;
import com.example.hanwha.subAct.qr.viewModel.QrViewModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QrScreensTest {

    /** Draws the screen and reads the QR code on it as a scanner would. */
    private static String shownQr(Activity activity) throws Exception {
        // The decor view must already be laid out for its width and height to be non-zero; setup()
        // has done that.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(screen.getWidth(), screen.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white; decode throws when no QR code
        // is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrScreenShowsTheQrDialogThenLetsTheDirectorScan() throws Exception {
        // The ready flag is reset because the singleton may keep it from an earlier test.
        QrViewModel.INSTANCE.setQRReady(false);
        // With Grade.DIRECTOR the scan button is enabled; an activity built without the extra has
        // it disabled.
        Intent intent = new Intent().putExtra(QRActivity.INTENT_EXTRA_GRADE, Grade.DIRECTOR);
        QRActivity activity = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
        assertTrue(ComposeNodes.enabled(activity, "QR 코드\n스캔"));
        assertFalse(ComposeNodes.enabled(Robolectric.buildActivity(QRActivity.class).setup().get(), "QR 코드\n스캔"));

        // Scanning before any QR has been shown gives the error alert and starts no activity.
        ComposeNodes.click(activity, "QR 코드\n스캔", 0);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().startsWith("QR 정보가 없습니다"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Showing the QR dialog puts the name on screen and in the encoded JSON, and sets QRReady.
        ComposeNodes.click(activity, "QR 코드 보기", 0);
        List<String> texts = ComposeNodes.texts(activity);
        assertTrue(texts.contains("홍길동"));
        String qr = shownQr(activity);
        assertTrue(qr, qr.contains("\"wname\":\"홍길동\"") && qr.contains("\"workType\":\"작업자\""));
        // One text must be a date and time: four-digit year, month, day, some text, then hours,
        // minutes and seconds.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t != null && t.matches("\\d{4}년 \\d+월 \\d+일 .+ \\d+시 \\d+분 \\d+초")));
        assertTrue(QrViewModel.INSTANCE.isQRReady());
        // The confirm button closes the dialog, so the name leaves the tree.
        ComposeNodes.click(activity, "확인", 0);
        assertFalse(ComposeNodes.texts(activity).contains("홍길동"));

        ComposeNodes.click(activity, "QR 코드 보기", 0);
        // Back also closes the reopened dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(ComposeNodes.texts(activity).contains("홍길동"));
        QrViewModel.INSTANCE.getNow().setValue("멈춤");
        // After 1.5 seconds of real time the value set just before must still be there, so nothing
        // overwrites it once the dialog is closed.
        Thread.sleep(1500);
        assertEquals("멈춤", QrViewModel.INSTANCE.getNow().getValue());

        // Now that a QR has been shown, scanning opens AdminActivity.
        ComposeNodes.click(activity, "QR 코드\n스캔", 0);
        assertEquals(AdminActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a member with Grade.WORKER and a phone number.
     */
    private static Member member(String wid, String name, String phone) {
        Member member = new Member(wid, name, Grade.WORKER);
        member.setWphone(phone);
        return member;
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void adminReadsThePermitNumberListsMembersAndRemovesOne() {
        // The permit number starts empty and is filled later by the scan result.
        QrViewModel.INSTANCE.getWork().setValue(new Work("").addAll(member("W1", "김철수", "010-1111-1111"),
                member("W2", "이영희", "010-2222-2222"), member("W3", "박민수", "010-3333-3333")));
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();

        ComposeNodes.click(activity, "작업허가번호 읽어오기", 0);
        // Takes the request for the scanner and answers it with RESULT_OK and a qrResult extra, as
        // ScannerActivity does.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrResult", "P-2026-001"));
        List<String> texts = ComposeNodes.texts(activity);
        assertTrue(texts.toString(), texts.contains("P-2026-001"));
        assertTrue(texts.containsAll(List.of("김철수", "010-2222-2222", "W3", "3명")));
        assertEquals(6, Collections.frequency(texts, ""));   // two blank rows of three cells

        // The first cancel button removes the first listed member.
        ComposeNodes.click(activity, "취소", 0);
        texts = ComposeNodes.texts(activity);
        assertFalse(texts.contains("김철수"));
        assertTrue(texts.containsAll(List.of("이영희", "박민수", "2명")));
        // The table keeps five rows: with two members left, three blank rows of three cells give 9
        // empty texts.
        assertEquals(9, Collections.frequency(texts, ""));
        // The removal also changes the Work held in the shared view model.
        assertEquals(2, QrViewModel.INSTANCE.getWork().getValue().getSize());

        ComposeNodes.click(activity, "닫기", 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannerHandsBackTheFirstQrCodeItSees() throws Exception {
        // Encodes a 240 by 240 matrix; the loop paints set modules black and all others white.
        BitMatrix matrix = new QRCodeWriter().encode("P-2026-001", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        File png = File.createTempFile("permit", ".png");
        ImageIO.write(image, "png", png);
        // The scanner reads its camera image from the file named by this property; the finally
        // block clears the property and deletes the file.
        System.setProperty("camera.standin.image", png.getPath());
        try {
            ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, new Intent()).setup().get();
            // Runs up to 20 rounds of 300 ms of looper time, at most 6 simulated seconds, and
            // stops early once the scanner is finishing.
            for (int i = 0; i < 20 && !activity.isFinishing(); i++) ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("P-2026-001", shadowOf(activity).getResultIntent().getStringExtra("qrResult"));
        } finally {
            System.clearProperty("camera.standin.image");
            png.delete();
        }
    }
}
