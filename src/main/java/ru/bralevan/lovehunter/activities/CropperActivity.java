package ru.bralevan.lovehunter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HawkStorage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.UploadResponse;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Lets the user crop, rotate and preview a photo, then uploads the cropped picture as the avatar
 * and the uncropped bitmap as the original avatar.
 */
public class CropperActivity extends AppCompatActivity {

    private static final String TAG = "";

    private CropImageView cropImageView;

    private Bitmap originalPhoto;

    private ImageView croppedImageView;

    private CompositeSubscription subscription;

    /**
     * The stored image URI is cleared when this screen is finished, so the next crop session has
     * to store a new one first; a screen recreated (as on rotation) reads it again.
     */
    @Override
    protected void onDestroy() {
        if (isFinishing()) HawkStorage.removeImageUri();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        // Created before any listener is set, because changePhoto adds its upload to it and
        // onDestroy unsubscribes it.
        subscription = new CompositeSubscription();
        initViews();
        setImage();
        setListeners();
    }

    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropper_image);
        croppedImageView = (ImageView) findViewById(R.id.cropper_result);
    }

    private void setImage() {
        try {
            // Reads the image URI stored by the caller, then resolves it to a file path before
            // loading it into the cropper.
            Uri selectedImage = Uri.parse(HawkStorage.getImageUri());

            Log.w("photoUri","uri "+selectedImage.toString());
            File photo = new File(HLHelper.getRealPathFromURI(this, selectedImage));

            cropImageView.setImageURI(Uri.parse(photo.getAbsolutePath()));
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
            // The image starts rotated by 270 degrees, and originalPhoto is read only after this
            // rotation, so the "original" upload keeps this turn but no crop.
            cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
            // If loading throws OutOfMemoryError, originalPhoto stays null and the error is only
            // shown as a toast.
            originalPhoto = cropImageView.getImageBitmap();

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.out_of_memory_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each handler that makes a bitmap catches OutOfMemoryError, shows a toast and leaves the
     * screen as it was.
     */
    private void setListeners() {
        findViewById(R.id.cropper_show).setOnClickListener(v -> {
            try {
                croppedImageView.setImageBitmap(cropImageView.getCroppedBitmap());
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                Toast.makeText(this, getString(R.string.out_of_memory_error), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.cropper_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.cropper_done).setOnClickListener(v -> changePhoto());
        findViewById(R.id.cropper_rotate_left).setOnClickListener(v -> {
                    try {
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, getString(R.string.out_of_memory_error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        findViewById(R.id.cropper_rotate_right).setOnClickListener(v -> {
                    try {
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, getString(R.string.out_of_memory_error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Both uploads start from the crop visible at the moment of the tap. The avatar upload closes
     * the screen when it ends, whether it succeeds or fails.
     */
    private void changePhoto() {
        try {
            ProgressDialog dialog = new ProgressDialog(this);
            subscription.add(
                    RetrofitApiManager.changeUserAvatar(HLHelper.getFileFromBitmap(this,
                            cropImageView.getCroppedBitmap()))
                            .doOnSubscribe(() -> {
                                dialog.setIndeterminate(true);
                                dialog.setInverseBackgroundForced(false);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setMessage(getString(R.string.loading));
                                dialog.show();
                            })
                            .doOnTerminate(() -> {
                                dialog.dismiss();
                                finish();
                            })
                            .subscribe(uploadResponse -> {
                                        // RESULT_OK is set only on success. After an error the
                                        // caller gets the default result.
                                        setResult(RESULT_OK, new Intent());
                                    },
                                    throwable -> {
                                        if (throwable != null && throwable.getMessage() != null) {
                                            Log.e("changeUserAvatar", throwable.getMessage());
                                        }
                                    })
            );
            // This upload is not added to the subscription, so it keeps running after onDestroy.
            // Its errors are turned into a null item and dropped.
            RetrofitApiManager.changeUserOriginalAvatar(HLHelper.getFileFromBitmap(this, originalPhoto))
                    .onErrorResumeNext(throwable -> Observable.just(null)).subscribe();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.out_of_memory_error), Toast.LENGTH_SHORT).show();
        }
    }
}
