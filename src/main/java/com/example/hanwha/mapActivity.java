/*
 * Shows a map with image tiles laid over it. getAllData reads a Web Mercator bounding box from
 * each asset, converts it with tranPoint and pairs it with a drawable to build ground-overlay
 * options: detail tiles, each with a rectangle ring, plus a base layer. onCreate requests the map
 * asynchronously, and onMapReady loads the data if needed, lays the base layer, shows nearby
 * detail tiles, moves the camera and registers the listeners. While zoom is above 16, the camera
 * callbacks keep only the detail tiles whose rectangle holds the camera target or lies within 500
 * m of it. Tile options and overlay handles live in static fields shared across instances.
 */
package com.example.hanwha;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the map-ready callback and as the camera and long-click listener, so
 * every callback reads and writes the same fields.
 */
public class mapActivity extends AppCompatActivity implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener {

    private FusedLocationProviderClient mFusedLocationClient;

    private static final String TAG = "mapActivity";

    /**
     * Points at the most recently created instance; set in onCreate.
     */
    public static mapActivity mapactivity;

    private GoogleMap googleMap;

    /**
     * Detail-tile options, one per POLYGON file whose drawable decoded; position n pairs with
     * polygon key "n" and groundOverlays key "n".
     */
    public static List<GroundOverlayOptions> mapTile = new ArrayList<>();

    /**
     * Base-layer options from the GEOPOLYGON files; added to the map on map ready and never
     * filtered by camera position.
     */
    public static List<GroundOverlayOptions> mapTile2 = new ArrayList<>();

    boolean isClick = false;

    int clickTimer = 0;

    /**
     * Detail tiles currently on the map, keyed by their mapTile index as a string so none is added
     * twice; an overlay must be removed from the map before its key is dropped, or it stays drawn
     * with no handle.
     */
    public static HashMap<String,GroundOverlay> groundOverlays = new HashMap<>();

    /**
     * Handles of the base-layer overlays added in onMapReady.
     */
    public static List<GroundOverlay> groundOverlays2 = new ArrayList<>();

    public boolean firstTime = true;

    /**
     * Per-instance closed rectangles of the detail tiles, keyed "0", "1", ... in load order;
     * FindVisibleImage tests the camera target against these.
     */
    HashMap<String, List<LatLng>> polygon = new HashMap<>();

    /**
     * Next polygon key; getAllData increments it per decoded tile and does not reset it, so keys
     * match mapTile indices only while it started at 0 for the current load.
     */
    int i = 0;

    /**
     * Center of the last detail tile loaded by getAllData.
     */
    public static LatLng MAP_LATLNG = new LatLng(0,0);

    /**
     * When true, camera moves resync the detail tiles; set from zoom > 16 by onCameraMoveStarted
     * and onCameraIdle.
     */
    boolean isChangeImage = false;

    /**
     * Zoom at the last idle; onCameraIdle only updates it when zoom is unchanged. Starting at 0
     * makes the first idle at any nonzero zoom act.
     */
    float tempZ = 0;

