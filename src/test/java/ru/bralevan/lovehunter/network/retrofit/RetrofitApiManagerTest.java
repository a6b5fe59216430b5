package ru.bralevan.lovehunter.network.retrofit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;
import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ChatResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.InvitesResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.server.GameServer;
import rx.Notification;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class RetrofitApiManagerTest {

    @BeforeClass
    public static void server() {
        GameServer.startOnSetting();
    }

    /** Waits for the call's first item or error, delivered on the main looper. */
    public static <T> Notification<T> await(Observable<T> call) throws InterruptedException {
        // An array, so the lambdas can set the result.
        Notification<?>[] result = new Notification<?>[1];
        call.subscribe(v -> result[0] = Notification.createOnNext(v), e -> result[0] = Notification.createOnError(e));
        // At most 1000 rounds with a 10 ms sleep each, about ten seconds plus idle time; after
        // that the result is null and value() fails with NullPointerException.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            // Idling runs callbacks posted to the main looper; the sleep leaves time for the
            // network thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        @SuppressWarnings("unchecked") Notification<T> n = (Notification<T>) result[0];
        return n;
    }

    public static <T> T value(Observable<T> call) throws InterruptedException {
        Notification<T> n = await(call);
        // An error turns into an AssertionError carrying the cause, so the test fails showing the
        // server's error.
        if (n.isOnError()) throw new AssertionError(n.getThrowable());
        return n.getValue();
    }

    static ProfileResponse register(String name, String phone, String gender) throws InterruptedException {
        ProfileResponse user = value(RetrofitApiManager.registerNewUser(name, phone, gender, "1995-05-01T00:00:00.000Z"));
        // Every later call runs as this new user.
        RetrofitApiManager.setUserId(user.get_id());
        return user;
    }

    @Test
    public void authorizationThenUserInfoMapsToHLUser() throws Exception {
        ProfileResponse registered = register("Иван", "+79990000101", "0");
        // Cleared first, so the next assert shows that authorization itself sets the id.
        RetrofitApiManager.setUserId(null);
        value(RetrofitApiManager.authorization("+79990000101", registered.getPassword()));
        assertEquals(registered.get_id(), RetrofitApiManager.getUserId());
        value(RetrofitApiManager.location(55.75, 37.61));
        HLUser me = new ProfileResponseToHLUser().call(value(RetrofitApiManager.getUserInfo()));
        assertEquals(new LatLng(55.75, 37.61), me.getLocation());
        assertEquals(registered.get_id(), me.getId());
        assertEquals("Иван", me.getName());
        assertEquals(0, me.getSex());
        // A new user starts with sacrifice 1 and status "sleeping", as the server returns them.
        assertEquals(1, me.getSacrifice());
        assertEquals("sleeping", me.getStatus());
        assertEquals(registered.getPassword(), me.getPassword());
        assertTrue(me.getTarget().get("love"));
    }

    @Test
    public void loginTakesTheIssuedOrTheServicePasswordOnly() throws Exception {
        register("Пётр", "+79990000102", "0");
        // A wrong password comes back as an HTTP 401 error, not as a value.
        Throwable wrong = await(RetrofitApiManager.authorization("+79990000102", "guess")).getThrowable();
        assertEquals(401, ((HttpException) wrong).code());
        assertEquals("Пётр", value(RetrofitApiManager.authorization("+79990000102", "YOUR_PASSWORD")).getName());
    }

    @Test
    public void uploadedAvatarIsServedAtThePhotoHost() throws Exception {
        register("Анна", "+79990000103", "1");
        File file = File.createTempFile("hunter_", "");
        // Any bytes do; the served file must equal them byte for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(file.toPath(), png);
        value(RetrofitApiManager.changeUserAvatar(file));
        String url = value(RetrofitApiManager.getUserInfo()).getPhoto().getProfile().getUrl();
        // The profile photo URL is relative, so it is appended to the photo host.
        try (InputStream in = new URL(BuildConfig.server("http://photos.example/") + url).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    @Test
    public void inviteAnswersByWhoInvitedFirstAndAcceptingOpensANearbyChat() throws Exception {
        String anna = register("Анна", "+79990000104", "1").get_id();
        String ivan = register("Иван", "+79990000105", "0").get_id();
        // Ivan's first invite to Anna gives 201; the same invite again gives 208.
        assertEquals(201, value(RetrofitApiManager.sendChatInvite(anna)).getCode());
        assertEquals(208, value(RetrofitApiManager.sendChatInvite(anna)).getCode());
        RetrofitApiManager.setUserId(anna);
        // Anna inviting Ivan, who invited her first, gives 200.
        assertEquals(200, value(RetrofitApiManager.sendChatInvite(ivan)).getCode());
        InvitesResponse invites = value(RetrofitApiManager.getListOfInvites());
        assertEquals("Иван", invites.getPendingInvites().get(0).getSenderProfile().getName());
        // Answer 1 accepts; the response names the sender, and the nearby chat is started with
        // that user.
        String inviter = value(RetrofitApiManager.respondToChatInvite(invites.getPendingInvites().get(0).get_id(), 1)).getData().getSender();
        value(RetrofitApiManager.startNearChat(inviter, "Привет", "CHAT_WITH_PEOPLE_NEARBY"));

        RetrofitApiManager.setUserId(ivan);
        // Seen from Ivan, his invite to Anna is now "allow".
        assertEquals("allow", value(RetrofitApiManager.getListOfOutgoingInvites()).getAllInvites().get(0).getStatus());
        List<ChatResponse> chats = value(RetrofitApiManager.getChats("CHAT_WITH_PEOPLE_NEARBY"));
        assertEquals("Анна", chats.get(0).getReceiver().getName());
        assertEquals("Привет", chats.get(0).getLastMessage().getBody());
        // The chat exists only as a nearby chat.
        assertEquals(0, value(RetrofitApiManager.getChats("CHAT_WITH_PEOPLE_YOU_MET")).size());
        // The first message was sent by Anna, who started the chat.
        assertEquals(anna, value(RetrofitApiManager.getChatMessages(chats.get(0).get_id(), 1)).get(0).getSender());
    }
}
