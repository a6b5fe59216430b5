// Stand-in for Google Maps (com.google.android.gms.maps.SupportMapFragment): named by the code as
// a field type only.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/**
 * Empty here; the real fragment shows a map and offers getMapAsync.
 */
public class SupportMapFragment extends Fragment {
}