    // Web Mercator 좌표 -> 위도경도
    public static LatLng tranPoint(Double x, Double y) {
        // Inverts spherical Mercator, where 20037508.34 m maps to 180 degrees. Example: x =
        // 10018754.17 gives lon 90; y = 0 gives atan(1) = pi/4, and pi/4 * 360 / pi - 90 = 0 lat.
        double lat = Math.atan(Math.exp(y * Math.PI / 20037508.34)) * 360 / Math.PI - 90;
        double lon = x * 180 / 20037508.34;
        return new LatLng(lat, lon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        firstTime = true;
        // Lays again the detail tiles that onPause took off the map.
        if (googleMap != null) onCameraMove();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        clickTimer = 0;
        isClick = true;
    }

    /**
     * Rebuilt with width 5 at every move start and colored blue only for gesture moves.
     */
    PolylineOptions currPolylineOptions;

    /**
     * Image markers created once by findVector; later calls move and show them again instead of
     * adding more.
     */
    private Marker vMarker;
    private Marker vMarker2;

    /**
     * Returns the keys of tiles whose rectangle contains the camera target or has an edge within
     * 500 m of it, geodesically; a target 300 m outside tile "2" still yields "2". Needs googleMap
     * set; with no polygons the list is empty.
     */
    public ArrayList<String> FindVisibleImage(){

        ArrayList<String> isShow = new ArrayList<>();

        for (Map.Entry<String, List<LatLng>> entry : polygon.entrySet()) {

            List<LatLng> polyline = entry.getValue();

            if(PolyUtil.isLocationOnEdge(googleMap.getCameraPosition().target, polyline,true, 500) || PolyUtil.containsLocation(googleMap.getCameraPosition().target,polyline,true)){
                isShow.add(entry.getKey());
            }

        }

        return isShow;
    }

    // 카메라 이동이 완료될 시 실행
    @Override
    public void onCameraIdle() {
        Log.d(TAG , "onCameraIdle" );
        // Acts only on a zoom change; a pure pan keeps whatever tiles onCameraMove left.
        if(tempZ != googleMap.getCameraPosition().zoom) {
            // Strictly above 16: at zoom 16.0 all detail tiles are removed, at 16.5 they are
            // synced to the camera target.
            if(googleMap.getCameraPosition().zoom > 16)
                isChangeImage = true;
            else {
                isChangeImage = false;

                for (Map.Entry<String, GroundOverlay> entry : groundOverlays.entrySet()) {
                    GroundOverlay overlay = entry.getValue();
                    overlay.remove();
                }

                groundOverlays.clear();
            }

            if (isChangeImage) {

                ArrayList<String > show = FindVisibleImage();
                // Keys are collected and removed after the loop, because removing from
                // groundOverlays while iterating its entry set would throw
                // ConcurrentModificationException.
                ArrayList<String> remove = new ArrayList<>();

                for (Map.Entry<String, GroundOverlay> entry : groundOverlays.entrySet()) {
                    GroundOverlay overlay = entry.getValue();
                    if(!show.contains(entry.getKey())){
                        overlay.remove();
                        remove.add(entry.getKey());
                    }
                }

                for (String key : remove) {
                    groundOverlays.remove(key);
                }

                // Adds each shown tile not yet on the map; index 3 is looked up as key "3", so
                // repeated passes never add the same tile twice.
                for (int i = 0; i < mapTile.size(); i++) {
                    GroundOverlayOptions options = mapTile.get(i);
                    if (show.contains(i + "") && !groundOverlays.containsKey(i + "")) {
                        options.visible(true);
                        groundOverlays.put(i + "", googleMap.addGroundOverlay(options));
                    }
                }

            } else {
                for (Map.Entry<String, GroundOverlay> entry : groundOverlays.entrySet()) {
                    GroundOverlay overlay = entry.getValue();
                    overlay.remove();
                }

                groundOverlays.clear();
            }
        }

        // Recorded after the work so the next idle compares against this zoom.
        tempZ = googleMap.getCameraPosition().zoom;
    }

    /**
     * Places two image markers at fixed positions with zIndex 10, above the detail tiles (2) and
     * base layer (0). Needs googleMap set.
     */
    public void findVector(){

        BitmapFactory.Options opt1 = new BitmapFactory.Options(); //옵션 선언
        BitmapFactory.decodeResource(getResources(), R.drawable.door1_min, opt1);
        opt1.inSampleSize = 10;      //10분의 일로 줄이기
        Bitmap originalBm = BitmapFactory.decodeResource(getResources(), R.drawable.door1_min, opt1);      //원하는 decode resource와 option을 넣어서 bitmap만들기
        // Forced to a fixed 300x225 pixels whatever size was decoded, so the aspect ratio can
        // change.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBm, 300, 225, false);      //이미지 크기를 강제로 바꾸기
        // Reusing the marker keeps repeated calls from stacking duplicates.
        if (vMarker == null) {
            vMarker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap)).zIndex(10f).position(new LatLng(36.9961828553496,126.358364484010)));
            vMarker.showInfoWindow();
        } else  {
            vMarker.setPosition(new LatLng(36.9961828553496,126.358364484010));
            vMarker.setVisible(true);
        }

        BitmapFactory.Options opt2 = new BitmapFactory.Options(); //옵션 선언
        BitmapFactory.decodeResource(getResources(), R.drawable.door2_min, opt2);
        opt2.inSampleSize = 10;      //10분의 일로 줄이기
        Bitmap originalBm2 = BitmapFactory.decodeResource(getResources(), R.drawable.door2_min, opt2);      //원하는 decode resource와 option을 넣어서 bitmap만들기
        Bitmap resizedBitmap2 = Bitmap.createScaledBitmap(originalBm2, 375, 200, false);      //이미지 크기를 강제로 바꾸기
        if (vMarker2 == null) {
            vMarker2 = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap2)).zIndex(10f).position(new LatLng(36.986425520613,126.339691024553)));
        } else  {
            vMarker2.setPosition(new LatLng(36.986425520613,126.339691024553));
            vMarker2.setVisible(true);
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("MainActivity","Camera move finish");
    }

    /**
     * Runs repeatedly while the camera moves; the tile resync is skipped unless isChangeImage
     * holds.
     */
    @Override
    public void onCameraMove() {

        Log.d("MainActivity" , "Zoom : "+googleMap.getCameraPosition().zoom);

        // 카메라 이동할 때 마다 생성

        if(isChangeImage) {

            // Same remove-then-add sync as onCameraIdle, repeated on each move callback so tiles
            // follow the target during a drag.
            ArrayList<String > show = FindVisibleImage();

            ArrayList<String> remove = new ArrayList<>();
            for (Map.Entry<String, GroundOverlay> entry : groundOverlays.entrySet()) {
                GroundOverlay overlay = entry.getValue();
                if(!show.contains(entry.getKey())){
                    overlay.remove();
                    remove.add(entry.getKey());
                }
            }
            for (String key : remove) {
                groundOverlays.remove(key);
            }

            for (int i = 0; i < mapTile.size(); i++) {
                GroundOverlayOptions options = mapTile.get(i);
                if (show.contains(i + "") && !groundOverlays.containsKey(i + "")) {
                    options.visible(true);
                    groundOverlays.put(i + "", googleMap.addGroundOverlay(options));
                }
            }
        }
    }

    // 카메라 이동이 시작될 시 실행
    @Override
    public void onCameraMoveStarted(int reason) {

        // Set true first so non-gesture moves keep resyncing at any zoom; only gesture moves
        // recompute it from zoom > 16.
        isChangeImage = true;

        currPolylineOptions = new PolylineOptions().width(5); //polyLineOptions 변수 생성

        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            currPolylineOptions.color(Color.BLUE); //제스처에 의한 카메라 이동일 때 파란색 지정
            Log.d("MainActivity","Camera Move start");
            if(googleMap.getCameraPosition().zoom > 16)
                isChangeImage = true;
            else
                isChangeImage = false;
        }
    }

    /**
     * Rebuilds mapTile, mapTile2 and polygon from assets; a file that fails to open, is short, or
     * whose drawable is missing is logged or skipped without stopping the others.
     */
    public void getAllData(){

        AssetManager manager = getResources().getAssets();   //파일을 읽어오기 위해 AssetManager 생성
        ArrayList<String> POLYGON_filename = new ArrayList<>();
        POLYGON_filename.add("POLYGON_1.bin");
        POLYGON_filename.add("POLYGON_20.bin");
        POLYGON_filename.add("POLYGON_21.bin");
        POLYGON_filename.add("POLYGON_22.bin");
        POLYGON_filename.add("POLYGON_30.bin");
        POLYGON_filename.add("POLYGON_31.bin");
        POLYGON_filename.add("POLYGON_40.bin");
        POLYGON_filename.add("POLYGON_41.bin");
        POLYGON_filename.add("POLYGON_42.bin");
        POLYGON_filename.add("POLYGON_50.bin");
        POLYGON_filename.add("POLYGON_51.bin");
        POLYGON_filename.add("POLYGON_52.bin");

        ArrayList<String> GEOPOLYGON_filename = new ArrayList<>();
        GEOPOLYGON_filename.add("GEOPOLYGON_2.bin");

        mapTile.clear();
        polygon.clear();
        mapTile2.clear();

        for(String bin : POLYGON_filename) {

            try (InputStream inputStream = manager.open(bin)) {
                int size = inputStream.available();
                byte[] bytes = new byte[size];   //메모리에 읽어들인 내부파일의 데이터를 담아 둘 공간 생성
                inputStream.read(bytes);         //파일을 읽어와 bytes에 담기
                ByteBuffer bb = ByteBuffer.allocate(size);      //bytes를 ByteBuffer객체으로 바꿔주기 위해 bb사용
                bb.order(ByteOrder.LITTLE_ENDIAN);              //여기가 중요!! ByteBuffer의 경우 엔디안에 주의해야 하는데 이거 모르면 망한다
                bb.put(bytes);                                  //ByteBuffer 변수에 bytes(파일 데이터) 담기

                // Rewinds after put, which left the position at the end, so the doubles are read
                // from the start.
                bb.position(0);

                if (bin.contains("POLYGON") && !bin.contains("total")) {
                    // Each file starts with four little-endian doubles: min x, min y, max x, max y
                    // in Web Mercator meters. Fewer than 32 bytes makes getDouble throw
                    // BufferUnderflowException, which the catch below logs.
                    double minX = bb.getDouble();
                    double minY = bb.getDouble();
                    double maxX = bb.getDouble();
                    double maxY = bb.getDouble();
                    int drawbalId;


                    String name = "";

                    // Digits of the file name pick the drawable: POLYGON_20.bin gives "20", parsed
                    // to 20 and formatted into the name; with no digits the name stays empty.
                    if (bin.replaceAll("[^0-9]", "").length() != 0) {
                        name = String.format("hanwha_polygon%d", Integer.parseInt(bin.replaceAll("\\D", "")));
                    }

                    // getIdentifier returns 0 when no such drawable exists; the tile is then
                    // skipped at the null check.
                    drawbalId = getResources().getIdentifier(name, "drawable", getPackageName());

                    BitmapFactory.Options opt1 = new BitmapFactory.Options(); //옵션 선언
                    opt1.inSampleSize = 1;

                    // inScaled false keeps the image's own pixel size instead of scaling it to
                    // screen density.
                    opt1.inScaled = false;

                    Bitmap originalBm = BitmapFactory.decodeResource(getResources(), drawbalId, opt1);      //원하는 decode resource와 option을 넣어서 bitmap만들기

                    Matrix matrix = new Matrix();

                    matrix.postRotate(270);

                    // A missing bitmap adds nothing to polygon or mapTile, so the two stay
                    // aligned.
                    if (originalBm == null)
                        Log.e("SaveFIle", "bitmap is null in " + bin);
                    else {

                        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth(), originalBm.getHeight());
                        // tranPoint rises with both x and y, so the min corner maps south-west and
                        // the max corner north-east, the order LatLngBounds expects.
                        LatLng boundMin =  tranPoint(minX, minY);
                        LatLng boundMax =  tranPoint(maxX, maxY);

                        // The key is i before increment. The ring lists four corners and repeats
                        // the first to close it: (minLat,minLon), (minLat,maxLon),
                        // (maxLat,maxLon), (maxLat,minLon), then back to start.
                        polygon.put(i++ + "", new ArrayList<LatLng>()
                        {
                            {
                                add(new LatLng(boundMin.latitude, boundMin.longitude));
                                add(new LatLng(boundMin.latitude, boundMax.longitude));
                                add(new LatLng(boundMax.latitude, boundMax.longitude));
                                add(new LatLng(boundMax.latitude, boundMin.longitude));
                                add(new LatLng(boundMin.latitude, boundMin.longitude));
                            }
                        });

                        // Midpoint of the box, e.g. latitudes 10 and 12 give 11; overwritten per
                        // tile, so the last decoded tile wins.
                        MAP_LATLNG = new LatLng((boundMin.latitude + boundMax.latitude) / 2, (boundMin.longitude + boundMax.longitude) / 2);
                        LatLngBounds bounds = new LatLngBounds(boundMin, boundMax);
                        GroundOverlayOptions groundOverlayOptions2 = new GroundOverlayOptions();
                        groundOverlayOptions2.image(BitmapDescriptorFactory.fromBitmap(rotatedBitmap));
                        groundOverlayOptions2.positionFromBounds(bounds);
                        // zIndex 2 draws detail tiles above the base layer at 0.
                        groundOverlayOptions2.zIndex(2);
                        groundOverlayOptions2.visible(true);

                        mapTile.add(groundOverlayOptions2);

                        rotatedBitmap.recycle();
                    }


                }
            } catch (Exception e) {
                // Catching Exception covers missing assets, short files and parse errors; the loop
                // continues with the next file.
                Log.e("Main", e.toString());
            }
        }

        // Same file format, but builds base-layer options only, with no polygon entry, so
        // FindVisibleImage never filters them.
        for(String bin : GEOPOLYGON_filename) {

            try (InputStream inputStream = manager.open(bin)) {
                int size = inputStream.available();
                byte[] bytes = new byte[size];   //메모리에 읽어들인 내부파일의 데이터를 담아 둘 공간 생성
                inputStream.read(bytes);         //파일을 읽어와 bytes에 담기
                ByteBuffer bb = ByteBuffer.allocate(size);      //bytes를 ByteBuffer객체으로 바꿔주기 위해 bb사용
                bb.order(ByteOrder.LITTLE_ENDIAN);              //여기가 중요!! ByteBuffer의 경우 엔디안에 주의해야 하는데 이거 모르면 망한다
                bb.put(bytes);                                  //ByteBuffer 변수에 bytes(파일 데이터) 담기

                bb.position(0);

                if (bin.contains("POLYGON") && !bin.contains("total")) {
                    double minX = bb.getDouble();
                    double minY = bb.getDouble();
                    double maxX = bb.getDouble();
                    double maxY = bb.getDouble();
                    int drawbalId;


                    String name = "";

                    if (bin.replaceAll("[^0-9]", "").length() != 0) {
                        // GEOPOLYGON_2.bin gives 2, formatted into the base-layer drawable name.
                        name = String.format("total%d", Integer.parseInt(bin.replaceAll("\\D", "")));
                    }

                    drawbalId = getResources().getIdentifier(name, "drawable", getPackageName());

                    BitmapFactory.Options opt1 = new BitmapFactory.Options(); //옵션 선언
                    opt1.inSampleSize = 1;

                    opt1.inScaled = false;

                    Bitmap originalBm = BitmapFactory.decodeResource(getResources(), drawbalId, opt1);      //원하는 decode resource와 option을 넣어서 bitmap만들기

                    Matrix matrix = new Matrix();

                    matrix.postRotate(270);

                    if (originalBm == null)
                        Log.e("SaveFIle", "bitmap is null in " + bin);
                    else {

                        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth(), originalBm.getHeight());
                        LatLng boundMin =  tranPoint(minX, minY);
                        LatLng boundMax =  tranPoint(maxX, maxY);
                        LatLngBounds bounds = new LatLngBounds(boundMin, boundMax);
                        GroundOverlayOptions groundOverlayOptions2 = new GroundOverlayOptions();
                        groundOverlayOptions2.image(BitmapDescriptorFactory.fromBitmap(rotatedBitmap));
                        groundOverlayOptions2.positionFromBounds(bounds);
                        // zIndex 0 keeps the base layer under the detail tiles.
                        groundOverlayOptions2.zIndex(0);
                        groundOverlayOptions2.visible(true);

                        mapTile2.add(groundOverlayOptions2);

                        rotatedBitmap.recycle();
                    }


                }
            } catch (Exception e) {
                Log.e("Main", e.toString());
            }
        }

    }

    // OnMapReadyCallback 구현
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because FindVisibleImage, findVector and every camera callback read this
        // field.
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        googleMap.getUiSettings().setCompassEnabled(false);

        // 조정할 카메라 설정 준비
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(Util.Lat, Util.Lon))  // 포커스 대상
                .zoom(15f)                                 // 축소 ~ 확대 : 2.0f ~ 21.0f
                .build();

        // Loads only when a collection is empty. The static lists outlive the activity, but
        // polygon is per instance, so a new activity with an empty polygon reloads and rebuilds
        // the static lists too.
        if(mapTile.size() == 0 || mapTile2.size() == 0 || polygon.size() == 0){
            getAllData();
        }

        // With the 16 threshold, detail tiles appear only for zooms above 16 up to 18.6.
        googleMap.setMaxZoomPreference(18.6f);

        // Base layer added on every map ready; handles go to groundOverlays2, which onPause
        // clears.
        for (GroundOverlayOptions groundOverlayOptions : mapTile2) {
            groundOverlayOptions.visible(true);
            GroundOverlay groundOverlay = this.googleMap.addGroundOverlay(groundOverlayOptions);
            groundOverlays2.add(groundOverlay);
        }

        // Tests the camera target as it is before the moveCamera below.
        ArrayList<String> show = FindVisibleImage();

        ArrayList<String> remove = new ArrayList<>();
        for (Map.Entry<String, GroundOverlay> entry : groundOverlays.entrySet()) {
            GroundOverlay overlay = entry.getValue();
            if(!show.contains(entry.getKey())){
                overlay.remove();
                remove.add(entry.getKey());
            }
        }
        for (String key : remove) {
            groundOverlays.remove(key);
        }

        for (int i = 0; i < mapTile.size(); i++) {
            GroundOverlayOptions options = mapTile.get(i);
            if (show.contains(i + "") && !groundOverlays.containsKey(i + "")) {
                options.visible(true);
                groundOverlays.put(i + "", this.googleMap.addGroundOverlay(options));
            }
        }

        // 카메라 위치 이동
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraMoveCanceledListener(this);

        googleMap.getUiSettings().setCompassEnabled(false);
        // This second move comes after the listeners are set, so it can reach them: onCameraIdle
        // then compares zoom 15 with tempZ 0, and since 15 is not above 16 it removes the detail
        // tiles.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        googleMap.setOnMapLongClickListener(this);
        // Without either location permission, this asks with REQUEST_CODE_PERMISSIONS and returns.
        // findVector is then skipped, so the two image markers are missing on this pass.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MainActivity.REQUEST_CODE_PERMISSIONS);
            return;
        } else {
            // mFusedLocationClient is set in onCreate right after getMapAsync; onMapReady runs
            // later, so the client exists here.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, (location) -> {
                        if (location != null) {
                            // With a known location, a marker whose snippet reads "lat/lon" is
                            // added and the camera recentred at the current zoom.
                            LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                            googleMap.addMarker(new MarkerOptions()
                                    .position(curPoint)
                                    .title("현재 위치")
                                    .snippet(location.getLatitude() + "/" + location.getLongitude()));

                            // animateCamera는 move보다 부드럽다.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPoint));

                            Log.d(TAG, "Location is changed!");
                        } else {
                            // 값이 안들어오는 경우
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10f));
                        }
                    });
        }

        // Reached only when a location permission was already granted.
        findVector();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // From here the static mapactivity points at this instance.
        mapactivity = this;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // GoogleMapOptions  옵션 선언
        GoogleMapOptions options = new GoogleMapOptions();
        options.zoomControlsEnabled(true);
        options.zoomGesturesEnabled(true);
        // The map arrives later through onMapReady on this instance.
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        ImageButton back_btn = findViewById(R.id.backBtn);
        // Back and home both open MainActivity and finish this activity, as onBackPressed does.
        back_btn.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });

        // 홈 버튼 이벤트 처리
        ImageButton home_btn = findViewById(R.id.homeBtn);
        home_btn.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });

    }

    @Override
    protected void onPause(){
        super.onPause();
        // The detail tiles are taken off the map before their handles are dropped, so none is left
        // untracked; onResume lays the visible ones again. The base layer stays on the map.
        for (GroundOverlay overlay : groundOverlays.values()) overlay.remove();
        groundOverlays2.clear();
        groundOverlays.clear();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: opens MainActivity, then finishes this one.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
