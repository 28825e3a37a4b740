/*
 * Shows a paged list of notices and the detail of the one the user taps. Each page is requested
 * through HttpPostData.getnotice with offset OFFSET*page, and mLockListView stays true from the
 * request until getItem's second delayed task clears it, so scrolling cannot start a duplicate
 * request. getItem reads the static arrays titleinfo and ntypeinfo, appends one row per entry to
 * list and list2, then advances page. A tap maps the row position to a stored JSON page of notice
 * ids and calls selectnoti, and selectlist writes the date, writer and content into the static
 * detail views.
 */
package com.example.hanwha;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hanwha.Data.HttpPostData;
import com.example.hanwha.subAct.ListViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class noticeActivity extends AppCompatActivity implements AbsListView.OnScrollListener  {

    private final String TAG = "noticeActivity";
    /**
     * Holds the most recently created instance, set in onCreate.
     */
    public static noticeActivity notiactivity;

    private ListViewAdapter listViewAdapter;                                // 리스트뷰에 매칭할 어댑터
    private boolean lastItemVisibleFlag = false;  // 화면에 리스트의 마지막 아이템이 보여지는지 체크

    /**
     * Number of pages already appended; page 2 requests offset 20.
     */
    private int page = 0;

    private final int OFFSET = 10; // 데이터를 몇까지 가져올건지


    private boolean mLockListView = false;  // 데이터 불러올때 중복안되게 하기위한 변수

    public ListView listView;
    private ProgressBar progressBar;
    private ListViewAdapter adapter;

    /**
     * Row labels, "긴급" or "일반"; list2 holds the titles at the same positions, so both must grow
     * together.
     */
    public List<String> list;
    public List<String> list2;

    /**
     * Cleared when a received entry has no type, after which onScrollStateChanged never requests
     * another page.
     */
    private boolean StopScroll = true;

    public static String[] titleinfo;
    public static String[] cntinfo;
    public static String[] dateinfo;
    public static String[] continfo;
    public static String[] ntypeinfo;
    public static String[] nameinfo;
    public static String[] endinfo;

    public static TextView  Datetv1,Datetv2,writer;
    public static TextView Webtv1, Webtv2;

    private HttpPostData mHttpPostData;

    private int quotient;
    private double remainder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        notiactivity = this;
        titleinfo = null; //이전 화면에서 받아온 목록은 다시 쓰지 않는다
        if (mHttpPostData == null)
            mHttpPostData = new HttpPostData(getApplicationContext());

        // page is 0 here, so the first request asks for offset 0.
        mHttpPostData.getnotice("",OFFSET*page,page);

        ImageButton backBtn=findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
            finish();
        });

        ImageButton homeBtn=findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
            finish();
        });


        Datetv2=findViewById(R.id.datetv2);
        writer=findViewById(R.id.writer);

        Webtv1=findViewById(R.id.notitv1);
        Webtv2=findViewById(R.id.notitv2);

        listView = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressbar);


        list = new ArrayList<>();
        list2 = new ArrayList<>();

        adapter = new ListViewAdapter(this,list,list2);
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);
        listView.setOnScrollListener(this);

        mLockListView = true; //데이터 로딩중 중복되지 않도록, 응답이 오면 getItem()이 목록을 채운다

        listView.setOnItemClickListener((adapterView, view, position, l) ->  {
            // The "No." field shows the row's type label from list, not a number.
            Webtv1.setText(String.format("\n[공지 No.%s] %s",list.get(position),list2.get(position)));
            Webtv1.setTypeface(null, Typeface.BOLD);

            // 10개 단위 페이지별로 저장된 nId 목록에서 선택한 항목을 찾는다
            quotient = position/OFFSET;
            // Position 23 gives quotient 2 and remainder 3.0, so the id is element 3 of the array
            // stored under "nId2".
            remainder = position%OFFSET;
            String temp = Util.getString(getApplicationContext(),"nId"+quotient);

            if(!temp.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(temp);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_temp = jsonArray.getJSONObject(i);
                            // The int index is widened to double for the comparison, so only the
                            // element matching remainder triggers selectnoti.
                            if(i==remainder){
                                String nIdInfo = jsonObject_temp.get("nId").toString();
                                Log.d(TAG, "nIdInfo="+nIdInfo);
                                mHttpPostData.selectnoti(nIdInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Loading needs all four: scrolling stopped, the last row in view, no request pending, and
        // paging not stopped.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastItemVisibleFlag
                && !mLockListView
                && StopScroll) {

            progressBar.setVisibility(View.VISIBLE);
            mHttpPostData.getnotice("",OFFSET*page, page);
            Log.d("clickDate : , page",String.valueOf(page));
            mLockListView = true; //응답이 오면 getItem()이 목록을 채운다
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen, e.g. first 5 plus 6 visible reaching a total of 11.
        lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    /**
     * Both tasks run on the looper of the calling thread with the same 1000 ms delay, so they run
     * in posting order: rows are appended before page is advanced and the adapter refreshed.
     */
    public void getItem(){
        mLockListView = true; //데이터 로딩중 중복되지 않도록
        new Handler().postDelayed(() -> {

            if(titleinfo!=null) {
                // 응답 1초 후에 받아온 공지 목록을 리스트에 추가한다.
                Log.d(TAG,"titleinfo"+page+" : "+Arrays.toString(titleinfo));
                for(int i=0;i<titleinfo.length;i++) {

                    // An entry with a null or empty type adds no row and only stops further
                    // paging.
                    if (ntypeinfo[i] != null && !ntypeinfo[i].equals("")) {
                        if(ntypeinfo[i].equals("1")){
                            list.add("긴급");
                            list2.add(titleinfo[i]);
                            Log.e(TAG,"긴급"+ntypeinfo[i]);
                        } else {
                            list.add("일반");
                            list2.add(titleinfo[i]);
                        }
                    } else {
                        StopScroll = false;
                    }

                    listView.setAdapter(adapter); //리스트뷰 출력
                }
            }
        }, 1000);

        new Handler().postDelayed(() -> {
            //프로그래스바,page 처리

            page++;

            adapter.notifyDataSetChanged(); //리스트 데이터 전체 다시 불러옴

            progressBar.setVisibility(View.GONE); // 프로그래스 바 숨김

            mLockListView = false; // 중복 불러오기 재가동

            // True only from the second page on; with page 2 and 10 titles the selection moves to
            // position 10, the first newly appended row.
            if(page*OFFSET > OFFSET){
                listView.setSelection(page*OFFSET - titleinfo.length);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        page = 0;
    }

    // 선택한 공지의 작성일, 내용, 작성자를 표시한다
    public static void selectlist(String date,String writer1, String content){
        Log.d("","selectlist");
        String[] split = date.split("-");
        String[] split2 = date.split("T");
        Datetv2.setText(String.format("%s년 %s월 %s일  %s", split[0], split[1], split[2].substring(0, 2), split2[1].substring(0, 8)));
        Webtv2.setText(String.format("\n%s", content));
        writer.setText(writer1);

    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();
    }
}
