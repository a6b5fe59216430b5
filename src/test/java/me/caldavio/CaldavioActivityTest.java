package me.caldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import me.caldavio.fragments.CaldavioMessagesFragment;
import me.caldavio.fragments.CaldavioPres;
import me.caldavio.fragments.RetryConnectionSuggestion;
import me.caldavio.model.Message;
import me.caldavio.model.Thread;
import me.caldavio.model.User;
import me.caldavio.server.SupportChatServer;
import ru.bralevan.lovehunter.FirebaseInstanceIDService;
import ru.bralevan.lovehunter.FirebaseMessagingServices;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaldavioActivityTest {
    /**
     * One server serves the whole class. Tests share it, so each test signs out first rather than
     * restarting the server.
     */
    private static SupportChatServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SupportChatServer.startOnSetting();
    }

    @Before
    public void signedOut() throws Exception {
        signOut();
    }

    /** Signs out, first closing the chat socket a previous test left open, so that no late reply reaches this test. */
    public static void signOut() throws Exception {
        if (Thread.getInstance().getmWebSocketClient() != null) {
            Thread.getInstance().setSocketClosingByCommand(true);
            // closeBlocking waits until the socket is closed, so sign-out runs with no connection
            // left.
            Thread.getInstance().getmWebSocketClient().closeBlocking();
        }
        Caldavio.getInstance().setContext(RuntimeEnvironment.getApplication());
        Caldavio.getInstance().signOut();
    }

    /** Runs the main looper until the condition holds (network and socket replies arrive on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 20 s limit. A condition that never holds fails with "timed out" instead of hanging the
        // run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks posted to the main thread, such as list updates. The 20 ms
            // sleep gives the network threads time.
            shadowOf(Looper.getMainLooper()).idle();
            java.lang.Thread.sleep(20);
        }
    }

    private static String row(CaldavioMessagesFragment list, int position, int id) {
        ListView parent = list.getListView();
        // A fresh row is built from the adapter, so the check reads the adapter's data even when
        // the list has not laid the row out.
        View row = list.getListAdapter().getView(position, null, parent);
        TextView view = (TextView) row.findViewById(id);
        // null covers both a missing view and a hidden one, so a hidden status reads as no status.
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }

    @Test
    public void conversationRunsBothWaysWithDeliveredAndReadStatus() throws Exception {
        Caldavio.getInstance().setApikey("test-key");
        CaldavioActivity activity = Robolectric.buildActivity(CaldavioActivity.class).setup().get();
        await(() -> Thread.getInstance().isSocketOpen());
        Fragment chat = activity.getSupportFragmentManager().findFragmentById(R.id.caldavio_chat);
        CaldavioMessagesFragment list = (CaldavioMessagesFragment) chat.getChildFragmentManager().findFragmentById(R.id.messages_frg);
        EditText text = (EditText) activity.findViewById(R.id.editText);
        View send = activity.findViewById(R.id.send);

        send.performClick();
        // An empty field sends nothing.
        assertEquals(0, Thread.getInstance().getMessages().size());

        text.setText("Не могу найти охоту");
        send.performClick();
        // Sending clears the field and adds the message to the thread at once.
        assertEquals("", text.getText().toString());
        assertEquals(1, Thread.getInstance().getMessages().size());
        await(() -> "Доставлено".equals(row(list, 0, R.id.status)));
        java.lang.Thread.sleep(1500); // the agent's answer has come: it joins the list on the main thread, which draws it
        // The answer joins the thread only after the main looper runs, so the count is still 1.
        assertEquals(1, Thread.getInstance().getMessages().size());
        // "Read" replaces "Delivered" on the same row.
        await(() -> "Прочитано".equals(row(list, 0, R.id.status)));
        await(() -> Thread.getInstance().getMessages().size() == 2);
        Message reply = Thread.getInstance().getMessages().get(1);
        // The test server's answer contains the user's text.
        assertTrue(reply.getText().contains("Не могу найти охоту"));
        assertEquals(reply.getText(), row(list, 1, R.id.msg));
        // the agent's avatar comes from the server into the cache file
        await(() -> new java.io.File(activity.getFilesDir(), reply.getSender_id() + ".png").exists());
    }

    @Test
    public void aUserKeptOnlyOnThePhoneGetsTheChatOnceTheKeyIsChecked() throws Exception {
        Caldavio.getInstance().setApikey("test-key");
        ActivityController<CaldavioActivity> first = Robolectric.buildActivity(CaldavioActivity.class).setup();
        await(() -> Thread.getInstance().isSocketOpen());
        // Waiting for the close keeps the second activity from reusing the first connection.
        first.pause().stop().destroy();
        await(() -> !Thread.getInstance().isSocketOpen());
        String id = User.getInstance().getId();
        User.getInstance().setId(""); // the registered user is on the phone only
        Robolectric.buildActivity(CaldavioActivity.class).setup();
        await(() -> Thread.getInstance().isSocketOpen());
        // The id is restored to the same value, so the user was not registered again.
        assertEquals(id, User.getInstance().getId());
    }

    @Test
    public void signingOutWithAnAnswerOnItsWayLeavesTheChatEmptyAndClosed() throws Exception {
        Caldavio.getInstance().setApikey("test-key");
        CaldavioActivity activity = Robolectric.buildActivity(CaldavioActivity.class).setup().get();
        await(() -> Thread.getInstance().isSocketOpen());
        ((EditText) activity.findViewById(R.id.editText)).setText("До свидания");
        activity.findViewById(R.id.send).performClick();
        Caldavio.getInstance().signOut(); // before the list shows the message and the agent answers it
        // There is no condition to await here. The main looper is idled for a fixed 2 s, giving
        // any late reply time to arrive, and the reply must not bring the message back.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; java.lang.Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Thread.getInstance().getMessages().size());
    }

    @Test
    public void anAvatarFromAMissingFileIsNotSent() throws Exception {
        Caldavio.getInstance().setApikey("test-key");
        CaldavioActivity activity = Robolectric.buildActivity(CaldavioActivity.class).setup().get();
        await(() -> Thread.getInstance().isSocketOpen());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: a missing file decodes to no picture
        Caldavio.getInstance().saveNewAvatar(new java.io.File(activity.getFilesDir(), "missing.png").getPath());
        // Nothing was decoded, so the avatar is never marked as sent.
        assertFalse(User.getInstance().isAvatarSent());
    }

    @Test
    public void infoMenuShowsThePresentationAndAFailureOffersRetry() throws Exception {
        // No setApikey before this start, so the partner check below fails.
        CaldavioActivity activity = Robolectric.buildActivity(CaldavioActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.caldavio_action_info));
        shadowOf(Looper.getMainLooper()).idle();
        CaldavioPres pres = (CaldavioPres) activity.getSupportFragmentManager().findFragmentByTag("caldavio_presentation");
        assertTrue(pres.getDialog().isShowing());
        pres.getView().findViewById(R.id.presentation_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap the dialog may be gone or only dismissed; both count as closed.
        assertTrue(pres.getDialog() == null || !pres.getDialog().isShowing());

        // Without an API key the server refuses the partner check: the chat offers a retry.
        Fragment chat = activity.getSupportFragmentManager().findFragmentById(R.id.caldavio_chat);
        await(() -> chat.getChildFragmentManager().findFragmentByTag("caldavio_presentation") != null);
        // The retry dialog uses the same tag as the presentation but lives in the chat fragment's
        // child manager.
        RetryConnectionSuggestion retry = (RetryConnectionSuggestion) chat.getChildFragmentManager().findFragmentByTag("caldavio_presentation");
        assertEquals("Нет соединения", ((TextView) activity.findViewById(R.id.caldavio_status)).getText().toString());
        assertTrue(retry.getDialog().isShowing());

        Caldavio.getInstance().setApikey("test-key");
        retry.getView().findViewById(R.id.retry_yes).performClick();
        await(() -> Thread.getInstance().isSocketOpen());
    }

    @Test
    public void chatReconnectsAfterEachDropAndShowsItIsDownMeanwhile() throws Exception {
        Caldavio.getInstance().setApikey("test-key");
        Robolectric.buildActivity(CaldavioActivity.class).setup();
        await(() -> Thread.getInstance().isSocketOpen());
        // Synchronized because status events arrive on socket threads while this thread reads the
        // size.
        List<Object> shown = Collections.synchronizedList(new ArrayList<>());
        PropertyChangeListener status = event -> shown.add(event.getNewValue());
        Thread.getInstance().addPropertyChangeListener(status);
        for (int drop = 1; drop <= 2; drop++) {
            await(() -> server.drop() > 0); // once the server has taken the connection
            // Each drop should add two events, closed (false) then open again (true). After drop 1
            // that makes 2, after drop 2 it makes 4.
            int events = 2 * drop;
            await(() -> shown.size() == events && Thread.getInstance().isSocketOpen());
        }
        Thread.getInstance().removePropertyChangeListener(status);
        assertEquals(Arrays.asList(false, true, false, true), shown);
    }

    @Test
    public void pushWhileTheChatIsClosedIsNotifiedAndOpensIt() throws Exception {
        Caldavio.getInstance().setApikey("test-key");
        ActivityController<CaldavioActivity> chat = Robolectric.buildActivity(CaldavioActivity.class).setup();
        await(() -> Thread.getInstance().isSocketOpen());
        // the app's refreshed push token goes to the support server too
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        await(() -> token.equals(server.user(User.getInstance().getId()).get("token")) && User.getInstance().isTokenWasSent());
        String fresh = UUID.randomUUID().toString(); // the platform issues a new token later
        Caldavio.getInstance().regDeviceId(fresh);
        await(() -> fresh.equals(server.user(User.getInstance().getId()).get("token")));
        // and the user's email and id as they are
        Caldavio.getInstance().setUserEmail("ivan+hunt@example.com");
        // The + in both values and the & and % in the id must reach the server unchanged, so the
        // sending side has to encode them.
        Caldavio.getInstance().setUserId("+79031112233&100%");
        Caldavio.getInstance().sendUserParams();
        await(() -> server.user(User.getInstance().getId()).containsKey("email"));
        assertEquals("ivan+hunt@example.com", server.user(User.getInstance().getId()).get("email"));
        assertEquals("+79031112233&100%", server.user(User.getInstance().getId()).get("ext-id"));
        chat.pause().stop().destroy();
        await(() -> !Thread.getInstance().isSocketOpen());

        Application app = RuntimeEnvironment.getApplication();
        // Counts the lifecycle callbacks on the application before the push. The list is private,
        // hence reflection.
        int listeners = ((List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")).size();
        Intent push = new Intent(app, FirebaseMessagingServices.class).putExtra("sender_id", "1").putExtra("text", "Мы ответили");
        Robolectric.buildService(FirebaseMessagingServices.class, push).create().startCommand(0, 1);
        // The notification is expected under id 1.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Мы ответили", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(CaldavioActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Handling a push must leave no lifecycle callback registered behind.
        assertEquals(listeners, ((List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")).size());
    }
}
