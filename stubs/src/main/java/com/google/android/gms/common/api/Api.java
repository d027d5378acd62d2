// Stand-in for Google Play services (com.google.android.gms.common.api): names an API for GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
