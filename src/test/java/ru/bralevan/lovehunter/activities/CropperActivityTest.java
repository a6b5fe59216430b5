package ru.bralevan.lovehunter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.device.Gallery;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.server.GameServer;

/** A photo from the gallery or the camera, cropped and uploaded as the user's photo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HLApplication.class)
public class CropperActivityTest {

    @BeforeClass
    public static void gameServer() {
        // Started once for the class; each test then adds its own player.
        GameServer.startOnSetting();
    }

    @Before
    public void userWithGallery() {
        // Each test logs in as a newly added player, whose id the API calls send.
        RetrofitApiManager.setUserId(GameServer.addPlayer("Иван", 0, 55.75, 37.61));
        // Registered under the "media" authority that MediaStore Uris use, so the insert and query
        // in picture reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Granted for every test; the permission test denies them again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Writes a 640x480 PNG into the media store Uri (a new one if null), as a camera does. */
    static Uri picture(Uri uri) throws Exception {
        // An empty ContentValues is inserted, so the provider must fill in the DATA path, or
        // getString(0) is null and new File throws.
        if (uri == null) uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The moveToFirst result is unchecked: a Uri with no row makes getString throw.
        row.moveToFirst();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", new File(row.getString(0)));
        return uri;
    }

    /** Chooses item of the photo dialog and returns the camera or gallery request it makes. */
    static ShadowActivity.IntentForResult choose(Activity host, int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both the item: 0 is the gallery and 1 the camera.
        dialog.getListView().performItemClick(null, item, item);
        // Idling runs the dialog's click handling before the started request is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the choice started nothing, e.g. while a permission is being asked.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Crops in the CropperActivity the host started, gives its result back; the address of the uploaded photo. */
    static String crop(Activity host) throws Exception {
        // Read before cropping, so the check below proves the upload changed the stored address.
        String before = TourActivityTest.stored().getPhoto().getProfile().getUrl();
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(HLConst.REQUEST_CROPPER, crop.requestCode);
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.cropper_done).performClick();
        // until gives up silently after about 5 s; the asserts that follow report the failure.
        MainActivityTest.until(cropper::isFinishing);
        // The cropper was built on its own, so its result reaches the host only through
        // receiveResult.
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        String url = TourActivityTest.stored().getPhoto().getProfile().getUrl();
        assertNotEquals(before, url);
        // The address the app shows the user's photo from (HLUser.setPhoto).
        String shown = BuildConfig.server("http://photos.example/") + url;
        try (InputStream served = new URL(shown).openStream()) {
            // At least one byte must be served from the address.
            assertTrue(served.read() != -1);
        }
        return shown;
    }

    @Test
    public void tourPhotoFromTheGalleryIsCroppedAndShown() throws Exception {
        TourActivity tour = TourActivityTest.open();
        TourActivityTest.tap(tour, R.id.profile_hunting_take_photo);
        ShadowActivity.IntentForResult pick = choose(tour, 0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answer carries the picked image's Uri as its data.
        shadowOf(tour).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(null)));
        String url = crop(tour);
        // The shown profile changes only after the upload's answer is handled, so wait first.
        MainActivityTest.until(() -> url.equals(TourActivity.profile.getPhoto()));
        assertEquals(url, TourActivity.profile.getPhoto());
    }

    @Test
    public void profilePhotoFromTheCameraIsCroppedAndShown() throws Exception {
        MainActivity main = MainActivityTest.open(new Intent());
        MainActivityTest.section(main, R.string.section_profile);
        main.findViewById(R.id.main_profile_take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult shot = choose(main, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes into the Uri it was given as EXTRA_OUTPUT, so its result intent
        // carries nothing.
        picture(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        String url = crop(main);
        MainActivityTest.until(() -> url.equals(HLApplication.currentProfile.getPhoto()));
        assertEquals(url, HLApplication.currentProfile.getPhoto());
    }

    @Test
    public void turnedCropperStillCropsAndUploadsThePhoto() throws Exception {
        TourActivity tour = TourActivityTest.open();
        TourActivityTest.tap(tour, R.id.profile_hunting_take_photo);
        ShadowActivity.IntentForResult pick = choose(tour, 0);
        shadowOf(tour).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(null)));
        ActivityController<CropperActivity> cropper = Robolectric.buildActivity(CropperActivity.class,
                shadowOf(tour).getNextStartedActivityForResult().intent).setup();
        // recreate rebuilds the cropper as a rotation would; it must still hold the image it was
        // given.
        cropper.recreate();
        cropper.get().findViewById(R.id.cropper_done).performClick();
        MainActivityTest.until(cropper.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
    }

    @Test
    public void photoSourceChosenWithoutItsPermissionAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        TourActivity tour = TourActivityTest.open();
        TourActivityTest.tap(tour, R.id.profile_hunting_take_photo);
        // The first prompt is refused; choosing a source asks again, and only the allowed answer
        // lets the request start.
        TourActivityTest.answer(tour, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Камера
        TourActivityTest.answer(tour, true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(tour).getNextStartedActivityForResult().intent.getAction());

        MainActivity main = MainActivityTest.open(new Intent());
        MainActivityTest.section(main, R.string.section_profile);
        TourActivityTest.answer(main, true); // the profile's location
        main.findViewById(R.id.main_profile_take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TourActivityTest.answer(main, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Галерея
        TourActivityTest.answer(main, true);
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
