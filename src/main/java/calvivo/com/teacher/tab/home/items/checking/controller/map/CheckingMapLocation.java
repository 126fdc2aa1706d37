/*
 * Wraps the 2D map and the location client for the clock-in screen. It follows the host activity's
 * lifecycle, draws the school's range circle and marker, and keeps the latest successful position
 * for getCurrentLatLng. The map calls activate once the location layer is enabled. activate
 * creates the client, asks for permissions through CheckingMapPermission, and starts locating if
 * they are granted. onResume, onPause and permissionsResult start or stop the client, and each fix
 * arrives in onLocationChanged.
 */
package calvivo.com.teacher.tab.home.items.checking.controller.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import calvivo.com.teacher.R;

public class CheckingMapLocation implements LocationSource, AMapLocationListener {

    private Context mContext;
    private CheckingMapPermission mPermission;

    private AMap mAMap;
    private MapView mMapView = null;
    private OnLocationChangedListener mListener = null;

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    private Circle mCircle;
    private Marker mMarker;

    private LatLng mCurrentLatLng = null;
    /**
     * True until the first successful fix. That fix centers the camera once, and later fixes leave
     * the camera where it is.
     */
    private boolean isInitialized = true;

    /**
     * Needs an Activity context whose layout contains the map view, because the context is cast to
     * Activity to find it.
     */
    public void onCreate(Bundle bundle, Context context) {
        mContext = context;
        mPermission = new CheckingMapPermission(mContext);
        mMapView = (MapView)((Activity)mContext).findViewById(R.id.map);
        mMapView.onCreate(bundle);

        // The map is set up only once; a repeated onCreate on the same object reuses it.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);

            mAMap.setLocationSource(this);// 设置定位监听
            mAMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        }
    }
    public void onDestroy() {
        mMapView.onDestroy();//在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图

        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mListener = null;
        mLocationClient = null;
        mLocationOption = null;
    }
    public void onResume() {
        mMapView.onResume();//在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
        // Resuming restarts locating only when permissions are already granted. Before activate
        // has created the client, startLocation does nothing.
        if (mPermission.isPermissionsGranted()) {
            startLocation();
        }
    }
    public void onPause() {
        mMapView.onPause();//在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        stopLocation();
    }

    /**
     * Removes any previous circle and marker first, so repeated calls leave exactly one of each.
     */
    public void setMarker(LatLng latLng, double radius, String name, String address) {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }

        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }

        // circle
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(radius);
        // Alpha 0xCC is 204 of 255, about 80 percent opaque, for both the stroke and the fill.
        int transparency = 0xCC;
        circleOptions.strokeColor(Color.argb(transparency, 153, 153, 153));
        circleOptions.fillColor(Color.argb(transparency, 255, 204, 0));
        circleOptions.strokeWidth(10);

        mCircle = mAMap.addCircle(circleOptions);

        // marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        markerOptions.title(name);
        markerOptions.snippet(address);

        mMarker = mAMap.addMarker(markerOptions);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created only once per activation. deactivate and onDestroy null it, so a
        // later activate builds a new one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();

            mLocationClient.setLocationListener(this);// 设置定位回调监听
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置为高精度定位模式

            // 设置定位参数
            mLocationOption.setLocationCacheEnable(true);
            mLocationClient.setLocationOption(mLocationOption);

            // Permissions are requested here, and locating starts at once only if they are already
            // granted. Otherwise permissionsResult starts it later.
            mPermission.initPermission();
            if (mPermission.isPermissionsGranted()) {
                startLocation();
            }
        }
    }
    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        boolean errorLocation = false;

        // Nothing is recorded while no listener is attached. Fixes arriving after deactivate or
        // onDestroy are ignored, whether they succeeded or failed.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                setCurrentLatLng(latLng);

                if (isInitialized) {
                    isInitialized = false;
                    // Example: with a maximum zoom level of 19, the first fix is shown at zoom
                    // 17.1.
                    float animatedZoom = mAMap.getMaxZoomLevel() * 0.9f;
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLng(), animatedZoom));
                }

            } else {
                errorLocation = true;
            }
        }

        // A failed fix clears the stored position, so the clock buttons report an unknown location
        // instead of using an older one.
        if (errorLocation == true) {
            if (mListener != null) {
                mListener.onLocationChanged(null);
            }
            setCurrentLatLng(null);

            String errorText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            System.out.println(errorText);
        }
    }

    public void permissionsResult(int requestCode, boolean result) {
        mPermission.permissionsResult(requestCode, result);
        if (mPermission.isPermissionsGranted()) {
            startLocation();
        }
    }

    private void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * Getter and setter are synchronized, so the position written by location callbacks and read
     * by button handlers is read under the same lock.
     */
    public synchronized LatLng getCurrentLatLng() {
        return mCurrentLatLng;
    }

    public synchronized void setCurrentLatLng(LatLng currentLatLng) {
        mCurrentLatLng = currentLatLng;
    }
}
