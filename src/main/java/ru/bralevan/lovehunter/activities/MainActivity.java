package ru.bralevan.lovehunter.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.VoiceChatListFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.AnnouncementFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.BuyShotsFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.ChatRequestsFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.ListOfChatsFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.MyCaldavioFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.NearFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.NewsFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.PlacesFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.ProfileFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLNotificationManager;
import ru.bralevan.lovehunter.helpers.HLRealm;
import ru.bralevan.lovehunter.helpers.HLSocketManager;
import ru.bralevan.lovehunter.helpers.HawkStorage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.otherLibraries.Utils;
import ru.bralevan.lovehunter.otherLibraries.drawer.MaterialAccount;
import ru.bralevan.lovehunter.otherLibraries.drawer.MaterialAccountListener;
import ru.bralevan.lovehunter.otherLibraries.drawer.MaterialNavigationDrawer;
import ru.bralevan.lovehunter.otherLibraries.drawer.MaterialSection;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

/**
 * Main screen: the drawer with the hunt, profile, chats, discovery, shop, voice and support
 * sections. It dispatches the extras it is started with (login, tour, game, notifications) and
 * passes activity and permission results on to its fragments.
 */
public class MainActivity extends MaterialNavigationDrawer implements MaterialAccountListener {
    private static final String _TAG = "MainActivity";

    /**
     * Permission request codes, matched in onRequestPermissionsResult; they must stay distinct
     * from each other and from the two result codes.
     */
    private static final int REQUEST_AUDIO = 101;
    private static final int REQUEST_CAMERA = 102;
    private static final int REQUEST_STORAGE = 103;
    private static final int REQUEST_PHOTO = 104;
    private static final int REQUEST_CAMERA_RESULT = HLConst.REQUEST_CAMERA;
    private static final int REQUEST_GALLERY_RESULT = HLConst.REQUEST_GALLERY;

    /**
     * The live main screen; set in init and kept, since socket and timer threads post to it.
     */
    public static Context MainActivityContext;
    /**
     * True between onResume and onPause.
     */
    public static boolean isActive = false;
    public static String videoRandomState = "";
    public static String buyButton = "";
    /**
     * One total shared by both chat badges. Nothing in this class decrements it.
     */
    public static int unreadChatCnt = 0;
    public static String age = "";
    public static ImageView drawerImage;
    public static TextView drawerName;
    public static TextView drawerAge;
    public static Uri imageUri;

    /**
     * Receives the socket's chat messages: the open chat takes them, otherwise those notified (not
     * a blocked partner's, nor the user's own) are counted on the chat sections' badge. Runs on
     * the socket thread.
     */
    public static HLSocketManager.GetExec executor = args -> {
        // isActive decides, not ChatActivity's current, so messages arriving while a chat is
        // paused are notified instead.
        if (ChatActivity.isActive) {
            ChatActivity.getMessageChat(args);
        } else {
            // false means nothing was notified (own or blocked sender), and the badge stays as it
            // is.
            if (!HLNotificationManager.setMessageNotification(HLApplication.appContext, args)) return;
            unreadChatCnt++;
            // The badge is updated on the UI thread, and only once the main screen has been
            // created.
            if (MainActivityContext != null) {
                MainActivity main = (MainActivity) MainActivityContext;
                main.runOnUiThread(main::setUnreadChatCounter);
            }
        }
    };

    private MaterialSection huntSection, profileSection, chatsMetSection, chatsNearSection,
            requestsSection, nearSection, newsSection, placesSection, announcementSection,
            shopSection, voiceSection, supportSection;

