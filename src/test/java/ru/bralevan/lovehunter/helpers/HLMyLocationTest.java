package ru.bralevan.lovehunter.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HLMyLocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Location> fixes = new ArrayList<>();
    /**
     * An array, so the completion lambda can set it.
     */
    private final boolean[] completed = {false};

    private void subscribeSingle() {
        // Errors are only printed, so a stream that fails shows up as completed staying false.
        HLMyLocation.getSingleLocation(app).subscribe(fixes::add, Throwable::printStackTrace,
                () -> completed[0] = true);
    }

    @Test
    public void singleLocationIsTheDevicesNextFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        subscribeSingle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Two fixes are sent; only the first may come through, and then the stream must complete.
        shadowOf(manager).simulateLocation(here);
        shadowOf(manager).simulateLocation(here);
        // Fixes are delivered through the main looper; idling it runs the callbacks before the
        // asserts.
        ShadowLooper.idleMainLooper();

        assertEquals(1, fixes.size());
        assertEquals(37.62, fixes.get(0).getLongitude(), 1e-9);
        assertTrue(completed[0]);
    }

    @Test
    public void withoutPermissionSingleLocationIsEmpty() {
        // No permission is granted here, so the stream must complete with no item rather than wait
        // for a fix.
        subscribeSingle();
        assertTrue(fixes.isEmpty());
        assertTrue(completed[0]);
    }
}
