package ru.bralevan.lovehunter;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.bralevan.lovehunter.models.AnnouncementMessage;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.otherLibraries.Utils;
import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * The app's Firebase database calls: the user records of "UsersTable" (profile, push token, paid
 * periods), the announcement threads, and the notifications queued for other users.
 */
public class FirebaseUtil {

    /**
     * These are child keys in the database. Renaming one means readers no longer find data already
     * stored under the old key.
     */
    private static final String USERS = "UsersTable";
    private static final String ANNOUNCEMENTS = "Announcements";
    private static final String NOTIFICATIONS = "Notifications";
    private static final String NEAR_CHAT = "billingNearChat";
    private static final String ANNOUNCEMENT = "billingAnnouncement";
    private static final String VIDEO = "billingVideo";
    private static final String ALL = "billingAll";
    /** An announcement thread shows the latest five. */
    private static final int THREAD_SIZE = 5;

    /**
     * Every per-user field lives under UsersTable/<userId>.
     */
    private static DatabaseReference user(String userId) {
        return FirebaseDatabase.getInstance().getReference(USERS).child(userId);
    }

    /**
     * Restores the paid periods kept on the user's record into the local preferences.
     */
    public static void getUserData(String userId, Context context) {
        // With a null id nothing is read and the preferences stay as they are.
        if (userId == null) return;
        user(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives null for an absent child, so each period is restored only if it
                // was ever written.
                Long nearChat = dataSnapshot.child(NEAR_CHAT).getValue(Long.class);
                Long announcement = dataSnapshot.child(ANNOUNCEMENT).getValue(Long.class);
                Long video = dataSnapshot.child(VIDEO).getValue(Long.class);
                Long all = dataSnapshot.child(ALL).getValue(Long.class);
                if (nearChat != null) Utils.saveNearChatAccess(context, nearChat);
                if (announcement != null) Utils.saveAnnouncementDate(context, announcement);
                if (video != null) Utils.saveVideoDate(context, video);
                if (all != null) Utils.saveAllDate(context, all);
            }

            // A cancelled read leaves the local preferences unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static void updateToken(String userId, String fcmToken) {
        // This is the token that notify later reads as the "to" address of queued notifications.
        user(userId).child("token").setValue(fcmToken);
    }

    public static void updateBillingNearChat(String userId, long expiry) {
        // Overwrites any earlier expiry; the stored value is not compared first.
        user(userId).child(NEAR_CHAT).setValue(expiry);
    }

    public static void updateBuillingAnnoun(String userId, long expiry) {
        user(userId).child(ANNOUNCEMENT).setValue(expiry);
    }

    public static void updateBuillingVideo(String userId, long expiry) {
        user(userId).child(VIDEO).setValue(expiry);
    }

    public static void updateBuillingAll(String userId, long expiry) {
        user(userId).child(ALL).setValue(expiry);
    }

    /**
     * Mirrors the server profile onto the user's record, keeping its token and paid periods.
     */
    public static void updateProfile(ProfileResponse profile, Context context) {
        DatabaseReference ref = user(profile.get_id());
        ref.child("id").setValue(profile.get_id());
        // Absent strings are stored as "" so the child always exists. An absent photo, by
        // contrast, leaves the stored one as it was.
        ref.child("phone").setValue(profile.getPhone() != null ? profile.getPhone() : "");
        ref.child("name").setValue(profile.getName() != null ? profile.getName() : "");
        ref.child("gender").setValue(profile.getGender());
        ref.child("targetGender").setValue(profile.getTargetGender());
        ref.child("startAge").setValue(profile.getAgeRangeStart());
        ref.child("endAge").setValue(profile.getAgeRangeEnd());
        ref.child("gcmId").setValue(profile.getGcmId() != null ? profile.getGcmId() : "");
        if (profile.getPhoto() != null && profile.getPhoto().getProfile() != null
                && profile.getPhoto().getProfile().getUrl() != null) {
            // The stored photo is an absolute URL: the server base followed by the profile's
            // relative path.
            ref.child("photo").setValue(BuildConfig.server("http://api.example/") + profile.getPhoto().getProfile().getUrl());
        }
    }

    /**
     * Queues a notification for the user targetId, addressed to the push token on their record.
     */
    private static void notify(String targetId, Map<String, Object> message) {
        // The token is read once, at send time. A target with no token gets a null "to" entry.
        user(targetId).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The caller's map is changed here, after notify has returned, so callers must not
                // reuse it.
                message.put("to", dataSnapshot.getValue(String.class));
                // push() gives each notification a unique, time-ordered key under
                // Notifications/<targetId>.
                FirebaseDatabase.getInstance().getReference(NOTIFICATIONS).child(targetId).push().setValue(message);
            }

            // If the token read is cancelled, the notification is dropped without any report.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Tells the hunter targetId the prey's answer ("yes": the prey is being caught).
     */
    public static void sendMessageByIdPrayState(String targetId, String state) {
        Map<String, Object> message = new HashMap<>();
        message.put("screenState", "prey_state");
        message.put("state", state);
        notify(targetId, message);
    }

    /**
     * The "call of love": a notification to the prey targetId with two lines and the hunter's photo.
     */
    public static void sendMessageById(String targetId, String msg, String msg2, String senderPhoto,
                                       String senderId, Activity activity) {
        Map<String, Object> message = new HashMap<>();
        message.put("screenState", "hunter_signal");
        message.put("title", activity.getString(R.string.was_founded_prey));
        message.put("message", msg);
        message.put("messageTwo", msg2);
        message.put("photo", senderPhoto);
        message.put("senderId", senderId);
        notify(targetId, message);
    }

    private static DatabaseReference thread(int sex, int sacrifice) {
        // Threads are keyed "<sex>_<sacrifice>". For example, sex 1 with sacrifice 2 is thread
        // "1_2".
        return FirebaseDatabase.getInstance().getReference(ANNOUNCEMENTS).child(sex + "_" + sacrifice);
    }

    public static void sendAnnouncement(AnnouncementMessage message, int sex, int sacrifice) {
        // Push keys sort in insertion order, which getAnnouncementThread relies on to find the
        // newest.
        thread(sex, sacrifice).push().setValue(message);
    }

    /**
     * The thread's latest announcements, newest first, again on every change.
     */
    public static Observable<AnnouncementMessage[]> getAnnouncementThread(int sex, int sacrifice) {
        // Nothing is read until subscription, and each subscriber attaches its own listener.
        return Observable.create(subscriber -> {
            DatabaseReference ref = thread(sex, sacrifice);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    List<AnnouncementMessage> all = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // Children come oldest first in push-key order. Inserting at index 0
                        // reverses them, so the newest leads.
                        all.add(0, child.getValue(AnnouncementMessage.class));
                    }
                    // The whole thread is downloaded and only then cut. Eight announcements yield
                    // the newest 5, three yield all 3, and an empty thread emits an empty array.
                    subscriber.onNext(all.subList(0, Math.min(THREAD_SIZE, all.size())).toArray(new AnnouncementMessage[0]));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // onError ends the stream; the unsubscribe action below then detaches the
                    // listener.
                    subscriber.onError(new RuntimeException(String.valueOf(databaseError)));
                }
            };
            ref.addValueEventListener(listener);
            // Without this the listener stays attached and keeps downloading the thread after
            // unsubscription.
            subscriber.add(Subscriptions.create(() -> ref.removeEventListener(listener)));
        });
    }
}