    /**
     * Registered only between onResume and onPause, so server notifications arriving while this
     * screen is paused leave the badge alone.
     */
    private final BroadcastReceiver serverNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("new_message".equals(intent.getStringExtra("Tag"))) {
                unreadChatCnt++;
                setUnreadChatCounter();
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        MainActivityContext = this;
        drawerImage = (ImageView) findViewById(R.id.user_photo);
        drawerName = (TextView) findViewById(R.id.user_name);
        drawerAge = (TextView) findViewById(R.id.user_age);
        updateDrawer();
        // drawerName holds the profile name only after updateDrawer, so the account has to be
        // added after it.
        addAccount(new MaterialAccount(drawerName.getText().toString(), age));
        setAccountListener(this);

        huntSection = newSection(getString(R.string.play_hunt), new BeginGameFragment());
        profileSection = newSection(getString(R.string.section_profile), new ProfileFragment());
        chatsMetSection = newSection(getString(R.string.section_chats_met), ListOfChatsFragment.newInstance(HLConst.CHAT_WITH_PEOPLE_YOU_MET));
        chatsNearSection = newSection(getString(R.string.section_chats_near), ListOfChatsFragment.newInstance(HLConst.CHAT_WITH_PEOPLE_NEARBY));
        requestsSection = newSection(getString(R.string.section_requests), new ChatRequestsFragment());
        nearSection = newSection(getString(R.string.section_near), new NearFragment());
        newsSection = newSection(getString(R.string.section_news), new NewsFragment());
        placesSection = newSection(getString(R.string.section_places), new PlacesFragment());
        announcementSection = newSection(getString(R.string.section_announcements), new AnnouncementFragment());
        shopSection = newSection(getString(R.string.section_shop), new BuyShotsFragment());
        voiceSection = newSection(getString(R.string.section_voice), new VoiceChatListFragment());
        supportSection = newSection(getString(R.string.section_support), new MyCaldavioFragment());
        // The sections are added in this order, which is their order in the drawer.
        for (MaterialSection section : new MaterialSection[]{huntSection, profileSection, chatsMetSection,
                chatsNearSection, requestsSection, nearSection, newsSection, placesSection,
                announcementSection, shopSection, voiceSection, supportSection}) {
            addSection(section);
        }

        // Reaching the main screen means the registration is complete (BootReceiver reads this).
        Utils.saveRegisterState(this, "finish_state");
        // A stored unread flag with no count in memory, as after a restart, shows a badge of 1
        // rather than the real number.
        if (UsersLocalData.getHasUnreadMes(this) && unreadChatCnt == 0) {
            unreadChatCnt = 1;
        }
        setUnreadChatCounter();
        HLSocketManager.startSocket();
        // Dispatched last, since it selects sections that must already exist.
        dispatch(getIntent());
    }

