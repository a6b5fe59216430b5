package ru.bralevan.lovehunter.helpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared keys, event names, request codes and formatters; string values must match what the peer
 * side sends and expects, so renaming a value breaks the protocol while renaming a constant does
 * not.
 */
public class HLConst {

    public static final int MAP_DEFAULT_ZOOM = 15;

    public static final String AGE = "age";
    public static final String GENDER = "gender";
    public static final String USER_ID = "userId";
    public static final String PHOTO = "photo";
    public static final String ORDER_ID = "orderId";
    /**
     * Not final, so any code can reassign this shared text at runtime.
     */
    public static String PREY_LIVED = "Цель убежала!";
    public static final String MESSAGES = "messages";
    public static final String PRODUCT_ID = "productId";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String CHAT_WITH_PEOPLE_NEARBY = "CHAT_WITH_PEOPLE_NEARBY";
    public static final String CHAT_WITH_PEOPLE_YOU_MET = "CHAT_WITH_PEOPLE_YOU_MET";
    public static final String PASSWORD = "password";
    public static final String SLEEPING = "sleeping";
    public static final String VIEWED_TOUR = "viewedTour";
    public static final String SHOW_VIDEO_DIALOG = "show";
    public static final String TARGET = "target";
    public static final int SACRIFICE_WOMAN = 1;
    public static final String BODY = "body";
    /**
     * Values containing a colon are socket event names; the rest are mostly JSON field or intent
     * extra keys.
     */
    public static final String CHAT_CONFIRM = "chat:confirm";
    public static final String CHATNEAR_MESSAGE = "chat:messageNear";
    public static final String CHAT_ID = "chatId";
    public static final String TITLE = "title";
    public static final String EXTRA = "extra";
    public static final String RECEIVER_ID = "receiverId";
    public static final String MESSAGE = "message";
    public static final String CHAT_MESSAGE = "chat:message";
    public static final int TARGET_LOVE = 0;
    public static final int INT_API_KEY = 0;
    public static final String SENDER_NAME = "senderName";
    public static final String RESPONSE = "response";
    public static final String USER_COUNTER = "userCounter";
    public static final String SENDER = "sender";
    public static final String RECEIVER = "receiver";
    public static final String MESSAGE_SEND_NEAR = "message:sendToNear";
    public static final String MESSAGE_SEND = "message:send";
    /**
     * Compared against server responses to an invite; 200, 201 and 208 are standard HTTP status
     * codes, so the values must stay in line with the server's replies.
     */
    public static final int INVITE_RESPONSE_ALREADY_INVITED = 208;
    public static final int INVITE_RESPONSE_YOU_ARE_INVITED = 200;
    public static final String MESSAGE_BODY = "messageBody";
    public static final String REMINDER = "reminder";
    public static final String VOISE_CREATE = "chats-voice:create";
    /**
     * Mutable shared state held in a constants class; every reader sees the latest value written
     * anywhere.
     */
    public static String distance = "";
    public static final int INVITE_RESPONSE_CREATED = 201;
    public static final String VOISE_LIST = "chats-voice:list";
    public static final String VOISE_LIST_SUCCESS = "chats-voice:list:success";
    public static final String VOISE_CONNECT = "chats-voice:connect";
    public static final String VOISE_CONNECT_SUCCESS = "chats-voice:connect:success";
    public static final String VOISE_CREATE_SUCCESS = "chats-voice:create:success";
    public static final int TARGET_FRIENDSHIP = 1;
    public static final int EMPTY_NUMBER = 0;
    public static final String VOISE_DELETE_SUCCESS = "chats-voice:delete:success";
    public static final String VOISE_DELETE_ERROR = "chats-voice:delete:error";
    public static final String TIME_START_OFFSET = "timeStartOffset";
    public static final String TARGET_GENDER = "targetGender";
    public static final String VOISE_DELETE = "chats-voice:delete";
    public static final String LOCATION = "location";
    public static final boolean SUBSCRIBE_TO_SELF = false;
    public static final String PHOTO_ORIGINAL = "photoOriginal";
    public static final String SMS_VERIFICATION = "smsVerification";
    public static final String VERIFICATION_CODE = "code";
    /**
     * Not final, unlike the other keys; a reassignment changes the key for all later readers and
     * writers.
     */
    public static String CHAT_TYPE_KEY = "CHAT_TYPE_KEY";
    public static final String ID = "_id";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String TYPE_CREATE = "create";
    public static final String STATUS = "status";
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String TIME_ZONE = "timezone";
    public static final String LANG = "language";
    public static final String NEED_TO_START_HUNT = "needToStartHunt";
    public static final int SEX_MAN = 0;
    public static final String THUMB = "thumb";
    public static final String IS_ACTIVE_GAME = "isActiveGame";
    public static final String DOB = "dob";
    public static final String TIME_RANGE = "timeRange";
    public static final String MURDERED = "murdered";
    public static final String SPOTTED = "spotted";
    public static final String AGE_START = "ageRangeStart";
    public static final String AGE_END = "ageRangeEnd";
    public static final String INIT_SUCCESS = "init:success";
    public static final String HUNT_STARTED_MAP = "hunt:startedMap";
    public static final String HUNT_PLAY_MAP = "hunt:playMap";
    public static final String HUNT_SPOTTED = "hunt:spotted";
    public static final String GEOMETRY = "geometry";
    public static final String UNLIMITED_SHOTS = "unlimitedShots";
    public static final String NOTIFY = "notify";
    public static final String HUNT_SLEEP = "hunt:sleep";
    public static final String HUNT_STARTED = "hunt:started";
    public static final String HUNT_CANCEL = "hunt:cancel";
    public static final String GCM_ID = "gcmId";
    public static final String HUNT_CANCEL_CONFIRM = "hunt:cancelConfirm";
    public static final String NEW_MESSAGE = "new_message";
    public static final String HUNT_FINISH = "hunt:finish";
    public static final int SEX_WOMAN = 1;
    public static final String INIT_EXISTS = "init:socketExists";
    public static final String TOKEN = "token";
    public static final String SECRET = "YOUR_SECRET";
    public static final String TIME_END = "timeEnd";
    public static final String NAME = "name";
    public static final String HUNTING = "hunting";
    public static final String SOCKET_INIT = "init";
    public static final String START_HUNT_AT_TIME = "StartHuntAtTime";
    public static final String HUNT_REJECT = "hunt:reject";
    public static final String FROM_FIRST_CONNECT = "from_first_connect";
    public static final String LNG = "lng";
    public static final String AGE_RANGE = "ageRange";
    public static final String NEW_NEAR_MESSAGE = "newnear_message";
    public static final String PHONE = "phone";
    public static final String FLIRTATION = "flirtation";
    public static final String FRIENDSHIP = "friendship";
    public static final String TYPE_LIST = "list";
    public static final String PAGE = "page";
    public static final String PROFILE = "profile";
    public static final String CHAT = "chat";
    public static final String FOREGROUND_NOTIFICATION_FROM_SERVER = "FOREGROUND_NOTIFICATION_FROM_SERVER";
    public static final String HUNT_START = "hunt:start";
    public static final String TIME_START = "timeStart";
    public static final String CONFIRM_PASSWORD = "passConfirm";
    public static final String SHOTS = "shots";
    public static final String IMAGE_URI = "imageUri";
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public static final String FROM_CREATE = "from_create";
    public static final String WEBSITE = "website";
    /**
     * Request codes must differ from one another within one activity so that results can be told
     * apart.
     */
    public static final int REQUEST_CAMERA = 1337;
    public static final int REQUEST_GALLERY = 1338;
    public static final int REQUEST_CROPPER = 1234;
    public static final String HUNT_SCAN = "hunt:scan";
    public static final String TIME_END_OFFSET = "timeEndOffset";
    /**
     * SimpleDateFormat is not thread-safe; these shared instances must not be used from several
     * threads at once without synchronizing.
     */
    public static final SimpleDateFormat formatForDob = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    public static final SimpleDateFormat formatForChat = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
    /**
     * Locale.UK keeps digits and separators fixed regardless of the device language. The 'Z' is a
     * quoted literal, so no zone is parsed or printed; the formatter's time zone must be set to
     * UTC by its caller for the suffix to be truthful.
     */
    public static final SimpleDateFormat formatForServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
    public static final int SACRIFICE_MAN = 0;
    public static final String HUNT_START_MAP = "hunt:startMap";
    public static final String HUNT_MURDERED = "hunt:murdered";
    public static final String VOICE = "voice";
    public static final String LAST_MESSAGE = "lastMessage";
    public static final String SCANNING = "scanning";
    public static final String canceled = "canceled";
    public static final String HUNT_CANCELED = "hunt:canceled";
    public static final String NEW_INVITE = "invite_near";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final int TARGET_FLIRTATION = 2;
    public static final String FROM_MESSAGE = "fromMessage";
    public static final String FROM_NOTIFICATION = "fromNotification";
    public static final String FROM_HUNT = "fromHunt";
    public static final String FROM_NEXT = "from_next";
    /**
     * Distinct values keep chat and game results separate in onActivityResult.
     */
    public static final int REQUEST_FOR_CHATS = 123;
    public static final int REQUEST_FOR_GAME = 124;
    public static final String LOCATION_LOG = "Location_log";
    public static final String VERIFIED = "isVerified";
    public static final String LOVE = "love";
    public static final String LOG_ERROR = "log:error";
    public static final String LATITUDE = "latitude";
    public static final String LONGOTUDE = "longitude";
    public static final String LAT = "lat";
}
