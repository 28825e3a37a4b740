/*
 * Sends form-encoded POSTs over one OkHttp client and turns the answers into stored values, screen
 * updates and dialogs. Worker registration and access logging share serverCallback, and the notice
 * list and notice detail share NoticeCallback. Each distress signal gets its own callback. OkHttp
 * runs callbacks on a worker thread, so every screen update and dialog is posted to the main
 * looper. Callbacks reach screens through static activity fields on noticeActivity,
 * reportActivity, WebviewActivity and MainActivity, so those fields must be set before a request
 * or its answer arrives.
 */
package com.example.hanwha.Data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.hanwha.MainActivity;
import com.example.hanwha.R;
import com.example.hanwha.Util;
import com.example.hanwha.backgroud_logging.NetworkState;
import com.example.hanwha.noticeActivity;
import com.example.hanwha.reportActivity;
import com.example.hanwha.subAct.WebviewActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form POSTs through one OkHttp client and reports results through shared callbacks.
 * The callbacks tell the answers apart by their request's URL, so a later call on this instance
 * does not change how an earlier call's answer is handled.
 */
public class HttpPostData {
    private final String TAG = "HttpPostData";
    private final String SignUrl = "https://server.example:24002";                //서버 주소
    /**
     * serverCallback compares this string for equality with the request URL, so it must stay
     * identical to what HttpUrl.toString produces for it.
     */
    private final String UserUrl = SignUrl + "/access/workerinfo";                //유저정보
    private Context mContext;
    private OkHttpClient client;
    /**
     * Set by getnotice. NoticeCallback reads it when the answer arrives, not when the request was
     * sent, to name the storage key "nId" plus page.
     */
    public int page1 = 0;

    private final int Get_user = 0;               //유저정보 등록 resultType
    private final int Send_user = 1;              //출입자 등록 resultType
    private final int Noti_init = 2;              //공지사항 목록 resultType
    private final int Noti_select = 3;            //공지사항 선택 resultType
    private int httpType = Noti_init;
    /**
     * These are static, so every instance shares the worker id and dates from the last worker-info
     * answer. serverCallback writes them on an OkHttp worker thread.
     */
    public static String userid, sDate, eDate;
    /**
     * Holds the number as passed to getuserid, before non-digits are stripped.
     */
    public String PhonNum;


    //생성자
    public HttpPostData(Context context) {
        // mContext is used later for stored values and network checks. Callbacks that run after
        // the request also read it.
        if (mContext == null) {
            mContext = context;
        }

        // Only connecting is limited to one second. Read and write timeouts stay at OkHttp's
        // defaults.
        if (client == null) {        //연결 타임아웃 설정 1초
            client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .build();
        }
    }

    //유저정보 등록
    public void getuserid(Context context, String R_tel_num) {

        PhonNum =R_tel_num;


        httpType = Get_user;
        Log.d(TAG, "PhonNum : " + PhonNum);
        // Non-digits are stripped before formatting. Ten or eleven digits are split 3-3-4 or 3-4-4;
        // any other count is sent as the bare digits. For example, "010 0000 0000" becomes
        // "01000000000" and then "010-0000-0000".
        String RealPN = R_tel_num.replaceAll("[^0-9]", "");
        //010-0000-0000의 형태로 만들기
        String worker_tel = RealPN.replaceFirst("^(\\d{3})(\\d{3,4})(\\d{4})$", "$1-$2-$3");
        //fcm토큰 가져오기
        String FcmToken = Util.getString(context, "FCMtoken");

        RequestBody RBTel = new FormBody.Builder()
                .add("tel", worker_tel)
                .add("fcm", FcmToken)
                .build();
        Request RequestTel = new Request.Builder()
                .url(UserUrl)
                .post(RBTel)
                .build();
        // The response goes to serverCallback, which acts only on the answer to this URL.
        client.newCall(RequestTel).enqueue(serverCallback);
    }

    //출입자 등록
    public void sendDate(String sOut, String UserID) {
        httpType = Send_user;
        long mNow;
        Date mDate;
        //현재 시간 가져오기
        mNow = System.currentTimeMillis();
        // "HH" is the 0–23 hour field, so 00:30 is formatted as "00:30:00". The default locale can
        // also change the digits used.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The Date holds the current instant and is formatted in the device's time zone.
        mDate = new Date();
        mDate.setTime(mNow);
        String Date_send = format.format(mDate);
        Log.d(TAG, "userid: " + UserID + ", dateString: " + Date_send);

        // Only sOut equal to "0" sends anything. For any other value the time is formatted and
        // logged, and no request is made.
        if (sOut.equals("0")) {
            RequestBody RBtext = new FormBody.Builder()
                    .add("workid", UserID)
                    .add("installDate", Date_send)
                    .build();
            Request Requesttext = new Request.Builder()
                    .url(SignUrl + "/access/unuseduser")
                    .post(RBtext)
                    .build();
            // serverCallback only logs this answer, because its URL is not UserUrl.
            client.newCall(Requesttext).enqueue(serverCallback);
        }
    }

