package ru.bralevan.lovehunter.fragments.tourFragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.activities.TourActivity;
import ru.bralevan.lovehunter.otherLibraries.CircleProgress.CircleProgress;

public class TourEditTargetFragment extends Fragment {

    /**
     * These views are static so code outside this fragment can reach them; they point at the most
     * recently created view until it is destroyed.
     */
    public static ImageView logo;
    public static CircleProgress circleProgress;

    /**
     * The same request code is sent by both permission requests and matched in
     * onRequestPermissionsResult.
     */
    final int PERMISSIONS_REQUEST_GET_ACCOUNTS = 123;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tour_edit_target, container, false);
        logo = (ImageView) root.findViewById(R.id.edit_target_tour_logo);
        circleProgress = (CircleProgress) root.findViewById(R.id.edit_target_tour_progress);
        FrameLayout action = (FrameLayout) root.findViewById(R.id.edit_target_tour_action);
        action.setOnClickListener(view -> chackPer());
        setActivated();
        return root;
    }

    @Override
    public void onDestroyView() {
        logo = null;
        circleProgress = null;
        super.onDestroyView();
    }

    private void setActivated() {
        // During an active game the logo gives way to an animated progress circle.
        if (TourActivity.isActiveGame) {
            logo.setVisibility(View.GONE);
            circleProgress.setVisibility(View.VISIBLE);
            circleProgress.startAnim();
        }
    }

    /**
     * Only storage access is checked here, but storage and camera are requested together; once
     * storage is granted the user is saved and the tour ends in MainActivity.
     */
    public void chackPer() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request, so showing or not showing a rationale does not
            // change what happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_GET_ACCOUNTS);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_GET_ACCOUNTS);
            }
        } else {
            TourActivity.updateUser(getActivity());
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("isActiveGame", TourActivity.isActiveGame);
            startActivity(intent);
            // Finishing the activity keeps the tour from coming back on Back.
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_GET_ACCOUNTS:
                // Only the first result, storage, decides whether to go on; a denied camera
                // permission alone does not stop it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TourActivity.updateUser(getActivity());
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("isActiveGame", TourActivity.isActiveGame);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
