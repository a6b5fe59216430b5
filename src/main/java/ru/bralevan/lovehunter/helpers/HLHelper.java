package ru.bralevan.lovehunter.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.GameActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.activities.TourActivity;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.ProfileFragment;
import ru.bralevan.lovehunter.models.HLSender;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;

public class HLHelper {

    public static Timer timerGame = new Timer();
    private static GameTimerTask gameTimerTask = new GameTimerTask();

    /**
     * Each call replaces the static timer and task without cancelling the previous one. Call
     * stopTimer first, or the earlier timer keeps firing. The first run is 6 s after start, and
     * then every 6 s.
     */
    public static void startTimer() {
        try {
            timerGame = new Timer();
            gameTimerTask = new GameTimerTask();
            timerGame.schedule(gameTimerTask, 6 * 1000, 6 * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopTimer() {
        try {
            // A cancelled Timer can never be scheduled again, which is why startTimer builds a new
            // Timer each time.
            timerGame.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static String getRealPathFromURI(Context mContext, Uri contentUri) {
        contentUri = Uri.parse("content://media" + contentUri.toString());
        String capturedImageFilePath;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(contentUri, projection, null, null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        capturedImageFilePath = cursor.getString(column_index_data);
        cursor.close();
        return capturedImageFilePath;
    }

    public static File getFileFromBitmap(Context mContext, Bitmap bitmap) {
        File file = null;
        try {
            // The name comes from a 32-bit hash of a random UUID, so a collision is possible. If
            // it happens, createNewFile leaves the existing file in place and it is overwritten.
            int ran = UUID.randomUUID().hashCode();
            file = new File(mContext.getCacheDir(), "hunter_" + String.valueOf(ran));
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The image is always forced to 150×150, which distorts non-square sources. PNG
            // ignores the quality value of 100.
            bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If writing fails partway, this can still return a file that is empty or incomplete
        // instead of null.
        return file;
    }

    public static JSONObject getJSONTargetFromHash(HashMap<String, Boolean> hashMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Missing keys give null, and JSONObject.put with a null value removes the key, so
            // absent flags are left out rather than written as false.
            jsonObject.put("love", hashMap.get("love"));
            jsonObject.put("friendship", hashMap.get("friendship"));
            jsonObject.put("flirtation", hashMap.get("flirtation"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    public static int getTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        // Uses the raw offset only, so daylight saving is ignored. Integer division truncates
        // toward zero, so a +5:30 zone gives 5 and a -3:30 zone gives -3.
        int time = timeZone.getRawOffset() / (60 * 60 * 1000);
        Log.w("getTimeZone", String.valueOf(time));
        return time;
    }

    public static int calculateAge(String day) {
        int age = 0;
        try {
            Calendar dob = Calendar.getInstance();
            dob.setTime(HLConst.formatForServer.parse(day));
            Calendar today = Calendar.getInstance();
            // This is a year difference corrected by day of year. DAY_OF_YEAR shifts by one after
            // Feb 29 in leap years, so on or near the birthday the result can be one year off.
            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            // birthday not yet reached this year
            if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A date that cannot be parsed, or a null one, yields 0 instead of an exception.
            age = 0;
        }
        return age;
    }

    /**
     * Turns an hour given relative to this device's zone into an hour in the 0–23 range. The wrap
     * only works for results within one day either side, since it adds or subtracts 24 just once.
     * For example, time 2 in zone +5 gives -3, which becomes 21.
     */
    public static int calculateTimeOffset(int time) {

        int currentOffset = time - getTimeZone();
        if (currentOffset < 0 || currentOffset > 23) {
            if (currentOffset < 0) {
                currentOffset = 24 + currentOffset;
            } else if (currentOffset > 23) {
                currentOffset = currentOffset - 24;
            }
        }
        return currentOffset;
    }

    public static void hideKeyboard(final Activity activity) {
        // Delayed by 200 ms so that focus has settled before the current view is read. If nothing
        // is focused at that point, the call does nothing.
        new Handler().postDelayed(() -> {
            View v = activity.getCurrentFocus();
            if (v == null)
                return;

            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }, 200L);
    }

    public static void showDialog(Context mContext, String msg) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.dialog_theme);
            dialog.setMessage(msg)
                    .setPositiveButton(mContext.getString(R.string.ok), (dialogInterface, i) -> {
                            }
                    ).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showDialog(Context mContext, String title, String msg, DialogInterface.OnClickListener OkListener) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.dialog_theme);
            dialog.setTitle(title);
            dialog.setMessage(msg);
            if (OkListener != null) {
                dialog.setPositiveButton(mContext.getString(R.string.ok), OkListener);
            }
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void editPhoto(Context mContext, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog_theme);
        String[] data = {"Галерея", "Камера"};
        builder.setItems(data, (dialog, item) -> {
            // Index 1 is "Камера" and index 0 is "Галерея", matching the order of the data array.
            // If permission is missing, the activity asks for it, after a rationale dialog when
            // one should be shown; its callback then opens the camera or the gallery.
            if (item == 1) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto(mContext);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.dialog_theme);
                        alert.setMessage(mContext.getResources().getString(R.string.cam_perm_text));
                        alert.setTitle(mContext.getResources().getString(R.string.perm_access));
                        alert.setPositiveButton(mContext.getString(R.string.ok), (dialogS, whichButton) -> {
                            ((TourActivity) mContext).chackPerCam();
                        });
                        alert.show();
                    } else {
                        ((TourActivity) mContext).chackPerCam();
                    }
                }
            } else {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    ((Activity) mContext).startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), HLConst.REQUEST_GALLERY);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.dialog_theme);
                        alert.setMessage(mContext.getResources().getString(R.string.stor_perm_text));
                        alert.setTitle(mContext.getResources().getString(R.string.perm_access));
                        alert.setPositiveButton(mContext.getString(R.string.ok), (dialogS, whichButton) -> {
                            ((TourActivity) mContext).chackPerStore();
                        });
                        alert.show();
                    } else {
                        ((TourActivity) mContext).chackPerStore();
                    }
                }
            }
        });
        builder.show();
    }

    public static void editPhotoM(Context mContext, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog_theme);
        String[] data = {"Галерея", "Камера"};
        builder.setItems(data, (dialog, item) -> {
            if (item == 1) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto(mContext);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.dialog_theme);
                        alert.setMessage(mContext.getResources().getString(R.string.cam_perm_text));
                        alert.setTitle(mContext.getResources().getString(R.string.perm_access));
                        alert.setPositiveButton(mContext.getString(R.string.ok), (dialogS, whichButton) -> {
                            ((MainActivity) mContext).chackPerCam();
                        });
                        alert.show();
                    } else {
                        ((MainActivity) mContext).chackPerCam();
                    }
                }
            } else {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    ((Activity) mContext).startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), HLConst.REQUEST_GALLERY);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.dialog_theme);
                        alert.setMessage(mContext.getResources().getString(R.string.stor_perm_text));
                        alert.setTitle(mContext.getResources().getString(R.string.perm_access));
                        alert.setPositiveButton(mContext.getString(R.string.ok), (dialogS, whichButton) -> {
                            ((MainActivity) mContext).chackPerStore();
                        });
                        alert.show();
                    } else {
                        ((MainActivity) mContext).chackPerStore();
                    }
                }
            }
        });
        builder.show();
    }

    public static void takePhoto(Context mContext) {

        // Both static Uris are cleared and then set to the same new entry, so whichever activity
        // receives the result can read it.
        if (MainActivity.imageUri != null) {
            MainActivity.imageUri = null;
        }
        if (TourActivity.imageUri != null) {
            TourActivity.imageUri = null;
        }

        String photoName = "hl_" + Build.MANUFACTURER + "_" + Build.PRODUCT + "_"
                + new SimpleDateFormat("yyyyMMdd'-'HHmmss", Locale.getDefault())
                .format(new Date());
        photoName = photoName.replaceAll(" ", "_");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, photoName);
        // Inserts an empty MediaStore row first so the camera app has a target to write into. If
        // the insert returns null, getPath below throws.
        Uri mCapturedImageURI = mContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        // This stores only the path part of the content Uri, not a filesystem path.
        String photoUri = mCapturedImageURI.getPath();
        try {
            MainActivity.imageUri = mCapturedImageURI;
            TourActivity.imageUri = mCapturedImageURI;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HawkStorage.setImageUri(photoUri);
        ((AppCompatActivity) mContext).startActivityForResult(intent, HLConst.REQUEST_CAMERA);

        Log.w("photoUri", "path " + photoUri);
    }

    public static Bundle getBundleUser(HLSender item) {
        Bundle userBundle = new Bundle();
        userBundle.putString("name", item.getName());
        userBundle.putString("age", item.getAge());
        userBundle.putString("_id", item.get_id());
        userBundle.putString("chatId", item.getChatId());
        return userBundle;
    }

    /**
     * Runs on the Timer thread and moves onto the UI thread through
     * MainActivity.MainActivityContext, so that field must hold an AppCompatActivity while the
     * timer is running.
     */
    static class GameTimerTask extends TimerTask {
        @Override
        public void run() {

            Log.w("GameTimerTask", "execute");

            ((AppCompatActivity) MainActivity.MainActivityContext).runOnUiThread(() -> {

                //getUserInfo
                RetrofitApiManager
                        .getUserInfo()
                        .subscribe(profileResponse -> {


                                    HLUser user = new ProfileResponseToHLUser().call(profileResponse);
                                    HLRealm.writeToRealmFromBundle(user, ProfileFragment.executorForStart);
                                    if (BeginGameFragment.isActive) {
                                        BeginGameFragment.setValues(HLApplication.getInstance(), user);
                                    }
                                    // Only these three statuses trigger the state refresh, and
                                    // only when GameActivity is not already showing. getStatus()
                                    // must not be null here.
                                    if (user.getStatus().equals("spotted") ||
                                            user.getStatus().equals("hunting") ||
                                            user.getStatus().equals("murdered")) {
                                        if (!GameActivity.isActive) {
                                            MainActivity.getUserState(true);
                                        }
                                    }
                                }, throwable -> {
                                    if (throwable != null && throwable.getMessage() != null) {
                                        Log.e("getUserInfo", throwable.getMessage());
                                    }
                                }
                        );
            });
        }
    }

    /**
     * This runs network I/O on the calling thread, so it must not be called from the main thread.
     * It returns null on I/O failure or when the stream cannot be decoded.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This is the haversine distance in kilometres on a sphere of radius 6371 km. For example, two
     * points 1° of latitude apart give about 111.2 km.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        int Radius = 6371;// radius of earth in Km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // asin form of 2·atan2. Floating-point error can push a slightly above 1 for
        // near-antipodal points, and asin then returns NaN.
        double c = 2 * Math.asin(Math.sqrt(a));
        return Radius * c;
    }

    public static void showDialogGPS(Context mContext) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getString(R.string.attention));
        dialog.setMessage(mContext.getString(R.string.error_gps));
        dialog.setPositiveButton(R.string.settings,
                (dialogInterface, which) -> {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(myIntent);
                }
        );
        dialog.setNegativeButton(R.string.cancel,
                (dialogInterface, which) -> {
                }
        );
        dialog.show();
    }

    public static void checkGeo(Context mContext) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dialog appears only when both providers are off. If the provider check throws, that
        // provider counts as disabled.
        if (!gps_enabled && !network_enabled) {
            HLHelper.showDialogGPS(mContext);
        }
    }

    public static void hideSoftKeyboard(Activity context) {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ping HOST_NAME
    public static boolean isConnected() {

        String address = BuildConfig.server("http://app-server.example/");
        address = address.replace("http://", "");
        address = address.replace("https://", "");

        Runtime runtime = Runtime.getRuntime();
        try {
            final String HOST_NAME = address.split("[:/]")[0];
            // Blocks until ping exits, so call this off the main thread. A non-zero exit code, or
            // a device without a ping binary, is reported as not connected.
            Process process = runtime.exec("ping -c 1 " + HOST_NAME);

            int returnVal = process.waitFor();
            // If return val is zero, then its connected, else no connection
            return returnVal == 0;
        } catch (InterruptedException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the Russian word for "years" that agrees with the number. The rule is 1 → "год", 2–4
     * → "года", and 0 or 5–9 → "лет", with 11–14 always taking "лет". Examples: 21 → "год", 23 →
     * "года", 112 → "лет". Negative ages give a negative remainder, so no branch matches and the
     * result is "".
     */
    public static String getRussianAgeString(int age) {
        int ageLastNumber = age % 10;
        String old = "";
        boolean isExclusion = false;
        // Checking age % 100 makes 111–114 follow the same teen rule as 11–14.
        if (((age % 100) >= 11) && ((age % 100) <= 14)) {
            isExclusion = true;
        }

        if (ageLastNumber == 1) {
            old = "год";
        } else if (ageLastNumber == 0 || (ageLastNumber >= 5 && ageLastNumber <= 9)) {
            old = "лет";
        } else if (ageLastNumber >= 2 && ageLastNumber <= 4) {
            old = "года";
        }
        // This check comes after the last-digit branches so that it overrides them. For example,
        // 12 would otherwise get "года".
        if (isExclusion) {
            old = "лет";
        }
        return old;
    }
}
