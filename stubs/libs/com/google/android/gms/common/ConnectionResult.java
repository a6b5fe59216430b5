// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): the outcome
// of connecting to a service.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
