package ru.bralevan.lovehunter.fragments.tourFragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.FirebaseUtil;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.activities.TourActivity;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HawkStorage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.requests.ProfileRequest;

public class TourTargetFragment extends Fragment {
    private FrameLayout foreverLove, friendShip, flirtation, action;
    private RelativeLayout ageRange;
    boolean love = false, frend = false, flirt = false;
    private TextView ageStart, ageEnd, buttonText;
    String start, end;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_tour_target, container, false);
        initializeViews(root);
        setListeners(root);
        setValues();
        return root;
    }

    private void initializeViews(View root) {
        foreverLove = (FrameLayout) root.findViewById(R.id.target_tour_forever_love);
        friendShip = (FrameLayout) root.findViewById(R.id.target_tour_friendship);
        flirtation = (FrameLayout) root.findViewById(R.id.target_tour_flirtation);
        action = (FrameLayout) root.findViewById(R.id.target_tour_action_button);
        ageRange = (RelativeLayout) root.findViewById(R.id.target_tour_age_range);

        ageStart = (TextView) root.findViewById(R.id.target_tour_start_age);
        ageEnd = (TextView) root.findViewById(R.id.target_tour_end_age);
        buttonText = (TextView) root.findViewById(R.id.target_tour_action_button_text);
    }

    private void setValues() {
        foreverLove.setActivated(TourActivity.targetLove);
        friendShip.setActivated(TourActivity.targetFriendship);
        flirtation.setActivated(TourActivity.targetFlirtation);
        // Once a game is active, the action button is disabled so the target cannot be submitted
        // again.
        if (TourActivity.isActiveGame) {
            action.setActivated(false);
            action.setEnabled(false);
            buttonText.setText(getString(R.string.game_was_begining));
        }
        // An end of 0 is treated as "no range saved yet", so the labels and the profile fall back
        // to 18 and 30. Only the picker dialog's OK button changes the range afterwards.
        if (TourActivity.profile.getAgeRangeEnd() != 0) {
            start = getString(R.string.since) + " " + String.valueOf(TourActivity.profile.getAgeRangeStart());
            end = getString(R.string.to) + " " + String.valueOf(TourActivity.profile.getAgeRangeEnd());
        } else {
            start = getString(R.string.since) + " " + String.valueOf(18);
            end = getString(R.string.to) + " " + String.valueOf(30);
            TourActivity.profile.setAgeRangeStart(18);
            TourActivity.profile.setAgeRangeEnd(30);
        }

        ageStart.setText(start);
        ageEnd.setText(end);
    }


    private void setListeners(View root) {

        foreverLove.setOnClickListener((View v) -> {
            // Every interaction here is gated by TourActivity.doCheck. When it returns false the
            // tap is ignored.
            if (TourActivity.doCheck(getActivity())) {
                boolean activated = !foreverLove.isActivated();
                TourActivity.targetLove = activated;
                foreverLove.setActivated(activated);
                love = true;
            }
        });

        friendShip.setOnClickListener((View v) -> {
            if (TourActivity.doCheck(getActivity())) {
                boolean activated = !friendShip.isActivated();
                TourActivity.targetFriendship = activated;
                friendShip.setActivated(activated);
                frend = true;
            }
        });

        flirtation.setOnClickListener((View v) -> {
            if (TourActivity.doCheck(getActivity())) {
                boolean activated = !flirtation.isActivated();
                TourActivity.targetFlirtation = activated;
                flirtation.setActivated(activated);
                flirt = true;
            }
        });

        action.setOnClickListener((View v) -> {
            if (TourActivity.doCheck(getActivity())) {
                // These flags become true on any tap of a target, including a tap that deselects
                // it. This check only needs at least one target to have been touched. The current
                // selection state lives in TourActivity.
                if (!love && !frend && !flirt) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_some_target_to_hunt), Toast.LENGTH_SHORT).show();
                } else {
                    HawkStorage.writeToHawk(TourActivity.profile);
                    ProfileRequest request = new ProfileRequest();
                    request.setAgeRangeStart(TourActivity.profile.getAgeRangeStart());
                    request.setAgeRangeEnd(TourActivity.profile.getAgeRangeEnd());

                    ProfileRequest.Target target = new ProfileRequest.Target();
                    // The request carries the current selections from TourActivity.
                    target.setLove(TourActivity.targetLove);
                    target.setFriendship(TourActivity.targetFriendship);
                    target.setFlirtation(TourActivity.targetFlirtation);
                    request.setTarget(target);

                    request.setTimeEnd(20);
                    request.setTimeStart(8);

                    int offset = HLHelper.getTimeZone();

                    // The 8:00 to 20:00 window is shifted by the device time zone from HLHelper.
                    // With an offset of 3 this sends 5 and 17. Offsets above 8 give a negative
                    // start.
                    request.setTimeStartOffset(8 - offset);
                    request.setTimeEndOffset(20 - offset);

                    request.setTimeRangeEnd(20);
                    request.setTimeRangeStart(8);

                    request.setTargetGender(TourActivity.profile.getSacrifice());

                    // The success handler runs only after the profile edit is accepted. It then
                    // pushes the response to Firebase, refreshes the user and moves on to
                    // MainActivity once fine location permission is granted.
                    RetrofitApiManager.editProfile(request).subscribe(profileResponse -> {
                                try {
                                    FirebaseUtil.updateProfile(profileResponse, getActivity());
                                    TourActivity.updateUser(getActivity());

                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        // The active-game flag is stored statically and passed
                                        // along in the intent, so MainActivity and a later visit
                                        // here both see it.
                                        TourActivity.isActiveGame = true;
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        intent.putExtra("isActiveGame", TourActivity.isActiveGame);
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        // Without the permission, a dialog explains it first when
                                        // the system says a rationale should be shown; either way
                                        // TourActivity asks for it and ends the tour once granted.
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
                                            alert.setMessage(getActivity().getResources().getString(R.string.lok_perm_text));
                                            alert.setTitle(getActivity().getResources().getString(R.string.perm_access));
                                            alert.setPositiveButton(getActivity().getString(R.string.ok), (dialog, whichButton) -> ((TourActivity) getActivity()).chackPerLok());
                                            alert.show();
                                        } else {
                                            ((TourActivity) getActivity()).chackPerLok();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            },
                            throwable -> Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show());
                }
            }
        });

        ageRange.setOnClickListener((View v) -> {
            if (TourActivity.doCheck(getActivity())) {
                showPickers();
            }
        });

    }

    /**
     * Builds the target and age range as string form params from TourActivity state. Booleans
     * become "true" or "false".
     */
    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("targetGender", String.valueOf(TourActivity.profile.getSacrifice()));
        params.put("ageRangeStart", String.valueOf(TourActivity.profile.getAgeRangeStart()));
        params.put("ageRangeEnd", String.valueOf(TourActivity.profile.getAgeRangeEnd()));
        params.put("love", String.valueOf(TourActivity.targetLove));
        params.put("friendship", String.valueOf(TourActivity.targetFriendship));
        params.put("flirtation", String.valueOf(TourActivity.targetFlirtation));
        return params;
    }

    /**
     * Puts the three targets as strings rather than JSON booleans. A JSONException only gets
     * logged, and whatever was added so far is returned.
     */
    private JSONObject getJsonTarget() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("love", String.valueOf(TourActivity.targetLove));
            jsonObject.put("friendship", String.valueOf(TourActivity.targetFriendship));
            jsonObject.put("flirtation", String.valueOf(TourActivity.targetFlirtation));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    public void showPickers() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_theme);
        dialog.setContentView(R.layout.dialog_num_pickers);
        FrameLayout okButton = (FrameLayout) dialog.findViewById(R.id.dialog_pickers_ok);
        FrameLayout cancelButton = (FrameLayout) dialog.findViewById(R.id.dialog_pickers_cancel);
        NumberPicker startRange = (NumberPicker) dialog.findViewById(R.id.dialog_pickers_start_range);
        NumberPicker endRange = (NumberPicker) dialog.findViewById(R.id.dialog_pickers_end_range);

        setDividerColor(startRange, Color.parseColor("#773a90"));
        setDividerColor(endRange, Color.parseColor("#773a90"));

        // Opening the dialog resets the stored range to 18..23 before any choice is made;
        // cancelling (its button or back) puts back the range the labels show.
        int savedStart = TourActivity.profile.getAgeRangeStart(), savedEnd = TourActivity.profile.getAgeRangeEnd();
        TourActivity.profile.setAgeRangeStart(18);
        TourActivity.profile.setAgeRangeEnd(23);

        // NumberPicker clamps setValue to its current bounds, so the max must be raised before the
        // value 23 can stick.
        endRange.setMaxValue(100);
        endRange.setValue(23);
        // The two pickers bound each other. Start can never exceed end's value, and end can never
        // go below start's value, so start <= end always holds.
        startRange.setMaxValue(endRange.getValue());

        startRange.setMinValue(18);
        startRange.setValue(18);
        endRange.setMinValue(startRange.getValue());

        // Start wraps within 18..end. End does not wrap, so it cannot jump from 100 back to the
        // low end.
        startRange.setWrapSelectorWheel(true);
        endRange.setWrapSelectorWheel(false);

        // A change on either wheel moves the other wheel's limit, keeping start <= end while
        // scrolling.
        startRange.setOnValueChangedListener((picker, oldVal, newVal) -> {
            endRange.setMinValue(newVal);
        });

        endRange.setOnValueChangedListener((picker, oldVal, newVal) -> {
            startRange.setMaxValue(newVal);
        });

        okButton.setOnClickListener((View v) -> {
            dialog.dismiss();
            String start = getString(R.string.since) + " " + String.valueOf(startRange.getValue());
            String end = getString(R.string.to) + " " + String.valueOf(endRange.getValue());

            ageStart.setText(start);
            ageEnd.setText(end);

            // Only OK copies the picked values into the shared profile, which the action button
            // then sends.
            TourActivity.profile.setAgeRangeStart(startRange.getValue());
            TourActivity.profile.setAgeRangeEnd(endRange.getValue());
        });

        cancelButton.setOnClickListener((View v) -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            TourActivity.profile.setAgeRangeStart(savedStart);
            TourActivity.profile.setAgeRangeEnd(savedEnd);
        });

        dialog.show();
    }

    // Recolors the picker's divider through reflection on its private field
    private void setDividerColor(NumberPicker picker, int color) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only the first matching field is set, and the loop stops there.
                break;
            }
        }
    }
}
