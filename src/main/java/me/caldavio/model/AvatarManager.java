package me.caldavio.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import me.caldavio.R;
import me.caldavio.Caldavio;
import me.caldavio.model.utils.CallbackNetwork;
import me.caldavio.network.AsyncImageDownloader;
import me.caldavio.network.NetworkRequest;

/**
 * Singleton that keeps circle-cropped avatar bitmaps per sender id in memory and mirrors them as
 * "<senderId>.png" files in app-private storage.
 */
public class AvatarManager {

    /**
     * Keyed by sender id; a key is present once a load has started, even if it holds only the
     * default image.
     */
    HashMap<String, Bitmap> avatars;
    /**
     * Last avatar URL the server returned per sender id; a new download happens only when the URL
     * differs from this one.
     */
    HashMap<String, URL> avatarsURL;
    private Context context;
    private AvatarLoadListener delegate;
    private boolean isInitialized;

    //Constructors and init
    //Patron Singleton
    private static AvatarManager ourInstance = new AvatarManager();

    /**
     * Runs during static initialization, so Caldavio must already have a context when this class is
     * first touched.
     */
    private AvatarManager() {
        init(Caldavio.getInstance().getContext());
    }

    /**
     * Clears both caches, so every avatar is reloaded from disk and the server on the next
     * request.
     */
    public void init(Context c) {
        avatars = new HashMap<>();
        avatarsURL = new HashMap<>();
        setContext(c);
        setInitialized(false);
    }

    //Avatars Methods

