package ru.bralevan.lovehunter.fragments.mainFragments;

import static me.caldavio.CaldavioActivityTest.await;
import static org.junit.Assert.assertTrue;
import static ru.bralevan.lovehunter.activities.MainActivityTest.open;
import static ru.bralevan.lovehunter.activities.MainActivityTest.section;
import static ru.bralevan.lovehunter.activities.MainActivityTest.shown;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.caldavio.Caldavio;
import me.caldavio.fragments.CaldavioFragment;
import me.caldavio.model.Thread;
import me.caldavio.server.SupportChatServer;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MyCaldavioFragmentTest {

    /**
     * Both servers are started once for the whole class, before any test in it signs in.
     */
    @BeforeClass
    public static void servers() throws Exception {
        GameServer.startOnSetting();
        SupportChatServer.startOnSetting();
    }

    @Test
    public void supportSectionOfTheDrawerOpensTheConnectedSupportChat() throws Exception {
        me.caldavio.CaldavioActivityTest.signOut(); // no chat left by an earlier test
        Caldavio.getInstance().setApikey("test-key");
        // The drawer opens as this freshly added player, whose id the server returns.
        RetrofitApiManager.setUserId(GameServer.addPlayer("Анна", 1, 55.75, 37.61));
        MainActivity activity = open(new Intent());
        section(activity, R.string.section_support);

        MyCaldavioFragment support = (MyCaldavioFragment) shown(activity);
        assertTrue(support.getChildFragmentManager().findFragmentById(me.caldavio.R.id.caldavio_chat) instanceof CaldavioFragment);
        // The send control being shown means the chat view is laid out and visible, not only
        // attached.
        assertTrue(support.getView().findViewById(me.caldavio.R.id.send).isShown());
        // The socket opens some time after the fragment is shown, so it is waited for rather than
        // asserted at once.
        await(() -> Thread.getInstance().isSocketOpen());
    }
}