    //공지 받아오기
    public void getnotice(String date, int index, int page) {
        httpType = Noti_init;
        // The page is saved before sending so that NoticeCallback can use it as the storage key.
        page1 = page;
        // TYPE_NOT_CONNECTED is the only status that skips the request. Every other status counts
        // as online.
        int checkNet = NetworkState.getConnectivityStatus(mContext);
        // Offline, no request is sent, and the network dialog is shown instead, as long as the
        // notice screen is not finishing.
        if (checkNet != NetworkState.TYPE_NOT_CONNECTED) {
            // Asks for entries starting at index, with endlist always sent as "10".
            // NoticeCallback's Noti_init case handles the answer.
            RequestBody RBNoti = new FormBody.Builder()
                    .add("date",date)
                    .add("startlist",String.valueOf(index))
                    .add("endlist","10")
                    .build();
            Request RequestNoti = new Request.Builder()
                    .url(SignUrl+"/app/search_notice")
                    .post(RBNoti)
                    .build();
            client.newCall(RequestNoti).enqueue(NoticeCallback);
        } else {
            // notiactivity is read here without a null check, so the notice screen must exist
            // before this is called offline.
            if (!noticeActivity.notiactivity.isFinishing()) {
                Netfail(noticeActivity.notiactivity);
            }
            // No answer comes, so the notice screen ends this page at once.
            new Handler(Looper.getMainLooper()).post(noticeActivity.notiactivity::getItem);
        }
    }

    //선택한 공지 받아오기
    public void selectnoti(String nid) {
        httpType = Noti_select;
        int checkNet = NetworkState.getConnectivityStatus(mContext);
        if (checkNet != NetworkState.TYPE_NOT_CONNECTED) {
            RequestBody RBnid = new FormBody.Builder()
                    .add("nid",nid)
                    .build();
            // This path is not the list path, so NoticeCallback handles the answer in its
            // Noti_select case.
            Request Requestnid = new Request.Builder()
                    .url(SignUrl+"/app/view_notice")
                    .post(RBnid)
                    .build();
            client.newCall(Requestnid).enqueue(NoticeCallback);
        } else if (!noticeActivity.notiactivity.isFinishing()) {
            Netfail(noticeActivity.notiactivity);
        }
    }