    /**
     * Retrieves the avatar of sender from phone, return caldavio default avatar if not exist.
     * @param senderId the id of sender to retrieve avatar image.
     * @return the avatar sender bitmap or image default.
     */
    public Bitmap getNotificationAvatarForSender(String senderId) {
        Bitmap myBitmap;
        try {
            InputStream input = getContext().getApplicationContext().openFileInput(senderId + ".png");
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
            // Any failure (no file, bad id) falls back to the default drawable; this path does not
            // crop to a circle or touch the cache.
            myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.caldavio_usr_blue);
        }
        return myBitmap;
    }

    /**
     * Retrieves the avatar of sender from memory, return caldavio default avatar if not exist.
     * @param senderId the id of sender to retrieve avatar image.
     * @return the avatar sender bitmap or image default.
     */
    public Bitmap getAvatarForSender(String senderId) {
        Bitmap bitmap;
        if(senderId != null) {
            // The first request for a sender fills the cache synchronously from disk (or the
            // default image) before the network refresh is started.
            if(!avatars.containsKey(senderId)) {
                loadAvatarForSenderId(senderId);
            }
            // After loadAvatarForSenderId this holds at least the default image, since
            // addAvatarImage always stores a value.
            bitmap = avatars.get(senderId);
        } else {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.caldavio_usr_blue);
        }
        return bitmap;
    }

    /**
     * Add the image (bitmap) of sender in avatars
     * @param img the bitmap to cropToCircle and add to avatars
     * @param senderId the id of sender to retrieve avatar image.
     */
    public void addAvatarImage(Bitmap img, String senderId) {
        // A null image means no file or a failed decode; storing the cropped default keeps
        // getAvatarForSender from returning null.
        if (img == null) {
            Bitmap tmpAvatar = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.caldavio_usr_blue);
            tmpAvatar = cropToCircle(tmpAvatar);
            avatars.put(senderId, tmpAvatar);
        } else {
            avatars.put(senderId, cropToCircle(img));
        }
        // The delegate may be unset; the catch swallows the resulting exception and any error
        // thrown by the listener.
        try {
            getDelegate().onAvatarLoaded();
        } catch (Exception e) {}
    }

    /**
     * transforms bitmap in round bitmap.
     * @param bitmap bitmap.
     * @return bitmap round.
     */
    private Bitmap cropToCircle(Bitmap bitmap) {
        // Side of the largest square that fits, e.g. 200x150 gives 150; the top-left square is
        // kept and the rest is cut off.
        int size;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            size = bitmap.getHeight();
        } else {
            size = bitmap.getWidth();
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * load the image from phone, then ask the server in background for the avatar url and download it if it changed.
     * @param senderId sender id to load image from.
     */
    public void loadAvatarForSenderId(String senderId) {
        InputStream input;
        Bitmap myBitmap = null;
        try {
            input = getContext().getApplicationContext().openFileInput(senderId + ".png");
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
        } finally {
            // Done in finally so the cache gets an entry, and the server is asked, even when the
            // local file is missing.
            addAvatarImage(myBitmap, senderId);
            final String senderIdFinal = senderId;
            CallbackNetwork success = new CallbackNetwork() {
                @Override
                public void run() {
                    try {
                        // The response body is expected to be the plain avatar URL as UTF-8 text;
                        // a malformed URL is swallowed by the catch.
                        String stringFinalUrl = new String(getResponseBody(),Charset.forName("UTF-8"));
                        URL finalUrl = new URL(stringFinalUrl);
                        // Compares against the URL last seen this session; after init the map is
                        // empty, so the first response always triggers a download.
                        if (!finalUrl.equals(avatarsURL.get(senderIdFinal))) {
                            avatarsURL.put(senderIdFinal, finalUrl);
                            AsyncImageDownloader asyncImgLoader = new AsyncImageDownloader(finalUrl.toString(), getContext(), new AsyncImageDownloader.ImageLoaderListener() {
                                @Override
                                public void onImageDownloaded(Bitmap bmp) {
                                    // Saved before it is added to the cache; saveImageToSD writes
                                    // only if the cache already holds an entry for this sender.
                                    saveImageToSD(bmp, senderIdFinal);
                                    addAvatarImage(bmp, senderIdFinal);
                                }
                            });
                            asyncImgLoader.execute();
                        }
                    } catch (Exception e) {
                    }

                }
            };

            CallbackNetwork failure = new CallbackNetwork() {
                @Override
                public void run() {
                    //Nothing to do here!
                }
            };
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("user-id",senderId);
            NetworkRequest nr = new NetworkRequest();
            nr.httpSent("caldavio-server/rest/users/" + senderId + "/avatar", "get", headers, null,success,failure);
        }
    }

    //Avatars storage methods

    /**
     * Saves the image bmp in the app's private storage if it have been set in avatars.
     * @param bmp the bitmap to save.
     * @param senderId the id of sender of the image.
     */
    public void saveImageToSD(Bitmap bmp, String senderId) {
        // Writes only a non-null bitmap for a sender that already has a cache entry, and
        // overwrites any earlier file.
        if (bmp != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (avatars.get(senderId) != null) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                try {
                    FileOutputStream fos = getContext().getApplicationContext().openFileOutput(senderId + ".png", Context.MODE_PRIVATE);
                    fos.write(bytes.toByteArray());
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Avatar connect to server method

    /**
     * Sends the new avatar to the server.
     * @param pathToNewAvatar the path of the image to send.
     * @param success the success method
     * @param fail the fail method
     */
    public void saveNewAvatar(String pathToNewAvatar, final Runnable success, final Runnable fail) {

            CallbackNetwork successCallback = new CallbackNetwork() {
                @Override
                public void run() {
                    System.out.println("Avatars sent");
                    success.run();
                }
            };
            CallbackNetwork failureCallback = new CallbackNetwork() {
                @Override
                public void run() {
                    // No body when the server gave no answer or the file was no image.
                    System.out.println("Avatars sent failed" + (getResponseBody() == null ? "" : new String(getResponseBody(),Charset.forName("UTF-8"))));
                    fail.run();
                }
            };
        // Callbacks are built first, but an empty path or missing user id returns before any
        // request is sent, so neither callback runs.
        HashMap<String, String> headers = new HashMap<String, String>();   // empty
        if (pathToNewAvatar == null || pathToNewAvatar.equals("") || User.getInstance().getId() == null || User.getInstance().getId().equals("")) {
            // Nothing to do here
            return;
        }
        headers.put("user-id",User.getInstance().getId());
        NetworkRequest nr = new NetworkRequest();
        nr.httpFileSent("caldavio-server/rest/user/avatars/", pathToNewAvatar, headers, successCallback, failureCallback);
    }

    //Setters and getters
    public static AvatarManager getInstance() {
        return ourInstance;
    }

    public AvatarLoadListener getDelegate() {
        return delegate;
    }

    public void setDelegate(AvatarLoadListener delegate) {
        this.delegate = delegate;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    //Listener

    /**
     * Listener interface to implement like delegate
     */
        public interface AvatarLoadListener {
        void onAvatarLoaded();
    }
}
