package ru.bralevan.lovehunter.network.retrofit;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.network.retrofit.model.requests.ChatRequest;
import ru.bralevan.lovehunter.network.retrofit.model.requests.LocationRequest;
import ru.bralevan.lovehunter.network.retrofit.model.requests.ProfileRequest;
import ru.bralevan.lovehunter.network.retrofit.model.requests.StartChatRequest;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ChatInviteResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ChatResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.InvitesResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.MeetingsResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.MessageBodyResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.NewsResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.RespondToChatInviteResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.SettingsResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.UploadResponse;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The game server's REST calls. Every call runs on the io scheduler and delivers on the main
 * thread. The server knows the caller by the "userId" header, the id set by setUserId (or by a
 * successful authorization).
 */
public class RetrofitApiManager {

    /**
     * Read by the OkHttp interceptor on io threads, and written by setUserId and by authorization.
     * While it is null, requests go out with no userId header.
     */
    private static String userId;

    /**
     * Retrofit builds each request from these annotations. The HLConst names are the form keys the
     * server reads, so changing one changes what is sent.
     */
    private interface Api {

        @FormUrlEncoded
        @POST("auth/login")
        Observable<ProfileResponse> authorization(@Field(HLConst.PHONE) String phone, @Field(HLConst.PASSWORD) String password);

        @FormUrlEncoded
        @POST("auth/code")
        Observable<ProfileResponse> checkSmsCode(@Field(HLConst.PHONE) String phone, @Field(HLConst.VERIFICATION_CODE) String code);

        @FormUrlEncoded
        @POST("users")
        Observable<ProfileResponse> registerNewUser(@Field("name") String name, @Field(HLConst.PHONE) String phone,
                                                    @Field("gender") String gender, @Field("dob") String dob);

        @GET("settings")
        Observable<SettingsResponse> getSettings();

        @GET("users/me")
        Observable<ProfileResponse> getUserInfo();

        @GET("hunt/state")
        Observable<ProfileResponse> getStateHunt();

        @POST("users/me/location")
        Observable<ProfileResponse> location(@Body LocationRequest request);

        @PUT("users/me")
        Observable<ProfileResponse> editProfile(@Body ProfileRequest request);

        @Multipart
        @POST("users/me/photo")
        Observable<UploadResponse> changeUserAvatar(@Part MultipartBody.Part photo);

        @Multipart
        @POST("users/me/photoOriginal")
        Observable<UploadResponse> changeUserOriginalAvatar(@Part MultipartBody.Part photo);

        @FormUrlEncoded
        @POST("payments")
        Observable<ProfileResponse> payToPlay(@Field(HLConst.PURCHASE_TOKEN) String purchaseToken,
                                              @Field(HLConst.ORDER_ID) String orderId, @Field(HLConst.PRODUCT_ID) String productId);

        @GET("users/near")
        Observable<List<ProfileResponse>> getNear();

        @GET("invites")
        Observable<InvitesResponse> getListOfInvites();

        @GET("invites/outgoing")
        Observable<InvitesResponse> getListOfOutgoingInvites();

        @FormUrlEncoded
        @POST("invites")
        Observable<ChatInviteResponse> sendChatInvite(@Field("receiver") String targetUserId);

        @FormUrlEncoded
        @POST("invites/{id}")
        Observable<RespondToChatInviteResponse> respondToChatInvite(@Path("id") String inviteId, @Field("answer") int answer);

        @POST("chats/{type}")
        Observable<ChatResponse> startNearChat(@Path("type") String chatType, @Body StartChatRequest request);

        @GET("chats")
        Observable<List<ChatResponse>> getChats(@Query("type") String chatsType);

        @POST("chats/messages")
        Observable<List<MessageBodyResponse>> getChatMessages(@Body ChatRequest request);

        @GET("news")
        Observable<List<NewsResponse>> getNews();

        @GET("places")
        Observable<List<MeetingsResponse>> getMeetingsPlaces();
    }

