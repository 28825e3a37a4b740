package com.example.hanwha.backgroud_logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 현재 네트워크 연결 상태 확인
public class NetworkState {
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 3;

    /**
     * 1 for Wi-Fi, 2 for mobile (and any other connected network), 3 when nothing is connected.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
