/*
 * Stand-in for the phone: the start command. It starts the server stand-ins on this machine, points
 * the app's server setting at them, opens the launcher activity in Robolectric and reads commands
 * (standard input, or the file given as argument), one a line:
 *   tap ID|TEXT          tap the view with that id (or showing that text; a list row through its list)
 *   type ID|TEXT VALUE   type into that field (a date picker takes YYYY-MM-DD)
 *   back                 press back
 *   launch               open the app again from its icon (the launcher activity)
 *   allow | deny         answer the app's permission request
 *   location LAT LNG     set the device's location
 *   push TITLE|BODY[|KEY=VALUE...]  deliver a push message
 *   open TEXT            tap the shown notification whose title or text holds TEXT
 *   player NAME GENDER LAT LNG, move ID LAT LNG, leave ID, news TITLE|BODY|SLUG,
 *   place NAME|PHONE|WEBSITE|ADDRESS|LAT|LNG, sms PHONE, password PHONE   go to the game server
 *                        (GameServer.command): another player, news, a place, the SMS code last sent
 *                        to PHONE, the password sign-up issued to PHONE
 *   say ID TEXT, invite ID, answer ID allow|deny, meeting ID, join ID   the player ID writes to the
 *                        app's user, invites them, answers their invite, opens or joins a voice room
 *   photo                answer the app's open camera/gallery request with an image made here
 *   wait MS              let MS milliseconds pass
 *   show                 print the screen: visible texts, dialogs, toasts, notifications
 *   screenshot FILE.png  save the screen as PNG
 */
package ru.bralevan.lovehunter.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.caldavio.server.SupportChatServer;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.server.GameServer;


