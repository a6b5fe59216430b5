package ru.bralevan.lovehunter.fragments.mainFragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ru.bralevan.lovehunter.AppService;
import ru.bralevan.lovehunter.FirebaseUtil;
import ru.bralevan.lovehunter.Foreground;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLRealm;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.requests.ProfileRequest;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

public class ProfileFragment extends BaseFragment {

    private static TextView shotsT;
    private static TextView nameT;
    private static TextView nameTop;
    private static TextView ageTop;
    private static TextView dateT;
    private static TextView ageRangeT;
    private static TextView timeHuntingT;
    private static TextView sacrificePicker;
    private static TextView sexPicker;
    private static TextView mainProfileTargets;
    private static TextView languagePicker;

    public static CircleImageView photoTop;

    private static CharSequence[] photoList;
    private static CharSequence[] sexList;
    private static CharSequence[] targetList;
    private static CharSequence[] sacrificeList;
    private static CharSequence[] languageList;

    private static RelativeLayout coordinatorLayout;

    private static boolean isFirstDob = true;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Callback run after data is written to realm,
     * refreshes the profile views and the navigation drawer
     */
    public static HLRealm.PostWriteExecutor executorForStart = args -> {
        // The profile views are refreshed before the drawer because setValues recomputes
        // MainActivity.age, which the drawer then shows.
        setValues();
        setDrawerValues();
    };

    /**
     * This method will set values to TextViews and ImageViews in Navigation drawer
     */
    private static void setDrawerValues() {
        Picasso.with(HLApplication.appContext)
                .load(HLApplication.currentProfile.getPhoto())
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(MainActivity.drawerImage);
        MainActivity.drawerName.setText(HLApplication.currentProfile.getName());
        MainActivity.drawerAge.setText(MainActivity.age);
    }

    /**
     * This method will format dob to other format which need to show user
     *
     * @param date date which need to format
     * @return formatted date
     */
    private static String getFormatDate(String date) {
        Date d;
        try {
            // A date of birth that fails to parse falls back to the current date instead of
            // failing the display.
            d = HLConst.formatForServer.parse(date);
        } catch (ParseException e) {
            d = new Date();
            e.printStackTrace();
        }
        return HLConst.formatForDob.format(d);
    }

    /**
     * This method will set values of TextViews and ImageViews
     */
    private static void setValues() {
        try {
            // Views are only touched while the app is in the foreground; if the foreground tracker
            // throws, the refresh is skipped entirely rather than risking a crash.
            if (Foreground.get().isBackground()) return;
        }catch (Exception e){
            return;
        }
        MainActivity.age = String.valueOf(HLHelper.calculateAge(HLApplication.currentProfile.getDob())) + " " + MainActivity.MainActivityContext.getString(R.string.ages);
        // The profile's views are made when its screen is first opened; until then only the age is kept.
        if (nameTop == null) return;
        nameTop.setText(HLApplication.currentProfile.getName());
        ageTop.setText(MainActivity.age);
        nameT.setText(HLApplication.currentProfile.getName());
        dateT.setText(getFormatDate(HLApplication.currentProfile.getDob()));
        // The stored sex, sacrifice and language values are used directly as indices into the
        // resource arrays, so they must stay within the length of those arrays.
        sexPicker.setText(sexList[HLApplication.currentProfile.getSex()]);
        sacrificePicker.setText(sacrificeList[HLApplication.currentProfile.getSacrifice()]);

        if (HLApplication.currentProfile.isUnlimitedShots()) {
            shotsT.setText(MainActivity.MainActivityContext.getString(R.string.unlimited_shot));
        } else {
            shotsT.setText(String.valueOf((int) HLApplication.currentProfile.getShots()));
        }

        boolean[] checked = new boolean[] {HLApplication.currentProfile.isTargetLove(),
                HLApplication.currentProfile.isTargetFriendship(), HLApplication.currentProfile.isTargetFlirtation()};
        HashMap<String, Boolean> result = new HashMap<>();
        result.put("love", checked[0]);
        result.put("friendship", checked[1]);
        result.put("flirtation", checked[2]);
        StringBuilder builder = new StringBuilder();
        // Each selected target is followed by a newline except the last item of the list, so a
        // trailing newline can remain only when flirtation is unchecked; it is trimmed below.
        if(result.get("love")) builder.append(targetList[0] + "\n");
        if(result.get("friendship")) builder.append(targetList[1] + "\n");
        if(result.get("flirtation")) builder.append(targetList[2]);
        String text = builder.toString();
        mainProfileTargets.setBackgroundResource(android.R.color.transparent);
        // With no target selected the field shows the "choose" prompt with an underline
        // background; the transparent background set just above is the default for a non-empty
        // selection.
        if (text.isEmpty()) {
            text = MainActivity.MainActivityContext.getString(R.string.choose);
            mainProfileTargets.setBackgroundResource(R.drawable.background_purple_bottom_line);
        } else if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        mainProfileTargets.setText(text);

        String start = MainActivity.MainActivityContext.getString(R.string.since) + " " + String.valueOf(HLApplication.currentProfile.getAgeRangeStart());
        String end = MainActivity.MainActivityContext.getString(R.string.to) + " " + String.valueOf(HLApplication.currentProfile.getAgeRangeEnd());
        String range = start + " " + end;
        ageRangeT.setText(range);
        // A stored end hour above 23 is reset to the 1..23 window in its own transaction before
        // display, so the picker dialog, whose end maximum is 23, never receives a value outside
        // its range.
        if(HLApplication.currentProfile.getTimeRangeEnd()>23){
            HLApplication.realm.beginTransaction();
            HLApplication.currentProfile.setTimeRangeStart(1);
            HLApplication.currentProfile.setTimeRangeEnd(23);
            HLApplication.realm.commitTransaction();
        }
        start = MainActivity.MainActivityContext.getString(R.string.since) + " " + String.valueOf(HLApplication.currentProfile.getTimeRangeStart()) + " " + MainActivity.MainActivityContext.getString(R.string.hour_word);
        end = MainActivity.MainActivityContext.getString(R.string.to) + " " + String.valueOf(HLApplication.currentProfile.getTimeRangeEnd()) + " " + MainActivity.MainActivityContext.getString(R.string.hour_word);
        range = start + " " + end;
        timeHuntingT.setText(range);
        languagePicker.setText(languageList[HLApplication.currentProfile.getLanguage()]);

        Picasso.with(MainActivity.MainActivityContext)
                .load(HLApplication.currentProfile.getPhoto())
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(photoTop);
    }

