package ru.bralevan.lovehunter.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.tourFragments.TourMainFragment;
import ru.bralevan.lovehunter.fragments.tourFragments.TourProfileHunterFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLRealm;
import ru.bralevan.lovehunter.helpers.HawkStorage;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;

/**
 * First-run tour: the hunter's profile and photo, whom to hunt, targets and age range. Started by
 * AuthActivity with "name", "age" (int) and "gender"; the pages share the statics below and the
 * tour ends in MainActivity.
 */
public class TourActivity extends AppCompatActivity {

    private static final String _TAG = "TourActivity";
    private static final int REQUEST_PHOTO = 201;
    private static final int REQUEST_CAMERA = 202;
    private static final int REQUEST_STORAGE = 203;
    private static final int REQUEST_LOCATION = 204;

    /**
     * These statics are shared by all tour pages and live as long as the process. onCreate
     * replaces this object with the auth profile, so the initial instance only serves until then.
     */
    public static HLUser profile = new HLUser();
    public static String name;
    public static int age;
    public static int sex;
    public static boolean isActiveGame;
    public static boolean targetLove;
    public static boolean targetFriendship;
    public static boolean targetFlirtation;
    public static Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        // The profile that logged in or signed up, so the tour's writes keep its phone and dob.
        profile = AuthActivity.profile;
        // With no extras, name stays null and age and sex fall back to 0.
        name = getIntent().getStringExtra("name");
        age = getIntent().getIntExtra("age", 0);
        sex = getIntent().getIntExtra("gender", 0);
        // After recreation, the fragment manager restores the page that was showing. Replacing it
        // here would send the user back to the first page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.tour_container, new TourMainFragment()).commit();
        }
    }

    /**
     * Every tour action needs the server: with no network the action is refused with a toast.
     */
    public static boolean doCheck(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        Toast.makeText(activity, R.string.error_try_again, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Stores the tour's choices (profile and targets) in Hawk and copies them into Realm.
     */
    public static void updateUser(Activity activity) {
        // The targets are written into the profile before it is stored, so Hawk holds the current
        // choices.
        profile.getTarget().put("love", targetLove);
        profile.getTarget().put("friendship", targetFriendship);
        profile.getTarget().put("flirtation", targetFlirtation);
        HawkStorage.writeToHawk(profile);
        // The Realm copy reads from Hawk, so it must run after writeToHawk.
        HLRealm.writeToRealmFromHawk(extras -> Log.d(_TAG, "updateUser: saved"));
    }

    /**
     * With both permissions already granted, the photo editor opens at once. Otherwise both are
     * asked for together under REQUEST_PHOTO.
     */
    public void chackPer() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HLHelper.editPhoto(this, this);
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

    public void chackPerLok() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read. Each single-permission request asks for exactly one
        // permission, so index 0 is that permission. An empty result counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_PHOTO) {
            HLHelper.editPhoto(this, this);
        } else if (requestCode == REQUEST_CAMERA && granted) {
            HLHelper.takePhoto(this);
        } else if (requestCode == REQUEST_STORAGE && granted) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), HLConst.REQUEST_GALLERY);
        } else if (requestCode == REQUEST_LOCATION && granted) {
            // The target was already sent and saved: the tour ends as TourTargetFragment ends it.
            isActiveGame = true;
            // finish() keeps Back on the main screen from returning into the tour.
            startActivity(new Intent(this, MainActivity.class).putExtra("isActiveGame", isActiveGame));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, pick or crop leaves everything unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == HLConst.REQUEST_GALLERY && data != null && data.getData() != null) {
            // CropperActivity reads the MediaStore path and prefixes "content://media" itself.
            HawkStorage.setImageUri(data.getData().getPath());
        }
        // HLConst.REQUEST_CAMERA is the capture's result code. It is separate from this class's
        // permission code of the same name.
        if (requestCode == HLConst.REQUEST_CAMERA || requestCode == HLConst.REQUEST_GALLERY) {
            startActivityForResult(new Intent(this, CropperActivity.class), HLConst.REQUEST_CROPPER);
        } else if (requestCode == HLConst.REQUEST_CROPPER) {
            // The cropper uploaded the avatar: show the photo the server now has.
            RetrofitApiManager.getUserInfo().subscribe(profileResponse -> runOnUiThread(() -> {
                // The response may arrive off the main thread, hence runOnUiThread around the view
                // update.
                profile.setPhoto(profileResponse.getPhoto().getProfile().getUrl());
                // When the profile page's image view is null, only the profile's photo URL is
                // updated.
                if (TourProfileHunterFragment.photo != null) {
                    Picasso.with(this).load(profile.getPhoto()).fit().centerCrop().placeholder(R.drawable.placeholder).into(TourProfileHunterFragment.photo);
                }
            }), throwable -> Log.e(_TAG, "getUserInfo: " + throwable));
        }
    }
}
