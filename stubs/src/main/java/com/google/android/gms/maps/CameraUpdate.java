// Stand-in for Google Maps (com.google.android.gms.maps): a camera move that the stand-in map ignores.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