public class Device {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("lovehunter.server") == null) {
            System.setProperty("lovehunter.server", "127.0.0.1:" + freePorts());
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) System.setProperty("commands", args[0]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A port P with P, P+1 and P+2 free. */
    private static int freePorts() throws Exception {
        while (true) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            try (ServerSocket a = new ServerSocket(port + 1); ServerSocket b = new ServerSocket(port + 2)) {
                return port;
            } catch (Exception busy) {
                // try another
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = HLApplication.class)
    public static class Run {
        private final Application app = RuntimeEnvironment.getApplication();
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final List<Intent> outside = new ArrayList<>();
        private int toastsShown, startId;

        /** Before the application starts: it calls the support chat's server at once. */
        @BeforeClass
        public static void servers() throws Exception {
            String server = System.getProperty("lovehunter.server");
            int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
            UrlContent.install();
            GameServer.start(port);
            // The game server asks new users for the SMS code, as the app's confirm step expects.
            GameServer.smsVerification = true;
            SupportChatServer.start(port);
            System.out.println("servers on " + server);
        }

        @Test
        public void run() throws Exception {
            Robolectric.setupContentProvider(Gallery.class, "media");
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle(300);
            String file = System.getProperty("commands");
            BufferedReader in = new BufferedReader(new InputStreamReader(file == null ? System.in : new FileInputStream(file), "UTF-8"));
            String line;
            System.out.print("> ");
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    try {
                        command(line);
                    } catch (Exception e) {
                        System.out.println("! " + e);
                    }
                }
                System.out.print("> ");
            }
            System.out.println();
        }

        /** The back key, down and up, as the phone sends it: onKeyDown, then onBackPressed. */
        private void back(Activity activity) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        private void command(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "tap": tap(find(line.substring(4).trim())); break;
                case "type": type(find(w[1]), w[2]); break;
                case "back": back(top()); break;
                case "launch": start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())); break;
                case "allow": case "deny": permissions(w[0].equals("allow")); break;
                case "location": location(Double.parseDouble(w[1]), Double.parseDouble(w[2].split("\\s+")[0])); break;
                case "push": push(line.substring(5).split("\\|")); break;
                case "open": open(line.substring(5).trim()); break;
                case "player": case "move": case "leave": case "news": case "place": case "sms": case "password":
                case "say": case "invite": case "answer": case "meeting": case "join": System.out.println(GameServer.command(line)); break;
                case "photo": photo(); break;
                case "wait": settle(Long.parseLong(w[1])); return;
                case "show": show(); break;
                case "screenshot": screenshot(new File(w[1])); break;
                default: System.out.println("? tap, type, back, launch, allow, deny, location, push, open, player, move, leave, news, place, sms, password, say, invite, answer, meeting, join, photo, wait, show, screenshot");
            }
            settle(300);
        }

        // ---- the activities and services the app starts

        private Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        private void start(Intent intent) {
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            // The activity below is only paused, never stopped here, unlike Android, which also
            // stops an activity once another one covers it fully.
            stack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
        }

        @SuppressWarnings("unchecked")
        private Class<? extends Activity> activityClass(Intent intent) {
            try {
                ComponentName c = intent.getComponent();
                return (Class<? extends Activity>) Class.forName(c.getClassName());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        /** Runs the app's work for ms milliseconds: the main looper, its clock, and what it starts or finishes. */
        private void settle(long ms) throws Exception {
            long end = System.currentTimeMillis() + ms;
            do {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                for (View root : windows()) scroll(root);
                if (ShadowToast.shownToastCount() > toastsShown) {
                    toastsShown = ShadowToast.shownToastCount();
                    System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
                }
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                        start(next);
                    } else {
                        outside.add(next);
                        System.out.println(next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS")
                                ? "(the app asks for permissions: allow or deny)" : "(the app asks the phone: " + next + ")");
                    }
                }
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) startService(next);
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().isFinishing()) {
                        if (i > 0) result(stack.get(i).get(), stack.get(i - 1).get());
                        boolean wasTop = i == stack.size() - 1;
                        // Only the top one is still resumed: those under it were paused when it came.
                        ActivityController<? extends Activity> done = stack.remove(i);
                        if (wasTop) done.pause();
                        done.stop().destroy();
                        if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    }
                }
                if (stack.isEmpty()) {
                    System.out.println("(the app closed)");
                    System.exit(0);
                }
            } while (System.currentTimeMillis() < end);
        }

        /** Gives the result of a finished activity to the one that started it for a result. */
        private void result(Activity done, Activity caller) {
            try {
                shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException startedWithoutRequest) {
                // no result asked for
            }
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) throws Exception {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each intent builds and creates a new service instance that is never destroyed, while
            // Android creates a running service once and only calls onStartCommand again for later
            // starts.
            Robolectric.buildService(c, intent).create().startCommand(0, ++startId);
        }

        // ---- finding and using views

        /** The shown windows but those of the activities under the top one. */
        private List<View> windows() {
            List<View> under = new ArrayList<>();
            for (int i = 0; i < stack.size() - 1; i++) under.add(stack.get(i).get().getWindow().getDecorView());
            List<View> roots = new ArrayList<>();
            for (View v : WindowManagerGlobal.getInstance().getWindowViews()) if (v.isShown() && !under.contains(v)) roots.add(v);
            return roots;
        }

        private View find(String what) {
            List<View> roots = windows();
            for (String pkg : new String[]{app.getPackageName(), "android"}) {
                int id = app.getResources().getIdentifier(what, "id", pkg);
                for (int i = roots.size() - 1; id != 0 && i >= 0; i--) {
                    View v = roots.get(i).findViewById(id);
                    if (v != null && v.isShown()) return v;
                }
            }
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = byText(roots.get(i), what);
                if (v != null) return v;
            }
            throw new IllegalArgumentException("no view " + what);
        }

        /** Steps the views' scroll animations (a drawer opening) as the phone's frames do. */
        private void scroll(View v) {
            v.computeScroll();
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i));
            }
        }

        private View byText(View v, String text) {
            if (!v.isShown()) return null;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = byText(((ViewGroup) v).getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            // A view without text, such as the toolbar's drawer button, is found by its description.
        return v instanceof TextView && text.equals(((TextView) v).getText().toString()) || text.equals(String.valueOf(v.getContentDescription())) ? v : null;
        }

        private void tap(View v) {
            // A row of a list (as a dialog's items) is tapped through its list.
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int at = list.getPositionForView(row);
                    list.performItemClick(row, at, list.getItemIdAtPosition(at));
                    return;
                }
            }
            clickable(v).performClick();
        }

        private View clickable(View v) {
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
            return c.isClickable() ? c : v;
        }

        private void type(View v, String text) {
            if (v instanceof DatePicker) {
                String[] d = text.split("-");
                ((DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                return;
            }
            EditText field = editText(v);
            if (field == null) throw new IllegalArgumentException("not a field");
            field.requestFocus();
            // setText puts the whole text in at once, with no key events, unlike the phone's
            // keyboard, which enters it key by key.
            field.setText(text);
        }

        private EditText editText(View v) {
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    EditText e = editText(((ViewGroup) v).getChildAt(i));
                    if (e != null) return e;
                }
            }
            return null;
        }

        // ---- the phone's side: permissions, location, pushes, camera and gallery

        /** Answers the last permission request as the phone does: as the result of its request, so the activity can ask again. */
        private void permissions(boolean allow) {
            Intent request = null;
            for (Intent i : outside) if (i.getAction() != null && i.getAction().endsWith("REQUEST_PERMISSIONS")) request = i;
            if (request == null) throw new IllegalStateException("no permission request");
            outside.remove(request);
            String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            // Every requested permission gets the same answer, while the phone's dialog lets each
            // permission group be allowed or denied on its own.
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) shadowOf(app).grantPermissions(names);
            shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        }

        private void location(double lat, double lng) {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Both providers get the same point with a fixed accuracy of 5 metres at once, while a
            // real device reports each provider's own fixes with an accuracy that varies.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = new Location(provider);
                l.setLatitude(lat);
                l.setLongitude(lng);
                l.setAccuracy(5);
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).setProviderEnabled(provider, true);
                shadowOf(lm).simulateLocation(l);
            }
        }

        /** A push as FCM hands it to the app: the title and body as its notification, the rest as data. */
        private void push(String[] parts) throws Exception {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClassName(app, "ru.bralevan.lovehunter.FirebaseMessagingServices");
            intent.putExtra("gcm.notification.title", parts[0].trim());
            if (parts.length > 1) intent.putExtra("gcm.notification.body", parts[1].trim());
            for (int i = 2; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                intent.putExtra(kv[0].trim(), kv[1].trim());
            }
            startService(intent);
        }

        /** Sends the content intent of the notification that shows this text, as its tap does. */
        private void open(String text) throws Exception {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (android.service.notification.StatusBarNotification shown : nm.getActiveNotifications()) {
                Notification n = shown.getNotification();
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                        || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                    if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(shown.getTag(), shown.getId());
                    n.contentIntent.send();
                    return;
                }
            }
            throw new IllegalArgumentException("no notification " + text);
        }

        /** Answers the last camera or gallery request with a picture made here. */
        private void photo() throws Exception {
            Intent request = null;
            for (Intent i : outside) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()) || Intent.ACTION_PICK.equals(i.getAction())
                        || Intent.ACTION_GET_CONTENT.equals(i.getAction())) request = i;
            }
            if (request == null) throw new IllegalStateException("the app asked for no picture");
            outside.remove(request);
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(Color.rgb(120, 60, 160));
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(Color.YELLOW);
            canvas.drawCircle(320, 240, 150, paint);
            // The camera writes into the media store entry the app made; the gallery gives one of its own.
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) output = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            android.database.Cursor row = app.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            row.moveToFirst();
            File file = new File(row.getString(0));
            row.close();
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(output));
            System.out.println("photo " + file);
        }

        // ---- what the screen shows

        private void show() {
            List<View> roots = windows();
            for (View root : roots) {
                boolean dialog = root != top().getWindow().getDecorView();
                System.out.println(dialog ? "[dialog]" : "[" + top().getClass().getSimpleName() + "]");
                texts(root, "  ", null);
            }
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }

        private void texts(View v, String indent, String parentId) {
            if (!v.isShown()) return;
            String id = v.getId() > 0 ? name(v.getId()) : parentId;
            if (v instanceof DatePicker) {
                DatePicker d = (DatePicker) v;
                System.out.printf("%s%s: %d-%02d-%02d%n", indent, id, d.getYear(), d.getMonth() + 1, d.getDayOfMonth());
                return;
            }
            if (v instanceof EditText) {
                EditText e = (EditText) v;
                System.out.println(indent + "[" + id + "] " + (e.length() > 0 ? e.getText() : "(" + (e.getHint() != null ? e.getHint() : "") + ")"));
            } else if (v instanceof TextView && ((TextView) v).length() > 0) {
                System.out.println(indent + ((TextView) v).getText() + (id != null && v.isClickable() ? "  [" + id + "]" : ""));
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent, id);
            }
        }

        private String name(int id) {
            try {
                return app.getResources().getResourceEntryName(id);
            } catch (Exception e) {
                return null;
            }
        }

        private void screenshot(File file) throws Exception {
            List<View> roots = windows();
            View main = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots) {
                int save = canvas.save();
                if (root != main) {
                    canvas.drawARGB(120, 0, 0, 0);
                    canvas.translate((main.getWidth() - root.getWidth()) / 2f, (main.getHeight() - root.getHeight()) / 2f);
                }
                root.draw(canvas);
                canvas.restoreToCount(save);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file.getAbsolutePath());
        }
    }
}
