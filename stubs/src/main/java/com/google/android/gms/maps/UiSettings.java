// Stand-in for Google Maps (com.google.android.gms.maps): the stand-in map has no controls.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
