package ru.bralevan.lovehunter.adapters.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.models.HLMessage;

/**
 * A plain Application keeps the app's own startup out of these adapter tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatAdapterTest {

    private static HLMessage message(boolean mine, String text) {
        HLMessage m = new HLMessage();
        m.setIsMyMessage(mine);
        m.setText(text);
        return m;
    }

    @Test
    public void ownAndReceivedMessagesUseTheirRows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<HLMessage> list = new ArrayList<>();
        list.add(message(true, "Привет"));
        list.add(message(false, "Здравствуй"));
        ChatAdapter adapter = new ChatAdapter(activity, list);
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView forces a fresh row each time, so each row shows the layout chosen for
        // its own message.
        View mine = adapter.getView(0, null, parent);
        assertEquals("Привет", ((TextView) mine.findViewById(R.id.text_message_my)).getText().toString());
        View theirs = adapter.getView(1, null, parent);
        assertEquals("Здравствуй", ((TextView) theirs.findViewById(R.id.text_message)).getText().toString());
        // The received row lacks the own-message view entirely, so each kind of message gets its
        // own layout.
        assertEquals(null, theirs.findViewById(R.id.text_message_my));
    }

    @Test
    public void messagesFromAnotherThreadReachTheListWithItsNotification() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<HLMessage> list = new ArrayList<>();
        list.add(message(false, "Привет"));
        ChatAdapter adapter = new ChatAdapter(activity, list);
        ListView view = new ListView(activity);
        view.setAdapter(adapter);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // The adds run off the main thread, as a socket callback would. The list should learn of
        // them only through the main looper.
        Thread socket = new Thread(() -> {
            adapter.addMessage(message(false, "Как дела?"));
            adapter.addMoreItems(Collections.singletonList(message(true, "Здравствуй")), activity);
        });
        socket.start();
        // join makes sure both calls have returned before the resize and the idle.
        socket.join();
        // The keyboard resizes the list before the UI thread hears of the messages.
        view.layout(0, 0, view.getWidth(), view.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
        // One starting message plus one added and one more item gives 3.
        assertEquals(3, view.getCount());
        // Position 0 holds the item from addMoreItems, so those items go in at the top.
        assertEquals("Здравствуй", ((HLMessage) view.getItemAtPosition(0)).getText());
    }
}
