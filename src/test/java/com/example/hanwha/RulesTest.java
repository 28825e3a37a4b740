/*
 * Checks rules that need no screen. AES256 must read back a line longer than one block, and
 * tranPoint must turn Web Mercator metres into latitude and longitude. Member equality must go by
 * name and phone, and Work's JSON must list members by wId with a work type taken from the grade.
 * NetworkState must classify Wi-Fi, mobile, disconnected and missing networks.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.core.app.ApplicationProvider;

import com.example.hanwha.Data.AES256;
import com.example.hanwha.backgroud_logging.NetworkState;
import com.example.hanwha.subAct.qr.Grade;
import com.example.hanwha.subAct.qr.viewModel.Member;
import com.example.hanwha.subAct.qr.viewModel.Work;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void aesDecryptReadsBackALineLongerThanOneBlock() throws Exception {
        // 23 characters, longer than one 16-byte AES block, so the round trip spans more than one
        // block and its padding.
        String line = "W0001,36.99,126.35,12,3";
        assertEquals(line, AES256.decrypt(AES256.encrypt(line)));
    }

    @Test
    public void webMercatorTurnsIntoLatitudeAndLongitude() {
        // tranPoint takes x and y in metres; the origin maps to latitude 0 and longitude 0.
        LatLng origin = mapActivity.tranPoint(0.0, 0.0);
        assertEquals(0, origin.latitude, 1e-9);
        assertEquals(0, origin.longitude, 1e-9);
        // 20037508.34 m is half the Earth's circumference in this projection, so half of it maps
        // to 90 degrees of longitude.
        assertEquals(90, mapActivity.tranPoint(20037508.34 / 2, 0.0).longitude, 1e-9);
        // y comes from the forward formula ln(tan((90 + lat)·π/360))·20037508.34/π with lat 37, so
        // tranPoint must invert it to 37 within 1e-6.
        double y = Math.log(Math.tan((90 + 37) * Math.PI / 360)) * 20037508.34 / Math.PI;
        assertEquals(37, mapActivity.tranPoint(0.0, y).latitude, 1e-6);
    }

    private static Member member(String wid, String name, String phone, Grade grade) {
        Member member = new Member(wid, name, grade);
        member.setWphone(phone);
        return member;
    }

    @Test
    public void membersAreTheSameByNameAndPhoneAndWorkListsThemByWid() throws Exception {
        Member kim = member("W2", "김철수", "010-1111-1111", Grade.WORKER);
        // A different wid and grade with the same name and phone still compares equal; a different
        // phone does not.
        assertEquals(kim, member("W9", "김철수", "010-1111-1111", Grade.DIRECTOR));
        assertNotEquals(kim, member("W2", "김철수", "010-9999-9999", Grade.WORKER));

        // Members are added as W2 and then W1, yet the JSON lists W1 first, so the members are
        // ordered by wId.
        Work work = new Work("P-1").addAll(kim, member("W1", "이영희", "010-2222-2222", Grade.DIRECTOR));
        JSONObject json = work.toJSON();
        assertEquals(2, json.getInt("totalinfo"));
        JSONArray members = json.getJSONArray("members");
        assertEquals("W1", members.getJSONObject(0).getString("wId"));
        // DIRECTOR gives the work type "작업 관리자" and WORKER gives "작업자".
        assertEquals("작업 관리자", members.getJSONObject(0).getString("workType"));
        assertEquals("W2", members.getJSONObject(1).getString("wId"));
        assertEquals("작업자", members.getJSONObject(1).getString("workType"));

        // remove goes by equality, so a member that shares only the name and phone removes kim.
        work.remove(member("W7", "김철수", "010-1111-1111", Grade.DIRECTOR));
        assertEquals(1, work.getSize());
        assertFalse(work.toString().contains("김철수"));
    }

    @Test
    public void connectivityIsWifiMobileOrNone() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available true and state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkState.TYPE_WIFI, NetworkState.getConnectivityStatus(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkState.TYPE_MOBILE, NetworkState.getConnectivityStatus(context));
        // A disconnected Wi-Fi network counts as not connected, the same as no network at all.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(NetworkState.TYPE_NOT_CONNECTED, NetworkState.getConnectivityStatus(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(NetworkState.TYPE_NOT_CONNECTED, NetworkState.getConnectivityStatus(context));
    }
}