    /**
     * This method will edit profile in local database then on server
     *
     * @param mContext      context of activity
     * @param field         field which need to update
     * @param selectedPos   field value
     * @param startRange    start of range
     * @param endRange      end of range
     * @param targetHash    target hash map
     */
    public static void editProfile(Context mContext, String field, int selectedPos, int startRange,
                                   int endRange, HashMap<String, Boolean> targetHash) {
        ProfileRequest request = new ProfileRequest();
        try {
            // All local realm changes for the edited field happen in one transaction, which is
            // committed before the server request is sent, so the local profile changes even if
            // the request later fails.
            HLApplication.realm.beginTransaction();
            switch (field) {
                case "name":
                    HLApplication.currentProfile.setName(nameT.getText().toString());
                    request.setName(nameT.getText().toString());
                    break;
                // The date of birth is already written to realm by the date picker, so this case
                // only copies the stored value into the request.
                case "dob":
                    request.setDob(HLApplication.currentProfile.getDob());
                    break;
                case "gender":
                    HLApplication.currentProfile.setSex(selectedPos);
                    request.setGender(selectedPos);
                    break;
                case "targetGender":
                    HLApplication.currentProfile.setSacrifice(selectedPos);
                    request.setTargetGender(selectedPos);
                    break;
                case "ageRange":
                    HLApplication.currentProfile.setAgeRangeStart(startRange);
                    HLApplication.currentProfile.setAgeRangeEnd(endRange);
                    request.setAgeRangeStart(startRange);
                    request.setAgeRangeEnd(endRange);
                    break;
                case "timeRange":
                    HLApplication.currentProfile.setTimeRangeStart(startRange);
                    HLApplication.currentProfile.setTimeRangeEnd(endRange);
                    request.setTimeStart(startRange);
                    request.setTimeEnd(endRange);
                    // The time range is sent under both the time and time range fields, along with
                    // offsets computed from each hour.
                    request.setTimeRangeStart(startRange);
                    request.setTimeRangeEnd(endRange);
                    request.setTimeStartOffset(HLHelper.calculateTimeOffset(startRange));
                    request.setTimeEndOffset(HLHelper.calculateTimeOffset(endRange));
                    // The hunt timer is re-armed right away from the newly stored hours, inside
                    // the open transaction.
                    BeginGameFragment.setTimerForHunt(mContext);
                    break;
                case "target":
                    // Unboxing these map values throws if a key is missing, so the map must
                    // contain all three keys; the check list dialog always puts them.
                    HLApplication.currentProfile.setTargetLove(targetHash.get("love"));
                    HLApplication.currentProfile.setTargetFriendship(targetHash.get("friendship"));
                    HLApplication.currentProfile.setTargetFlirtation(targetHash.get("flirtation"));
                    ProfileRequest.Target target = new ProfileRequest.Target();
                    target.setLove(targetHash.get("love"));
                    target.setFriendship(targetHash.get("friendship"));
                    target.setFlirtation(targetHash.get("flirtation"));

                    request.setTarget(target);
                    break;
                case "language":
                    HLApplication.currentProfile.setLanguage(selectedPos);
                    request.setLanguage(selectedPos);
                    break;
            }
            HLApplication.realm.commitTransaction();

            RetrofitApiManager.editProfile(request)
                    .doOnError(throwable -> {
                        HLHelper.showDialog(mContext, mContext.getString(R.string.error_try_again));
                    })
                    .subscribe(profileResponse -> {
                        FirebaseUtil.updateProfile(profileResponse, mContext);
                        MainActivity.getUserInfo();
                    }, throwable -> {
                        if (throwable != null && throwable.getMessage() != null) {
                            Log.e("editProfile", throwable.getMessage());
                        }
                    });
            ((MainActivity) mContext).hideSoftKeyboard();
            editValues(mContext, field);
        } catch (Exception ex) {
            ex.printStackTrace();
            HLHelper.showDialog(mContext, mContext.getString(R.string.error_try_again));
        }
    }