    //신고 및 긴급 도움 요청 전송
    public void send_signal(Activity activity, String type) {
        // The worker id comes from the value serverCallback stored under "userid", not from the
        // static field.
        int checkNet = NetworkState.getConnectivityStatus(mContext);
        if (checkNet != NetworkState.TYPE_NOT_CONNECTED) {
            String userid2 = Util.getString(mContext, "userid");
            String Phone = Util.getString(mContext, "r_tel_num");

            RequestBody RBSignal = new FormBody.Builder()
                    .add("workerid", userid2)
                    .add("type", type)
                    .add("lat", String.valueOf(Util.Lat))
                    .add("lon", String.valueOf(Util.Lon))
                    .add("phone", Phone)
                    .build();
            Request RequestSignal = new Request.Builder()
                    .url(SignUrl + "/app/sendsignal")
                    .post(RBSignal)
                    .build();
            // This callback belongs to this one send and captures type and activity, so it needs
            // no URL check to know which request answered.
            client.newCall(RequestSignal).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "ResponseBody signal Err: " + e.getMessage());
                    // BtnCheck is cleared on every outcome: on failure here, on success below, and
                    // in the offline branch.
                    Util.BtnCheck = false;
                    // Types "4" to "7" report on the static report screen, and "3" reports on the
                    // activity passed in. Any other type clears BtnCheck and shows no dialog.
                    if (type.equals("4") || type.equals("5") || type.equals("6") || type.equals("7")) {
                        if (!reportActivity.reportactivity.isFinishing()) {
                            Svfail(reportActivity.reportactivity);
                        }
                    }
                    if (type.equals("3")) {
                        if (!activity.isFinishing()) {
                            Svfail(activity);
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp calls onResponse for any HTTP status, so an error code is handed on to
                    // onFailure and ends in the failure dialog.
                    Log.d(TAG, "ResponseBody signal: " + response.body().string());
                    if (!response.isSuccessful()) {
                        // Passing through onFailure also clears BtnCheck and picks the dialog by
                        // type, so an HTTP error looks the same as a lost connection.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    Util.BtnCheck = false;
                    if (type.equals("4") || type.equals("5") || type.equals("6") || type.equals("7")) {
                        if (!reportActivity.reportactivity.isFinishing()) {
                            SucDialog(reportActivity.reportactivity, "신고가 전송되었습니다.");
                        }
                    }
                    if (type.equals("3")) {
                        if (!activity.isFinishing()) {
                            SucDialog(activity, "긴급 도움 요청이 전송되었습니다.");
                        }
                    }
                }
            });
        } else {
            Util.BtnCheck = false;
            if ((type.equals("4") || type.equals("5") || type.equals("6") || type.equals("7"))) {
                if (!reportActivity.reportactivity.isFinishing()) {
                    Netfail(reportActivity.reportactivity);
                }
            }
            if ((type.equals("3"))) {
                if (!activity.isFinishing()) {
                    Netfail(activity);
                    // Netfail only queues its dialog, so the SOS dialog is dismissed first and the
                    // network dialog appears afterwards.
                    if (MainActivity.sosdialog != null) {
                        MainActivity.sosdialog.dismiss();
                    }
                }
            }
        }
    }

    //콜백 - 서버관련
    private final okhttp3.Callback serverCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Only a failed worker-info request shows the failure dialog, on the web view screen.
            // A failed access log is only logged.
            Log.e("Tag", "getuserid Error Occurred" + e.getMessage());      //IOException 오류가 발생했습니다.
            if (call.request().url().toString().equals(UserUrl)) {
                if (!WebviewActivity.webviewActivity.isFinishing()) {
                    Svfail(WebviewActivity.webviewActivity);
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read into a string once, because an OkHttp response body can be consumed
            // only one time.
            String responseData = response.body().string();
            Log.d(TAG, "responseData : " + responseData);
            //유저정보 등록
            if (call.request().url().toString().equals(UserUrl)) {
                try {
                    // worker_id, sDate and eDate must all be present. getString throws
                    // JSONException for a missing key, and that sends message 0 instead of 1.
                    JSONObject obj = new JSONObject(responseData);
                    userid = obj.getString("worker_id");
                    sDate = obj.getString("sDate");
                    eDate = obj.getString("eDate");

                    // These stored values outlive the process. send_signal reads "userid" from
                    // here later.
                    Util.setString(mContext, "sDate",sDate);
                    Util.setString(mContext,"eDate",eDate);
                    Util.setString(mContext,"userid",userid);
                    Log.d(TAG, "worker_id : " + userid + ", sDate : " + sDate + ", eDate : " + eDate);

                    // The main-thread handler answers 1 with NextHandler(100) on the web view
                    // screen, and answers 0 with CloseHandler(100).
                    mHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
    };
    //콜백 - 공지사항
    private final okhttp3.Callback NoticeCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("Tag", "noti Error : " + e.getMessage());
            // Both list and detail failures show the server-failure dialog.
            if (!noticeActivity.notiactivity.isFinishing()) {
                Svfail(noticeActivity.notiactivity);
            }
            // A list request that failed still ends its page on the notice screen.
            if (call.request().url().encodedPath().equals("/app/search_notice")) {
                new Handler(Looper.getMainLooper()).post(noticeActivity.notiactivity::getItem);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once here, and both cases below work on this string.
            String responseData = response.body().string();
            Log.d(TAG, "responseData noti : " + responseData);

            // The case comes from the request path. The list path picks Noti_init, and any other
            // path, such as /app/view_notice, picks Noti_select.
            switch (call.request().url().encodedPath().equals("/app/search_notice") ? Noti_init : Noti_select) {
                //공지사항 목록 가져오기
                case Noti_init:
                    // An empty body skips parsing but still posts getItem below, so the screen
                    // keeps the arrays it already had.
                    if (!responseData.equals("")) {                     //내용 있을 때
                        // String.replace is literal, not a regex. Only the exact text "[{}]" is
                        // swapped for two single quotes, so {"list":[{}]} becomes {"list":''}.
                        String result = responseData.replace("[{}]", "\'\'");
                        Log.d(TAG, "responseData1 : " + result);

                        //JSON 파싱
                        try {
                            JSONArray nidarray = new JSONArray();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            Log.d(TAG, "listArr = "+jsonArray+"listArrlen = "+jsonArray.length());
                            int nidcheck = jsonArray.length();

                            // Fresh arrays sized to this answer replace the previous page's
                            // arrays, so index i in every array refers to the same notice.
                            noticeActivity.cntinfo = new String[nidcheck];
                            noticeActivity.titleinfo = new String[nidcheck];
                            noticeActivity.continfo = new String[nidcheck];
                            noticeActivity.nameinfo = new String[nidcheck];
                            noticeActivity.dateinfo = new String[nidcheck];
                            noticeActivity.endinfo = new String[nidcheck];
                            noticeActivity.ntypeinfo = new String[nidcheck];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tempObj = (JSONObject) jsonArray.get(i);

                                //공지사항  데이터 담기
                                noticeActivity.cntinfo[i] = tempObj.get("nId").toString();                  //공지 번호
                                noticeActivity.titleinfo[i] = tempObj.get("nTitle").toString();
                                noticeActivity.continfo[i] = tempObj.get("nContent").toString();
                                noticeActivity.nameinfo[i] = tempObj.get("uName").toString();
                                noticeActivity.dateinfo[i] = tempObj.get("nRegis").toString();
                                noticeActivity.endinfo[i] = tempObj.get("end").toString();                  //공지기간 마감
                                noticeActivity.ntypeinfo[i] = tempObj.get("nType").toString();

                                //페이지에 보여지는 목록중에 체크된 항목이 존재하는지 비교하기 위해 공지번호를 array에 저장
                                JSONObject nidObject = new JSONObject();
                                // nidarray grows by one {"nId": ...} object per notice, in list
                                // order.
                                nidObject.put("nId", noticeActivity.cntinfo[i]);
                                nidarray.put(nidObject);
                                //각 페이지 정보 확인용 Sharedpreferences 생성
                                for (int k = 0; k <= page1*10; k++) {
                                    if (k == page1) {
                                        Util.setString(mContext, "nId"+k, nidarray.toString());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "json parsing error");
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "반환 데이터가 없습니다.");
                    }
                    // The notice screen takes the page in once its answer is here.
                    new Handler(Looper.getMainLooper()).post(noticeActivity.notiactivity::getItem);
                    break;

                //선택한 공지 내용 보여주기
                case Noti_select:
                    if (!responseData.equals("")) {
                        String result2 = responseData.replace("[{}]", "\'\'");
                        Log.d(TAG, "responseData2 : " + result2);

                        try {
                            JSONObject jsonObject2 = new JSONObject(result2);
                            JSONArray jsonArray2 = jsonObject2.getJSONArray("list");

                            // Each entry is posted separately, so an answer with several entries
                            // calls selectlist once per entry, in list order on the main looper.
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                JSONObject tempObj2 = (JSONObject) jsonArray2.get(j);

                                //공지 내용 데이터 담기
                                String nContent = tempObj2.get("nContent").toString();
                                String uName = tempObj2.get("uName").toString();
                                String nRegis = tempObj2.get("nRegis").toString();

                                // A zero delay still moves the call onto the main thread.
                                // selectlist is called on the class, so no screen instance is
                                // needed here.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        noticeActivity.selectlist(nRegis, uName, nContent);
                                        Log.d(TAG, "nContent : " + nContent + ", uName : " + uName + ", nRegis : " + nRegis);
                                    }
                                }, 0);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "json parsing error");
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "반환 데이터가 없습니다.");
                    }
                    break;
            }
        }
    };
    //콜백 핸들러
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    ((WebviewActivity) WebviewActivity.webviewActivity).CloseHandler(100);
                    break;
                case 1:
                    ((WebviewActivity) WebviewActivity.webviewActivity).NextHandler(100);
                    break;
            }
        }
    };
    //Dialogs
    //서버 통신 실패 dialog
    public void Svfail(Activity activity) {
        // Posting with no delay builds the dialog on the main thread, since callers include OkHttp
        // callbacks on worker threads. The button only closes the dialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder svfail_dialog = new AlertDialog.Builder(activity);
                svfail_dialog.setTitle("알림");
                svfail_dialog.setMessage("서버와 통신에 실패했습니다.");
                svfail_dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                svfail_dialog.show();
            }
        }, 0);
    }

    //인터넷 연결 대화상자
    public void Netfail(Activity activity) {
        // Follows the same pattern as Svfail, posted so that offline branches and callbacks can
        // both call it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder net_dialog = new AlertDialog.Builder(activity);
                net_dialog.setTitle("알림");
                net_dialog.setMessage("네트워크 연결이 되어있지 않습니다.");
                net_dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                net_dialog.show();
            }
        }, 0);
    }

    //신고 완료
    public void SucDialog(Activity activity, String msg) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Dialog redialog_suc = new Dialog(activity);
                redialog_suc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                redialog_suc.setContentView(R.layout.signal_redialog);
                WindowManager.LayoutParams params = redialog_suc.getWindow().getAttributes();
                params.width = Util.widthdialog;
                // Width is taken as is, and height is three quarters of Util.heightdialog in
                // integer division, so 1000 gives 750.
                params.height = Util.heightdialog * 3 / 4;
                // The changed size takes effect on the window once it is set back here.
                redialog_suc.getWindow().setAttributes(params);
                TextView text = redialog_suc.findViewById(R.id.signtv2);
                text.setText(msg);
                redialog_suc.show();
            }
        }, 0);
    }
}
