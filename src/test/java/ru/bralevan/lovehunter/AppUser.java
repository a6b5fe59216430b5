package ru.bralevan.lovehunter;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.socket.client.Socket;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLSocketManager;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.server.GameServer;
import rx.Observable;

/**
 * The app's user of a test (Иван, 30, new on the emptied game server stand-in, with a photo), and
 * the server's answers as a test waits for them.
 */
final class AppUser {

    /** Signs him up with this phone and logs him in, waiting with the test's until; gives his id. */
    static String signUp(Application app, String phone, Consumer<BooleanSupplier> until) throws Exception {
        // Every signup empties the server, so a test sees only the players it adds.
        GameServer.clear();
        Calendar dob = Calendar.getInstance();
        // Born 30 years back to the day, so the user is 30.
        dob.add(Calendar.YEAR, -30);
        String id = answer(RetrofitApiManager.registerNewUser("Иван", phone, "0",
                HLConst.formatForServer.format(dob.getTime())), until).get_id();
        // Later calls act as this user until a test sets another id.
        RetrofitApiManager.setUserId(id);
        // Each test's user gets its own socket, once its id is set: a socket left by a previous test,
        // or opened while this user signed up, named the previous user in its init and is closed.
        Field socket = HLSocketManager.class.getDeclaredField("socket");
        socket.setAccessible(true);
        // off() also drops the old socket's listeners, so its events reach no later test.
        if (socket.get(null) != null) ((Socket) socket.get(null)).disconnect().off();
        socket.set(null, null);
        File photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 150×150 PNG written to the cache serves as his photo.
            Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(RetrofitApiManager.changeUserAvatar(photo), until);
        return id;
    }

    /** The server's answer to the call, once the test's until has seen it; a failure fails the test. */
    @SuppressWarnings("unchecked")
    static <T> T answer(Observable<T> call, Consumer<BooleanSupplier> until) {
        // The one-element array lets the callbacks hand back the value or the error; only the last
        // one emitted is kept, and a null value reads as no answer yet.
        Object[] result = new Object[1];
        call.subscribe(value -> result[0] = value, error -> result[0] = error);
        until.accept(() -> result[0] != null);
        // An error fails the test with the server's failure as its cause.
        if (result[0] instanceof Throwable) throw new AssertionError((Throwable) result[0]);
        return (T) result[0];
    }
}
