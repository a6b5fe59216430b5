package ru.bralevan.lovehunter.fragments.mainFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.bralevan.lovehunter.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsFragmentTest {

    @BeforeClass
    public static void localServers() throws Exception {
        // the app reads the setting once per run: keep one that is set, else this machine
        if (System.getProperty("lovehunter.server") == null) {
            // Port 0 makes the system pick a free port, and the socket closes at the end of the
            // try, so normally nothing listens at that address.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("lovehunter.server", "127.0.0.1:" + free.getLocalPort());
            }
        }
    }

    @Test
    public void opensWithListAndWaitText() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewsFragment()).commitNow();
        TextView message = activity.findViewById(R.id.message_text);
        // Read right after commitNow, before any reply could arrive, so only the initial wait text
        // can be there.
        assertEquals("Подождите…", message.getText().toString());
        assertNotNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }
}
