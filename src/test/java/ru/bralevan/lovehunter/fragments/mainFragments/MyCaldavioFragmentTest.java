package ru.bralevan.lovehunter.fragments.mainFragments;

import static me.caldavio.CaldavioActivityTest.await;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.caldavio.Caldavio;
import me.caldavio.R;
import me.caldavio.fragments.CaldavioFragment;
import me.caldavio.model.Thread;
import me.caldavio.server.SupportChatServer;

@RunWith(RobolectricTestRunner.class)
public class MyCaldavioFragmentTest {

    @Test
    public void supportSectionHostsTheConnectedSupportChat() throws Exception {
        SupportChatServer.startOnSetting();
        me.caldavio.CaldavioActivityTest.signOut();
        Caldavio.getInstance().setApikey("test-key");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MyCaldavioFragment section = new MyCaldavioFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, section).commitNow();

        assertTrue(section.getChildFragmentManager().findFragmentById(R.id.caldavio_chat) instanceof CaldavioFragment);
        assertTrue(section.getView().findViewById(R.id.send).isShown());
        await(() -> Thread.getInstance().isSocketOpen());
    }
}