    /**
     * Built once when the class loads. Every call below goes through this one client and its
     * interceptor.
     */
    private static final Api api = new Retrofit.Builder()
            .baseUrl(BuildConfig.server("https://api.example/"))
            .client(new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // The header is added when the request is sent, not when the Observable is
                        // made, so it carries the userId current at subscription time.
                        Request request = chain.request();
                        if (userId != null) {
                            // header() replaces any userId header already on the request rather
                            // than adding a second one.
                            request = request.newBuilder().header(HLConst.USER_ID, userId).build();
                        }
                        return chain.proceed(request);
                    })
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(Api.class);

    /**
     * Retrofit's Observables are cold: nothing is sent until a subscription, and each new
     * subscription sends the request again. subscribeOn runs the request on the io pool, and
     * observeOn hands results and errors to the main thread.
     */
    private static <T> Observable<T> call(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Logs in with the phone and password; the user it answers with becomes the caller.
     */
    public static Observable<ProfileResponse> authorization(String phone, String password) {
        // doOnNext sits inside call(), so the id is stored on the io thread before the profile
        // reaches the main thread, and a subscriber's onNext already sees it. On an error the
        // previous id stays.
        return call(api.authorization(phone, password).doOnNext(profile -> setUserId(profile.get_id())));
    }

    /**
     * Confirms a new user's phone with the code the server sent by SMS.
     */
    public static Observable<ProfileResponse> checkSmsCode(String phone, String code) {
        // Leaves the stored userId unchanged.
        return call(api.checkSmsCode(phone, code));
    }

    /**
     * gender is "0" or "1", dob in HLConst.formatForServer; the answer carries the new user's id and
     * the password the server issued.
     */
    public static Observable<ProfileResponse> registerNewUser(String name, String phone, String gender, String dob) {
        // Does not store the new id. setUserId must be called with it before any call that needs
        // to know the caller.
        return call(api.registerNewUser(name, phone, gender, dob));
    }

    public static Observable<SettingsResponse> getSettings() {
        return call(api.getSettings());
    }

    public static Observable<ProfileResponse> getUserInfo() {
        return call(api.getUserInfo());
    }

    /**
     * The profile of the caller's current prey.
     */
    public static Observable<ProfileResponse> getStateHunt() {
        return call(api.getStateHunt());
    }

    public static Observable<ProfileResponse> location(double lat, double lon) {
        return call(api.location(new LocationRequest(lat, lon)));
    }

    /**
     * Changes only the fields set in the request.
     */
    public static Observable<ProfileResponse> editProfile(ProfileRequest request) {
        return call(api.editProfile(request));
    }

    public static Observable<UploadResponse> changeUserAvatar(File file) {
        // The two uploads differ only in the path and the form part name.
        return call(api.changeUserAvatar(photoPart(HLConst.PHOTO, file)));
    }

    public static Observable<UploadResponse> changeUserOriginalAvatar(File file) {
        return call(api.changeUserOriginalAvatar(photoPart(HLConst.PHOTO_ORIGINAL, file)));
    }

    private static MultipartBody.Part photoPart(String name, File file) {
        // Always labelled image/png, whatever the file holds. The file is read when the body is
        // written on the io thread, so it must still exist then.
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
    }

    public static Observable<ProfileResponse> payToPlay(String purchaseToken, String orderId, String productId) {
        return call(api.payToPlay(purchaseToken, orderId, productId));
    }

    public static Observable<List<ProfileResponse>> getNear() {
        return call(api.getNear());
    }

    /**
     * Invites sent to the caller.
     */
    public static Observable<InvitesResponse> getListOfInvites() {
        return call(api.getListOfInvites());
    }

    /**
     * Invites the caller sent.
     */
    public static Observable<InvitesResponse> getListOfOutgoingInvites() {
        return call(api.getListOfOutgoingInvites());
    }

    public static Observable<ChatInviteResponse> sendChatInvite(String targetUserId) {
        return call(api.sendChatInvite(targetUserId));
    }

    /**
     * answer: 1 accepts, 0 denies.
     */
    public static Observable<RespondToChatInviteResponse> respondToChatInvite(String inviteId, int answer) {
        // Sent as a form field holding the digit.
        return call(api.respondToChatInvite(inviteId, answer));
    }

    /**
     * Opens (or finds) the chat of chatType with the user, and posts the message if it is not empty.
     */
    public static Observable<ChatResponse> startNearChat(String userId, String message, String chatType) {
        // The userId parameter is the other user's id and hides the static field of the same name
        // inside this method. chatType becomes the last path segment, and the id and message
        // travel in the JSON body.
        return call(api.startNearChat(chatType, new StartChatRequest(userId, message)));
    }

    public static Observable<List<ChatResponse>> getChats(String chatsType) {
        return call(api.getChats(chatsType));
    }

    /**
     * A page of a chat's messages, oldest first; page 1 holds the newest ones.
     */
    public static Observable<List<MessageBodyResponse>> getChatMessages(String chatId, int page) {
        // chatId and page travel in a POST body, not in the query.
        return call(api.getChatMessages(new ChatRequest(chatId, page)));
    }

    public static Observable<List<NewsResponse>> getNews() {
        return call(api.getNews());
    }

    public static Observable<List<MeetingsResponse>> getMeetingsPlaces() {
        return call(api.getMeetingsPlaces());
    }
}