    /**
     * This method will update values in others text views
     *
     * @param mContext      context of activity
     * @param field         field which need to update
     */
    private static void editValues(Context mContext, String field){
        String name, dob;
        switch(field){
            case "name":
                // Only name and date of birth are shown in more than one place, so only they are
                // mirrored to the header and drawer here.
                name = HLApplication.currentProfile.getName();
                nameTop.setText(name);
                MainActivity.drawerName.setText(name);
                break;
            case "dob":
                dob = HLApplication.currentProfile.getDob();
                // The age text is stored in MainActivity.age so the drawer and the profile header
                // show the same string.
                MainActivity.age = String.valueOf(HLHelper.calculateAge(dob)) + " " + mContext.getString(R.string.ages);
                ageTop.setText(MainActivity.age);
                MainActivity.drawerAge.setText(MainActivity.age);
                break;
        }
    }

    /**
     * Set onClick listeners to views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_profile, container, false);

        initViews(root);
        setListeners(root);
        // The location permission check runs on every view creation; loading the user info waits
        // for the permission to be granted.
        checkRuntimePermissions(root);

        // Load lists of arrays
        initArrays();
        return root;
    }

    private void initArrays() {
        targetList = this.getResources().getTextArray(R.array.target_array);
        sexList = this.getResources().getTextArray(R.array.sex_array);
        sacrificeList = this.getResources().getTextArray(R.array.sacrifice_array);
        languageList = this.getResources().getTextArray(R.array.language_array);
        photoList = this.getResources().getTextArray(R.array.photo_array);
    }

    private void initViews(View root) {
        timeHuntingT = root.findViewById(R.id.main_profile_time);
        shotsT = root.findViewById(R.id.main_profile_shots);
        ageRangeT = root.findViewById(R.id.main_profile_age_range);
        dateT = root.findViewById(R.id.main_profile_dob);
        nameT = root.findViewById(R.id.main_profile_name);
        nameTop = root.findViewById(R.id.main_profile_name_top);
        ageTop = root.findViewById(R.id.main_profile_age_top);
        photoTop = root.findViewById(R.id.main_profile_photo_top);
        sacrificePicker = root.findViewById(R.id.main_profile_sacrifice);
        sexPicker = root.findViewById(R.id.main_profile_sex);
        languagePicker = root.findViewById(R.id.main_profile_language);
        coordinatorLayout = root.findViewById(R.id.coordinator_layout_profile);
        mainProfileTargets = root.findViewById(R.id.main_profile_target);
    }

    private void setListeners(View root) {
        root.findViewById(R.id.main_profile_dob_ripple).setOnClickListener(v -> {
        });
        root.findViewById(R.id.main_profile_sex_ripple).setOnClickListener(v -> {
        });
        root.findViewById(R.id.main_profile_sacrifice_ripple).setOnClickListener(v -> showDialogWithList(sacrificeList, sacrificePicker, "targetGender"));
        root.findViewById(R.id.main_profile_age_range_ripple).setOnClickListener(v -> showDialogWithPickers(true));
        root.findViewById(R.id.main_profile_target_ripple).setOnClickListener(v -> showDialogWithCheckList(targetList, "target"));
        root.findViewById(R.id.main_profile_language_ripple).setOnClickListener(v -> showDialogWithList(languageList, languagePicker, "language"));
        root.findViewById(R.id.main_profile_time_ripple).setOnClickListener(v -> showDialogWithPickers(false));
        root.findViewById(R.id.main_profile_take_photo).setOnClickListener(v -> ((MainActivity) getActivity()).checkPerAndTakePict());
    }

    private void showDialogWithInput() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
        View input = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_input, null);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.ok), (dialogInterface, whichButton) -> {
            String text = ((EditText) input.findViewById(R.id.dialog_edit_text)).getText().toString();
            // An empty name is ignored; the keyboard is hidden in either case.
            if (text.length() > 0) {
                nameT.setText(text);
                editProfile(getActivity(), "name", 0, 0, 0, null);
            }
            input.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        });
        alert.setNegativeButton(R.string.cancel, (dialogInterface, whichButton) -> dialogInterface.cancel());
        alert.show();
    }

    private void showDialogWithList(CharSequence[] data, TextView textView, String field) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
        builder.setItems(data, (dialogInterface, which) -> {
            textView.setText(data[which]);
            // The chosen index is saved as the field value, so the order of the resource array
            // defines the stored codes.
            editProfile(getActivity(), field, which, 0, 0, null);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDialogWithCheckList(CharSequence[] data, String field) {
        // The checked array follows the order of the target array: love, friendship, flirtation.
        boolean[] checked = new boolean[] {HLApplication.currentProfile.isTargetLove(),
                HLApplication.currentProfile.isTargetFriendship(), HLApplication.currentProfile.isTargetFlirtation()};
        HashMap<String, Boolean> result = new HashMap<>();
        result.put("love", checked[0]);
        result.put("friendship", checked[1]);
        result.put("flirtation", checked[2]);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(data, checked, (dialogInterface, indexSelected, isChecked) -> {
                    switch (indexSelected) {
                        case 0:
                            result.put("love", isChecked);
                            break;
                        case 1:
                            result.put("friendship", isChecked);
                            break;
                        case 2:
                            result.put("flirtation", isChecked);
                            break;
                    }
                })
                .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
                    editProfile(getActivity(), field, 0, 0, 0, result);
                    StringBuilder builder = new StringBuilder();
                    if (result.get("love")) builder.append(targetList[0] + "\n");
                    if (result.get("friendship")) builder.append(targetList[1] + "\n");
                    if (result.get("flirtation")) builder.append(targetList[2]);
                    String text = builder.toString();
                    mainProfileTargets.setBackgroundResource(android.R.color.transparent);
                    if (text.isEmpty()) {
                        text = getString(R.string.choose);
                        mainProfileTargets.setBackgroundResource(R.drawable.background_purple_bottom_line);
                    } else if (text.endsWith("\n")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    mainProfileTargets.setText(text);
                })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
                })
                .create();

        dialog.show();
    }

    public void showDialogWithPickers(boolean isAgeRange) {
        Dialog pickerDialog = new Dialog(getActivity(), R.style.dialog_theme);
        pickerDialog.setContentView(R.layout.dialog_num_pickers);

        FrameLayout okButton = pickerDialog.findViewById(R.id.dialog_pickers_ok);
        FrameLayout cancelButton = pickerDialog.findViewById(R.id.dialog_pickers_cancel);

        NumberPicker startRange = pickerDialog.findViewById(R.id.dialog_pickers_start_range);
        NumberPicker endRange = pickerDialog.findViewById(R.id.dialog_pickers_end_range);
        NumberPicker startRangeM = pickerDialog.findViewById(R.id.dialog_pickers_start_range_m);
        NumberPicker endRangeM = pickerDialog.findViewById(R.id.dialog_pickers_end_range_m);

        setDividerColor(startRange, Color.parseColor("#773a90"));
        setDividerColor(endRange, Color.parseColor("#773a90"));

        // Hours run from 1 to 23 and ages from 18 to 65; the start maximum and end minimum are
        // tied to each other so start never exceeds end.
        if(!isAgeRange){
            endRange.setMaxValue(23);
            endRange.setValue(HLApplication.currentProfile.getTimeRangeEnd());

            // The end value is set before the start maximum is derived from it; for example an end
            // of 20 limits start to 1..20, and a start of 8 then limits end to 8..23.
            startRange.setMaxValue(endRange.getValue());
            startRange.setMinValue(1);
            startRange.setValue(HLApplication.currentProfile.getTimeRangeStart());
            endRange.setMinValue(startRange.getValue());

            // The minute pickers are only filled for the time range.
            startRangeM.setMaxValue(59);
            endRangeM.setMaxValue(59);
            startRangeM.setValue(UsersLocalData.getStartTimeHuntM(getActivity()));
            endRangeM.setValue(UsersLocalData.getEndTimeHuntM(getActivity()));
        }else{
            endRange.setMaxValue(65);
            endRange.setValue(HLApplication.currentProfile.getAgeRangeEnd());

            startRange.setMaxValue(endRange.getValue());
            startRange.setMinValue(18);
            startRange.setValue(HLApplication.currentProfile.getAgeRangeStart());
            endRange.setMinValue(startRange.getValue());
        }

        startRange.setWrapSelectorWheel(true);
        endRange.setWrapSelectorWheel(true);

        // Moving one wheel narrows the other's bounds, keeping start at most end while the user
        // scrolls.
        startRange.setOnValueChangedListener((picker, oldVal, newVal) -> endRange.setMinValue(newVal));
        endRange.setOnValueChangedListener((picker, oldVal, newVal) -> startRange.setMaxValue(newVal));

        okButton.setOnClickListener(v -> {
            if (isAgeRange) {
                String start = getString(R.string.since) + " " + String.valueOf(startRange.getValue());
                String end = getString(R.string.to) + " " + String.valueOf(endRange.getValue());
                String text = start + " " + end;
                ageRangeT.setText(text);
                editProfile(getActivity(), "ageRange", 0, startRange.getValue(), endRange.getValue(), null);
            } else {
                String start = getString(R.string.since) + " " + String.valueOf(startRange.getValue()) + " " + getString(R.string.hour_word);
                String end = getString(R.string.to) + " " + String.valueOf(endRange.getValue()) + " " + getString(R.string.hour_word);
                String text = start + " " + end;
                timeHuntingT.setText(text);
                UsersLocalData.saveStartTimeHuntM(getActivity(), startRangeM.getValue());
                UsersLocalData.saveEndTimeHuntM(getActivity(), endRangeM.getValue());
                editProfile(getActivity(), "timeRange", 0, startRange.getValue(), endRange.getValue(), null);
            }
            pickerDialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> pickerDialog.dismiss());
        pickerDialog.show();
    }

    // Recolors the selection divider through reflection on the private NumberPicker field
    private void setDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // The divider field is found by its private name; if it is absent the picker keeps its
            // default divider with no error.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * This is static class for date picker only
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Each opening of the picker takes one date again.
            isFirstDob = true;
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.dialog_theme, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Taken once per opening of the picker
            if (isFirstDob) {
                isFirstDob = false;
                Calendar c = Calendar.getInstance();
                // Calendar months are zero based, the same as the month passed by the picker, so
                // they can be used directly.
                c.set(year, month, day);
                Date date = new Date(c.getTimeInMillis());
                String dob = HLConst.formatForServer.format(date);
                // A date under 18 years old is rejected and nothing is stored or sent.
                if (HLHelper.calculateAge(dob) >= 18) {
                    HLApplication.realm.beginTransaction();
                    HLApplication.currentProfile.setDob(dob);
                    HLApplication.realm.commitTransaction();
                    dateT.setText(HLConst.formatForDob.format(date));
                    editProfile(getActivity(), "dob", 0, 0, 0, null);
                } else {
                    HLHelper.showDialog(getActivity(), getString(R.string.under_eighteen));
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkRuntimePermissions(View view) { // Method to check permissions and request them
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), // Check permissions
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { // If permission is not granted
            // Request code 1 must match the case handled in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1); // Request permission
        } else {
            MainActivity.getUserInfo(); // If everything is alright, get user data
        }
    }

    //Callback to obtain response after asking permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) { // If permission was granted
                    MainActivity.getUserInfo();
                } else { // If permission was denied
                    Toast.makeText(getActivity(), "Sorry, you cant use this application without this permission.", Toast.LENGTH_LONG).show();
                    // Denying location terminates the whole process, not only this screen.
                    System.exit(0);
                }
                break;
        }
    }

}
