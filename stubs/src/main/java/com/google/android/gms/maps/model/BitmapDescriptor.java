// Stand-in for Google Maps (com.google.android.gms.maps.model): a marker icon that is never drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
