// Stand-in for Google Maps (com.google.android.gms.maps): draws nothing; markers and camera moves are ignored.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Accepts options with no position, for which Google Maps throws.
     */
    public void addMarker(MarkerOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }
}
