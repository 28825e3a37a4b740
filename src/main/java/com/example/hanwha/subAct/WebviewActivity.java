/*
 * Runs identity verification in a WebView. It POSTs form fields to the verification page and,
 * after every page load, injects script that hands the page's HTML to AndroidBridge.post, which
 * parses result inputs with Jsoup. On the second page carrying r_result_cd, "B000" sends the phone
 * number to HttpPostData.getuserid and stores it under "r_tel_num". Any other code returns to
 * SplashActivity with a toast. NextHandler and CloseHandler are delayed actions that open
 * MainActivity or show an error dialog.
 */
package com.example.hanwha.subAct;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hanwha.Data.HttpPostData;
import com.example.hanwha.MainActivity;
import com.example.hanwha.R;
import com.example.hanwha.SplashActivity;
import com.example.hanwha.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;

public class WebviewActivity extends AppCompatActivity {

    private final String TAG = "WebviewActivity";
    private WebView web;  //본인인증
    private final String url = "https://comm.server.example/kcb_mod_service/kcb_mobile.aspx";
    /**
     * Static reference to the latest instance, set in onCreate.
     */
    public static Activity webviewActivity;
    private HttpPostData mHttpPostData; /// 데이터 통해 아이디 얻기
    private int Count=0; // 결과 페이지 수신 횟수, 두 번째 수신에서만 처리

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webviewActivity = WebviewActivity.this;
        if(mHttpPostData == null){
            mHttpPostData = new HttpPostData(getApplicationContext());
        }
        web = findViewById(R.id.userweb);
        WebSettings webSet = web.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);

        /// post로 보내야한다.
        String postData=null;
        try {
            // After URL-encoding, the body is plain ASCII, so the default charset used by getBytes
            // below does not alter it.
            postData = "h_Sys_Cd=" + URLEncoder.encode("SLS", "UTF-8")
                    + "&h_Connect_Pw=" + URLEncoder.encode("YOUR_CONNECT_PASSWORD", "UTF-8")
                    + "&h_key_Val=" + URLEncoder.encode("SLS.Driver", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // postData stays null only if UTF-8 encoding failed, and then no page is loaded.
        if(postData!=null) {
            web.postUrl(url, postData.getBytes());
        }
        // Exposes AndroidBridge to page scripts as window.openPop, the name the onPageFinished
        // script calls.
        web.addJavascriptInterface(new AndroidBridge(), "openPop"); ///브릿지에서 값 받아오기
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, intermediate ones included, which is why the
                // bridge counts result pages.
                view.loadUrl("javascript:window.openPop.post(document.getElementsByTagName('html')[0].innerHTML);");
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 브릿지가 붙은 이 WebView에서는 본인인증 서버(https)의 페이지만 연다
                Uri page = Uri.parse(url);
                // Loads only https URLs whose host equals the verification URL's host; an http
                // link to that host or any other site is dropped. Returning true always keeps the
                // WebView from loading on its own, so allowed pages go through loadUrl.
                if ("https".equals(page.getScheme()) && Uri.parse(WebviewActivity.this.url).getHost().equals(page.getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }


    public class AndroidBridge {
        @JavascriptInterface
        public void post(final String html) {
            // Parsing and any navigation are queued through a Handler rather than run inside the
            // JavaScript call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"htmlresult"+html);
                    org.jsoup.nodes.Document doc = Jsoup.parse(html);
                    // first() returns null when no such input exists, so pages without a result
                    // field are ignored and not counted.
                    org.jsoup.nodes.Element result = doc.select("input[name=r_result_cd]").first();
                    org.jsoup.nodes.Element name = doc.select("input[name=r_name]").first();
                    org.jsoup.nodes.Element phone = doc.select("input[name=r_tel_no]").first();

                    if (result != null) {
                        // attr returns an empty string for a missing attribute, so resultText is
                        // never null.
                        String resultText = result.attr("value");
                        String nameText = null;
                        if(name!=null) {
                            nameText = name.attr("value");
                        }
                        String phoneText = null;
                        if(phone!=null) {
                            phoneText = phone.attr("value");
                        }
                        // Counts only pages with r_result_cd: the first is skipped, the second is
                        // handled, later ones are ignored.
                        Count++;
                        if(Count==2){
                            if(resultText.equals("B000")){
                                Log.d(TAG,"본인인증 성공"+resultText);
                                Log.d(TAG,"이름"+nameText);
                                Log.d(TAG,"핸드폰번호"+phoneText);
                                // phoneText is null if the page had no r_tel_no input, and is
                                // passed on and stored as is.
                                mHttpPostData.getuserid(getApplicationContext(),phoneText);
                                Util.setString(getApplicationContext(),"r_tel_num",phoneText);
                            }else{
                                Log.d(TAG,"본인인증 실패");
                                // A failed result closes this screen and starts SplashActivity
                                // again to retry.
                                finish();
                                Intent intent = new Intent(getApplicationContext(),SplashActivity.class);
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(),"본인인증에 실패하셨습니다 다시 시도해주세요.",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * After delay milliseconds, opens MainActivity and finishes this activity; runs on the Looper
     * of the calling thread.
     */
    public void NextHandler(long delay){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WebviewActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delay);
    }

    /**
     * After delay milliseconds, shows a non-cancelable error dialog whose only button finishes
     * this activity.
     */
    public void CloseHandler(long delay){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 다이얼로그를 생성한다
                AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this);

                // 다이얼로그 제목을 설정한다
                builder.setTitle("알림");

                // 다이얼로그 내용(메시지)을 설정한다
                builder.setMessage("사용자 데이터가 올바르지 않습니다. 다시 시도해주세요.")

                        // Cancel 이 가능한지
                        .setCancelable(false)

                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                // 다이얼로그를 생성한다
                builder.create();
                // 다이얼로그를 화면에 보여준다
                builder.show();
            }
        }, delay);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; only at its first page does it leave for
        // SplashActivity.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
            finish();
            startActivity(new Intent(getApplicationContext(),SplashActivity.class));
        }
    }
}
