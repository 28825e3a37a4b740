/*
 * Runs as a sticky foreground service that turns GPS fixes and step-detector events into shared
 * fields in Util, and from a main-looper Handler sends a report every ten seconds while those
 * fields say the device is inside the site. onCreate loads the site rectangle once. onStartCommand
 * registers the listeners and starts the report loop only on its first call, and onDestroy undoes
 * each of those registrations. Network sends run one at a time on a single background thread.
 */
package com.example.hanwha.backgroud_logging;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.hanwha.Data.MyFirebaseMessagingService;
import com.example.hanwha.Data.TCPClient;
import com.example.hanwha.R;
import com.example.hanwha.Util;
import com.example.hanwha.mapActivity;
import com.google.android.gms.maps.model.LatLng;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background location service started by MainActivity. It keeps Util's position, inside flag,
 * step count and report count, reports to the location server while the worker is inside the
 * site, asks for GPS through GPSCheckDialog and offers to leave through OutDialog.
 */
public class ScanGpsL extends Service implements LocationListener, SensorEventListener {
    private static final String TAG = "ScanGpsL";
    /**
     * A fixed id, so every start command updates the same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 2;
    // 위치 서버 보고 간격 (ms)
    private static final long REPORT_INTERVAL = 10000;

    private LocationManager locationManager;
    private SensorManager sensorManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so each TCPClient runs after the previous one ends and reports never overlap.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Opposite corners of the site rectangle, filled by readSite in onCreate before any fix can
     * arrive.
     */
    private LatLng siteMin, siteMax;
    /**
     * The service may be started many times, but the listeners and the report loop must be set up
     * only once.
     */
    private boolean tracking = false;

    // 사업장 내부일 때만 REPORT_INTERVAL 마다 위치 서버에 보고
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick, so the loop keeps running while outside and resumes reporting
            // with the first fix that is back inside.
            if (Util.isInside) {
                Util.num++;
                // The network send runs on the sender thread, so the main thread never waits for
                // it.
                sender.execute(new TCPClient("rtls.server.example", 24001, Util.getString(getApplicationContext(), "userid")));
            }
            // Reschedules itself in either branch: a tick at 0 ms leads to ticks at 10000 ms,
            // 20000 ms and so on, until onDestroy removes it.
            handler.postDelayed(this, REPORT_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        readSite();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start command, before the tracking guard, so each start puts the service
        // in the foreground.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.hanwha_noti_orange)
                .setContentTitle("My Safety")
                .setContentText("위치 확인 중입니다.")
                .setOngoing(true)
                .build());
        Util.ServiceRunning = true;
        if (!tracking) {
            tracking = true;
            // GPS 가 꺼져 있으면 등록 즉시 onProviderDisabled 가 불려 GPSCheckDialog 를 띄움
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (stepSensor != null) {
                sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            handler.post(report);
        }
        // The intent is not read here, so a restart that passes a null intent changes nothing.
        return START_STICKY;
    }

    // 사업장 영역: GEOPOLYGON_2.bin 의 minX, minY, maxX, maxY (Web Mercator, little-endian)
    private void readSite() {
        // Four doubles of 8 bytes each fill exactly 32 bytes, and readFully throws if the asset
        // holds fewer.
        byte[] bytes = new byte[32];
        try (DataInputStream in = new DataInputStream(getAssets().open("GEOPOLYGON_2.bin"))) {
            in.readFully(bytes);
        } catch (IOException e) {
            Log.e(TAG, "site file", e);
        }
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Each getDouble advances the buffer by 8 bytes, and Java evaluates arguments left to
        // right. The first pair therefore comes from bytes 0–15 and the second from bytes 16–31.
        siteMin = mapActivity.tranPoint(bb.getDouble(), bb.getDouble());
        siteMax = mapActivity.tranPoint(bb.getDouble(), bb.getDouble());
    }

    @Override
    public void onLocationChanged(Location location) {
        Util.Lat = location.getLatitude();
        Util.Lon = location.getLongitude();
        Util.Acc = location.getAccuracy();
        // An inclusive bounding-box test: a fix exactly on an edge counts as inside.
        boolean inside = Util.Lat >= siteMin.latitude && Util.Lat <= siteMax.latitude
                && Util.Lon >= siteMin.longitude && Util.Lon <= siteMax.longitude;
        // 사업장 내부에 있다가 외부로 나가면 나가기 안내
        if (Util.isInside && !inside) {
            // Only the inside-to-outside change opens OutDialog. Later fixes that stay outside
            // find isInside already false and open nothing.
            startActivity(new Intent(this, OutDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Stored after the check, so the comparison above sees the result of the previous fix.
        Util.isInside = inside;
    }

    @Override
    public void onProviderDisabled(String provider) {
        startActivity(new Intent(this, GPSCheckDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The step detector sends one event per detected step, so each call adds exactly one.
        Util.step++;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        // Removed before sender.shutdown(), because a tick after shutdown would hand work to an
        // executor that rejects it.
        handler.removeCallbacks(report);
        locationManager.removeUpdates(this);
        sensorManager.unregisterListener(this);
        sender.shutdown();
        Util.ServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