    /**
     * Picks the section and the action that the starting intent asks for.
     */
    private void dispatch(Intent intent) {
        String screenState = intent.getStringExtra("screenState");
        // Message notifications always open the met-chats list, even for a nearby chat.
        if ("new_message".equals(screenState) || intent.getBooleanExtra("fromMessage", false)) {
            setSection(chatsMetSection);
            return;
        }
        setSection(huntSection);
        // A hunt notification carries the prey as JSON in "extra". Malformed JSON leaves just the
        // hunt section selected.
        if (intent.getBooleanExtra("fromHunt", false) && intent.getStringExtra("extra") != null) {
            try {
                openGame(gameBundle(new JSONObject(intent.getStringExtra("extra")), "spotted"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intent.getBooleanExtra(HLConst.NEED_TO_START_HUNT, false)
                || intent.getBooleanExtra("isActiveGame", false)) {
            BeginGameFragment.tryToStartHunt(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return these extras instead of the launch ones.
        setIntent(intent);
        dispatch(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        MainActivityContext = this;
        IntentFilter filter = new IntentFilter("FOREGROUND_NOTIFICATION_FROM_SERVER");
        // RECEIVER_NOT_EXPORTED exists from API 33; with it, other apps' broadcasts cannot reach
        // the receiver.
        if (android.os.Build.VERSION.SDK_INT >= 33)
            registerReceiver(serverNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(serverNotificationReceiver, filter);
    }

    @Override
    protected void onPause() {
        isActive = false;
        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(serverNotificationReceiver);
        super.onPause();
    }

    /**
     * Puts the current profile's name, age and photo into the drawer header.
     */
    private void updateDrawer() {
        // Without a birth date the age keeps whatever value it had before.
        if (HLApplication.currentProfile.getDob() != null) {
            age = HLHelper.calculateAge(HLApplication.currentProfile.getDob()) + " " + getString(R.string.ages);
        }
        drawerName.setText(HLApplication.currentProfile.getName());
        drawerAge.setText(age);
        // Picasso loads asynchronously; the placeholder shows until the photo arrives.
        Picasso.with(this).load(HLApplication.currentProfile.getPhoto()).fit().centerCrop()
                .placeholder(R.drawable.placeholder).into(drawerImage);
    }

    /**
     * Fetches the profile, stores it, then refreshes the drawer and the profile screen.
     */
    public static void getUserInfo() {
        RetrofitApiManager.getUserInfo()
                .subscribe(profileResponse -> HLRealm.writeToRealmFromBundle(new ProfileResponseToHLUser().call(profileResponse), extras -> {
                            // The drawer is refreshed only if the main screen exists; the profile
                            // screen is told in every case.
                            if (MainActivityContext != null) ((MainActivity) MainActivityContext).updateDrawer();
                            ProfileFragment.executorForStart.execute(extras);
                        }),
                        throwable -> Log.e(_TAG, "getUserInfo: " + throwable));
    }

    /**
     * Called by the service on each of its broadcasts; only the main screen needs the refresh.
     */
    public static void updateUserInfo() {
        // Moves getUserInfo onto the UI thread; the request itself still completes asynchronously.
        if (MainActivityContext != null) {
            ((Activity) MainActivityContext).runOnUiThread(MainActivity::getUserInfo);
        }
    }

    /**
     * The extras GameActivity reads, from a hunt payload (the socket's or a notification's).
     */
    private static Bundle gameBundle(JSONObject prey, String status) throws JSONException {
        // Absent keys become "" through optString, and photo and location are left out when
        // missing.
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("name", prey.optString("name"));
        bundle.putString("age", prey.optString("age"));
        bundle.putString("_id", prey.optString("_id"));
        JSONObject photo = prey.optJSONObject("photo");
        if (photo != null && photo.optJSONObject("profile") != null) {
            // Stored as an absolute URL: the server base followed by the profile's relative path.
            bundle.putString("photo", BuildConfig.server("https://api.example/") + photo.getJSONObject("profile").getString("url"));
        }
        JSONArray loc = prey.optJSONArray("location");
        // Index 0 becomes the latitude and index 1 the longitude. An array with fewer than two
        // entries leaves location out.
        if (loc != null && loc.length() > 1) {
            bundle.putParcelable("location", new LatLng(loc.getDouble(0), loc.getDouble(1)));
        }
        return bundle;
    }

    private static void openGame(Bundle extra) {
        // MainActivityContext must already be set. The game starts from the UI thread because
        // callers run on socket or network threads.
        MainActivity main = (MainActivity) MainActivityContext;
        main.runOnUiThread(() -> main.startActivityForResult(
                new Intent(main, GameActivity.class).putExtra("extra", extra), HLConst.REQUEST_FOR_GAME));
    }

    /**
     * A prey was spotted (socket thread, app in the foreground): open the game on it.
     */
    public static void spotted(JSONObject prey) {
        if (MainActivityContext == null) return;
        try {
            openGame(gameBundle(prey, "spotted"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the hunt state from the server and, when asked, opens the game for a spotted, hunted
     * or caught prey, with the prey saved at hunt:spotted.
     */
    public static void getUserState(boolean openGame) {
        RetrofitApiManager.getUserInfo().subscribe(profileResponse -> {
            String status = profileResponse.getStatus();
            // Opens the game only for the three active states, and never over a game already on
            // screen.
            if (!openGame || MainActivityContext == null || GameActivity.isActive
                    || !("spotted".equals(status) || "hunting".equals(status) || "murdered".equals(status))) {
                return;
            }
            String prey = UsersLocalData.getPreyJSON(MainActivityContext);
            try {
                // With no saved prey, the bundle holds only the status, empty name, age and id,
                // and the chatId.
                Bundle extra = gameBundle(prey.isEmpty() ? new JSONObject() : new JSONObject(prey), status);
                extra.putString("chatId", profileResponse.getChatId());
                openGame(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, throwable -> Log.e(_TAG, "getUserState: " + throwable));
    }

    /**
     * The server confirmed or cancelled a hunt (socket thread): refresh the hunt screen.
     */
    public static void updateGameScreen() {
        // Only a hunt screen currently showing is refreshed; otherwise the event is dropped.
        if (MainActivityContext != null && BeginGameFragment.isActive) {
            ((Activity) MainActivityContext).runOnUiThread(BeginGameFragment::getUserFirstTime);
        }
    }

    /**
     * The server started the hunt (socket thread): show it on the hunt screen.
     */
    public static void executorHunt() {
        updateGameScreen();
    }

    public static void changeBuyShots(Activity activity) {
        // The activity must be the MainActivity, since any other fails the cast.
        MainActivity main = (MainActivity) activity;
        main.setSection(main.shopSection);
    }

    /**
     * Asks for the microphone, then creates the voice meeting or joins the chosen one.
     */
    public static void chackPerAudio(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ((MainActivity) activity).startVoiceChat();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
        }
    }

    private void startVoiceChat() {
        String type = UsersLocalData.getChaskVideoType(this);
        // Any stored type other than these two does nothing.
        if ("fromCreate".equals(type)) {
            HLSocketManager.createChat(RetrofitApiManager.getUserId());
        } else if ("fromConnect".equals(type)) {
            // chats-voice:connect:success reads the session and its origin under these keys.
            String sessionId = UsersLocalData.getConnectToChatSessionId(this);
            UsersLocalData.saveVideoSesionId(this, sessionId);
            UsersLocalData.saveOnVideoChatFrom(this, "");
            HLSocketManager.connectToVideoChat(sessionId);
        }
    }

    public void selectLetKnow() {
        setSection(announcementSection);
    }

    public void setChatRequestsCounter(int count) {
        requestsSection.setNotifications(count);
    }

    public void setUnreadChatCounter() {
        // Both chat badges show the same total, because messages are not counted per chat type.
        chatsMetSection.setNotifications(unreadChatCnt);
        chatsNearSection.setNotifications(unreadChatCnt);
    }

    public void hideSoftKeyboard() {
        HLHelper.hideSoftKeyboard(this);
    }

    public void checkPerAndTakePict() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HLHelper.editPhotoM(this, this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PHOTO);
        }
    }

    public void chackPerCam() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public void chackPerStore() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied. Only the first
        // permission is checked.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case REQUEST_AUDIO:
                if (granted) startVoiceChat();
                break;
            case REQUEST_PHOTO:
                // The photo request goes on to editPhotoM whatever the answer.
                HLHelper.editPhotoM(this, this);
                break;
            case REQUEST_CAMERA:
                if (granted) HLHelper.takePhoto(this);
                break;
            case REQUEST_STORAGE:
                if (granted) startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_RESULT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick stores its path before the cropper is started below.
        if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY_RESULT && data != null && data.getData() != null) {
            // CropperActivity reads the MediaStore path and prefixes "content://media" itself.
            HawkStorage.setImageUri(data.getData().getPath());
        }
        // Camera and gallery results both go through the cropper; its success then refreshes the
        // profile.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CAMERA_RESULT || requestCode == REQUEST_GALLERY_RESULT)) {
            startActivityForResult(new Intent(this, CropperActivity.class), HLConst.REQUEST_CROPPER);
        } else if (resultCode == RESULT_OK && requestCode == HLConst.REQUEST_CROPPER) {
            getUserInfo();
        } else if ((requestCode >> 16) == 0) {
            // Results of requests made on the activity's behalf, as the shop's purchase.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // The support fragment list can hold null entries.
                if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAccountOpening(MaterialAccount account) {
        setSection(profileSection);
    }

    @Override
    public void onChangeAccount(MaterialAccount newAccount) {
    }
}
