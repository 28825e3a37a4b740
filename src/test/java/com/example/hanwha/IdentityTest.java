/*
 * Checks identity verification in WebviewActivity. The verification pages are fetched with Jsoup
 * and their HTML is handed to the activity's JavaScript bridge, as the WebView would do. A known
 * phone number leads to MainActivity with the user's data saved. An unknown number and a ten-digit
 * number each bring up an error dialog, outside URLs are not loaded, and an empty phone ends
 * verification back at SplashActivity.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.example.hanwha.subAct.WebviewActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.FormElement;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    private static final String PAGE = "https://comm.server.example/kcb_mod_service/kcb_mobile.aspx";
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void servers() throws Exception {
        // Each test starts the servers at version 1.05 first.
        ServerProcess.start("1.05");
    }

    /** Fills the identity form, then hands each page the WebView would load to the page's bridge. */
    private WebviewActivity verify(String name, String phone) throws Exception {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.userweb);
        // The bridge is the object the activity registered under the JavaScript name openPop.
        WebviewActivity.AndroidBridge bridge = (WebviewActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("openPop");
        Document form = Jsoup.connect(PAGE).data("h_Sys_Cd", "SLS").post();
        Document first = Jsoup.connect(PAGE).data("name", name).data("phone", phone).post();
        // The first response holds a form, and submitting it gives the final page.
        Document second = ((FormElement) first.selectFirst("form")).submit().post();
        // Pages go to the bridge in the order they were fetched: the start form, the reply to the
        // name and phone, then the submitted result.
        for (Document page : new Document[] {form, first, second}) {
            bridge.post(page.selectFirst("html").html());
        }
        return activity;
    }

    @Test
    public void verifiedPhoneIsRegisteredAndOpensMain() throws Exception {
        verify("홍길동", "010 1234 5678");
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in next[0] for the assertion
        // below.
        ServerProcess.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("W0001", Util.getString(app, "userid"));
        assertEquals("2026-01-01", Util.getString(app, "sDate"));
        assertEquals("2026-12-31", Util.getString(app, "eDate"));
        // The phone is stored as typed, with its spaces kept.
        assertEquals("010 1234 5678", Util.getString(app, "r_tel_num"));
    }

    @Test
    public void unknownPhoneAndFailedVerificationAreRefused() throws Exception {
        verify("홍길동", "01099998888");
        ServerProcess.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("사용자 데이터가 올바르지 않습니다"));
        // A refused user keeps an empty userid.
        assertEquals("", Util.getString(app, "userid"));

        WebviewActivity tenDigits = verify("홍길동", "011 123 4567");
        // Waits until the server output shows the number hyphenated 3-3-4: 011 123 4567 becomes
        // 011-123-4567.
        ServerProcess.awaitOutput("/access/workerinfo", "tel=011-123-4567");
        // Waits for a new dialog, not the one left over from the unknown number.
        ServerProcess.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("사용자 데이터가 올바르지 않습니다"));

        WebView web = tenDigits.findViewById(R.id.userweb);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL outside the verification page is not loaded into the WebView, while the page
        // itself is.
        client.shouldOverrideUrlLoading(web, "https://www.example.com/");
        assertNotEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, PAGE);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        WebviewActivity failed = verify("홍길동", "");
        ServerProcess.waitFor(failed::isFinishing);
        // An empty phone fails verification: the activity finishes, splash is started again and a
        // failure toast is shown.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("본인인증에 실패"));
    }
}
