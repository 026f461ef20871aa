/* Stand-in for Google Play services: a connection to the services. */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
