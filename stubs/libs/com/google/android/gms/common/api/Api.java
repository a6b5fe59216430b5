// Stand-in for Google Play services (com.google.android.gms.common.api.Api): a named API that a
// GoogleApiClient may use.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
