/*
 * Checks that mapActivity draws one base ground overlay and adds detail overlays only near the
 * camera at zoom 17. The detail overlays survive a pause and resume and are dropped at zoom 16,
 * and three markers are placed, one at the current position. The last known GPS location and
 * Util.Lat and Util.Lon are set to the same point before the activity is built. Both static
 * overlay maps are cleared first, because they are static and keep entries from earlier
 * activities.
 */
package com.example.hanwha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void mapShowsBaseLayerDetailTilesNearTheCameraAndMarkers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.99);
        here.setLongitude(126.35);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Util.Lat = 36.99;
        Util.Lon = 126.35;
        mapActivity.groundOverlays.clear();
        mapActivity.groundOverlays2.clear();

        ActivityController<mapActivity> controller = Robolectric.buildActivity(mapActivity.class).setup();
        mapActivity activity = controller.get();
        // A one-element array lets the lambda hand back the GoogleMap; idleMainLooper then runs
        // the queued getMapAsync callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();

        // groundOverlays2 holds the base layer, which has a single entry.
        assertEquals(1, mapActivity.groundOverlays2.size());
        // POLYGON_1 (key "0"): lat 36.9855..36.9885, lon 126.3385..126.3430
        map[0].moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(36.987, 126.34075), 17)));
        // The camera center, lat 36.987 and lon 126.34075, lies inside the key "0" bounds given
        // above, so its detail overlay is loaded.
        assertTrue(mapActivity.groundOverlays.containsKey("0"));
        // The map's overlays are the one base overlay plus one for each entry in groundOverlays,
        // so the map and the static map must stay in step.
        assertEquals(1 + mapActivity.groundOverlays.size(), map[0].getGroundOverlays().size());
        // A pause and resume must neither drop nor duplicate the detail overlays.
        controller.pause().resume();
        assertTrue(mapActivity.groundOverlays.containsKey("0"));
        assertEquals(1 + mapActivity.groundOverlays.size(), map[0].getGroundOverlays().size());
        // At zoom 16 every detail overlay is removed, which leaves only the base overlay on the
        // map.
        map[0].moveCamera(CameraUpdateFactory.zoomTo(16));
        assertTrue(mapActivity.groundOverlays.isEmpty());
        assertEquals(1, map[0].getGroundOverlays().size());

        // Three markers, one of them titled as the current position, placed at Util.Lat and
        // Util.Lon.
        assertEquals(3, map[0].getMarkers().size());
        Marker current = map[0].getMarkers().stream().filter(m -> "현재 위치".equals(m.getTitle())).findFirst().get();
        assertEquals(new LatLng(36.99, 126.35), current.getPosition());
    }
}
