// Stand-in for the Google Maps map: keeps its click listener and camera; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private OnMapClickListener mOnMapClickListener;
    private CameraUpdate mCamera = new CameraUpdate(new LatLng(0, 0), 0);

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }

    /**
     * A tap at (x, y) on a width x height view that shows 360 / 2^zoom degrees across, centred on
     * the camera target.
     */
    void click(int width, int height, float x, float y) {
        if (mOnMapClickListener == null || width == 0) {
            return;
        }
        double degreesPerPixel = 360 / Math.pow(2, mCamera.zoom) / width;
        double latitude = mCamera.target.latitude - (y - height / 2f) * degreesPerPixel;
        double longitude = mCamera.target.longitude + (x - width / 2f) * degreesPerPixel;
        latitude = Math.max(-85, Math.min(85, latitude));
        longitude = ((longitude + 540) % 360) - 180;
        mOnMapClickListener.onMapClick(new LatLng(latitude, longitude));
    }
}
