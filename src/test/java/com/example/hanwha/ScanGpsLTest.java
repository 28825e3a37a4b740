/*
 * Runs the ScanGpsL service with a simulated GPS and step sensor. With GPS on, a location inside
 * the site sets Util.isInside and Util.Acc, and each ten-second tick sends a report to the server
 * process, counted in Util.num. A location outside opens OutDialog, and destroy clears
 * ServiceRunning. With GPS off, the service opens GPSCheckDialog once, counts step detector events
 * in Util.step, and drops its sensor listener on destroy. setUp resets the Util statics, because
 * they outlive each test.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.example.hanwha.Data.TCPClient;
import com.example.hanwha.backgroud_logging.GPSCheckDialog;
import com.example.hanwha.backgroud_logging.OutDialog;
import com.example.hanwha.backgroud_logging.ScanGpsL;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ScanGpsLTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Util.setString(app, "userid", "W0001");
        Util.isInside = false;
        Util.num = 0;
    }

    /**
     * Accuracy 5 is what the test expects back in Util.Acc; idling two seconds lets the listener
     * get the location.
     */
    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void fixesInsideAreReportedAndLeavingOffersToLeave() throws Exception {
        ServerProcess.start("1.05");
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<ScanGpsL> service = Robolectric.buildService(ScanGpsL.class).create().startCommand(0, 1);
        assertTrue(Util.ServiceRunning);
        // startCommand puts the service in the foreground with notification id 2.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());

        fix(36.99, 126.35);
        assertTrue(Util.isInside);
        assertEquals(5.0, Util.Acc, 0);
        // Ten seconds of looper time reach the first report tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The report line carries the user id, latitude and longitude, then more fields; Util.num
        // counts reports sent.
        ServerProcess.awaitOutput("rtls report: W0001,36.99,126.35,");
        assertEquals(1, Util.num);
        // its reply came a little after that tick: the next tick, REPORT_INTERVAL later, still reports
        TCPClient.TcpTime = System.currentTimeMillis() + 50;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, Util.num);
        // The second report ends with ",2", matching Util.num.
        ServerProcess.awaitOutput("rtls report: W0001,36.99,126.35,", ",2");

        // This point is far from the site, so isInside turns false.
        fix(37.5665, 126.978);
        assertFalse(Util.isInside);
        // Leaving the site starts OutDialog.
        assertEquals(OutDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
        assertFalse(Util.ServiceRunning);
    }

    @Test
    public void gpsOffAsksForGpsAndStepsAreCounted() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(stepDetector);
        Util.step = 0;
        ServiceController<ScanGpsL> service = Robolectric.buildService(ScanGpsL.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // GPSCheckDialog is started, and the null after it shows that no other activity was
        // started.
        assertEquals(GPSCheckDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Two events with value 1 raise Util.step from 0 to 2.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepDetector).setValues(new float[] {1}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepDetector).setValues(new float[] {1}).build());
        assertEquals(2, Util.step);
        service.destroy();
        // destroy unregisters the service as a sensor listener.
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }
}
