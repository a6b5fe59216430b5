package ru.bralevan.lovehunter.fragments.authFragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.UserModel;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.fragments.listeners.OnRegistrationCompletedListener;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.otherLibraries.intlphoneinput.IntlPhonePurpleInput;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

public class SignUpFragment extends BaseFragment {

    IntlPhonePurpleInput telephone;
    @SuppressLint("StaticFieldLeak")
    public static TextView dob;
    private EditText name;
    private LinearLayout lion, bunny;
    private TextView lionLabel, bunnyLabel;
    private FrameLayout signUp;

    // Makes sure a single date pick is handled only once
    private static boolean isFirstDob = true;
    /**
     * Null until an age-checked date has been picked. doCheck refuses sign-up while it is null,
     * and writeToDB formats it for the server.
     */
    private static Date currentDate;
    private CircleImageView bunnyImage, lionImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The registration success path later casts the host activity to this listener, so the
        // check is made up front at attach time.
        if (!(context instanceof OnRegistrationCompletedListener)) {
            throw new IllegalStateException("Activity must implement: " +
                    OnRegistrationCompletedListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_auth_sign_up, container, false);
        initializeViews(root);
        setListeners();
        return root;
    }

    private void initializeViews(View root) {
        telephone = root.findViewById(R.id.sign_up_telephone);
        name = root.findViewById(R.id.sign_up_name);
        lion = root.findViewById(R.id.sign_up_lion);
        bunny = root.findViewById(R.id.sign_up_bunny);
        dob = root.findViewById(R.id.sign_up_date_of_birth);
        signUp = root.findViewById(R.id.sign_up_action_button);
        lionLabel = root.findViewById(R.id.sign_up_lion_label);
        bunnyLabel = root.findViewById(R.id.sign_up_bunny_label);
        lionImage = root.findViewById(R.id.sign_up_lion_image);
        bunnyImage = root.findViewById(R.id.sign_up_bunny_image);
    }

    private void setListeners() {
        // Selecting lion stores sex 0 and highlights only the lion. doCheck reads the labels'
        // activated state to know a choice was made.
        lion.setOnClickListener(v -> {
                    AuthActivity.profile.setSex(HLConst.SEX_MAN);
                    lionImage.setBorderColorResource(R.color.colorAccent);
                    bunnyImage.setBorderColorResource(R.color.transparent);
                    lionLabel.setActivated(true);
                    bunnyLabel.setActivated(false);
                }
        );

        // Selecting bunny stores sex 1, the mirror image of the lion handler.
        bunny.setOnClickListener(v -> {
                    AuthActivity.profile.setSex(HLConst.SEX_WOMAN);
                    lionImage.setBorderColorResource(R.color.transparent);
                    bunnyImage.setBorderColorResource(R.color.colorAccent);
                    lionLabel.setActivated(false);
                    bunnyLabel.setActivated(true);
                }
        );
        dob.setOnClickListener(v -> {
            // Re-armed on every tap, so each dialog opening accepts exactly one onDateSet.
            isFirstDob = true;
            DialogFragment datePicker = new DatePickerFragment();
            datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings are fetched before registering because their smsVerification flag
                // decides which path follows a successful registration.
                if (doCheck()) {
                    subscription().add(RetrofitApiManager.getSettings()
                            .subscribe(
                                    settingsResponse -> {
                                        AuthActivity.smsVerification = settingsResponse.getSmsVerification();
                                        performUserRegistration();
                                    }, throwable -> {
                                        if (throwable != null && throwable.getMessage() != null) {
                                            Log.e("settingsResponse", throwable.getMessage());
                                            throwable.printStackTrace();
                                        }
                                        HLHelper.showDialog(getActivity(), getString(R.string.error_try_again));
                                    }));
                } else if (!telephone.isValid()){
                    HLHelper.showDialog(getActivity(), getString(R.string.uncorect_phone_number));
                }else {
                    HLHelper.showDialog(getActivity(), getString(R.string.write_all_field));
                }
            }

            private void performUserRegistration() {
                // Must run first. The values read just below come from the shared profile that
                // this call fills from the form.
                writeToDB();
                ProgressDialog dialog = new ProgressDialog(getActivity());
                String name = AuthActivity.profile.getName();
                String phone = AuthActivity.profile.getPhone();
                // Sent as the text "0" or "1", matching the lion and bunny handlers.
                String sex = String.valueOf(AuthActivity.profile.getSex());
                String dob = AuthActivity.profile.getDob();
                subscription().add(RetrofitApiManager
                        .registerNewUser(name, phone, sex, dob)
                        .doOnSubscribe(() -> {
                            dialog.setIndeterminate(true);
                            dialog.setInverseBackgroundForced(false);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setMessage(getString(R.string.loading));
                            dialog.show();
                        })
                        .doOnTerminate(() -> dialog.dismiss())
                        .subscribe(profileResponse -> {
                            UsersLocalData.saveUserPhone(getActivity(), phone);
                            Firebase ref = new Firebase(BuildConfig.server("https://YOUR_FIREBASE_PROJECT.firebaseio.com/"));
                            UserModel userModel = new UserModel();
                            // Absent string fields are stored as empty strings, so the Firebase
                            // record always has them present.
                            if (profileResponse.get_id() != null) {
                                userModel.setId(profileResponse.get_id());
                            } else {
                                userModel.setId("");
                            }
                            if (profileResponse.getPhone() != null) {
                                userModel.setPhone(profileResponse.getPhone());
                            } else {
                                userModel.setPhone("");
                            }
                            if (profileResponse.getName() != null) {
                                userModel.setName(profileResponse.getName());
                            } else {
                                userModel.setName("");
                            }
                            userModel.setGender(profileResponse.getGender());
                            userModel.setTargetGender(profileResponse.getTargetGender());
                            userModel.setStartAge(profileResponse.getAgeRangeStart());
                            userModel.setEndAge(profileResponse.getAgeRangeEnd());
                            if (profileResponse.getGcmId() != null) {
                                userModel.setGcmId(profileResponse.getGcmId());
                            } else {
                                userModel.setGcmId("");
                            }
                            // An empty photo is written only when the whole photo object is
                            // absent. If the object exists but its profile or URL is null, the
                            // photo is left unset.
                            if (profileResponse.getPhoto() != null) {
                                if (profileResponse.getPhoto().getProfile() != null) {
                                    if (profileResponse.getPhoto().getProfile().getUrl() != null) {
                                        userModel.setPhoto(BuildConfig.server("http://api.example/") + profileResponse.getPhoto().getProfile().getUrl());
                                    }
                                }
                            } else {
                                userModel.setPhoto("");
                            }
                            // The age is taken from the date entered in the form. This works only
                            // because the profile is not yet replaced, which happens a few lines
                            // below.
                            userModel.setAge(String.valueOf(HLHelper.calculateAge(AuthActivity.profile.getDob())));
                            userModel.setToken("");
                            // The record is keyed by the server id, so a repeat registration
                            // returning the same id overwrites the same node.
                            ref.child("UsersTable").child(profileResponse.get_id()).setValue(userModel);
                            RetrofitApiManager.setUserId(profileResponse.get_id());
                            // From here on, the shared profile is the server's version. The
                            // password used below is read from it.
                            AuthActivity.profile = new ProfileResponseToHLUser().call(profileResponse);
                            AuthActivity.profile.setViewedTour(true);
                            if (AuthActivity.smsVerification) {
                                getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.auth_container, new ConfirmSignUpFragment())
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                            } else {
                                // Without SMS verification, the app logs in straight away with the
                                // server-issued password and then tells the host activity that
                                // registration is complete.
                                ProgressDialog loginDialog = new ProgressDialog(getActivity());
                                String pass = AuthActivity.profile.getPassword();
                                subscription().add(RetrofitApiManager.authorization(phone, pass)
                                        .doOnSubscribe(() -> {
                                             loginDialog.setIndeterminate(true);
                                             loginDialog.setInverseBackgroundForced(false);
                                             loginDialog.setCanceledOnTouchOutside(true);
                                             loginDialog.setMessage(getString(R.string.loading));
                                             loginDialog.show();
                                         })
                                        .doOnTerminate(() -> loginDialog.dismiss())
                                        .subscribe(response -> {
                                        ((OnRegistrationCompletedListener) getActivity())
                                               .onRegistrationCompleted(AuthActivity.profile);
                                       }, throwable -> HLHelper.showDialog(getActivity(), getString(R.string.error_try_again))));
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            HLHelper.showDialog(getActivity(), getString(R.string.register_error));
                        }));
            }
        });
    }

    /**
     * Builds the same four fields that registerNewUser sends, with gender as the string form of
     * sex.
     */
    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("name", AuthActivity.profile.getName());
        params.put("phone", AuthActivity.profile.getPhone());
        params.put("gender", String.valueOf(AuthActivity.profile.getSex()));
        params.put("dob", AuthActivity.profile.getDob());
        return params;
    }

    final void writeToDB() {
        AuthActivity.profile.setPhone(telephone.getNumber());
        AuthActivity.profile.setName(name.getText().toString());
        // Requires currentDate to be non-null. doCheck guarantees this before the sign-up path
        // reaches here.
        AuthActivity.profile.setDob(HLConst.formatForServer.format(currentDate));
        // Derived from the same formatted string that was just stored, so the stored date of birth
        // and the age agree.
        AuthActivity.age = HLHelper.calculateAge(AuthActivity.profile.getDob());
    }

    /**
     * All four conditions must hold: a valid phone, a non-empty name, one sex chosen, and an
     * accepted date of birth.
     */
    final boolean doCheck() {
        return telephone.isValid()
                && (name.getText().toString().length() != 0)
                && (lionLabel.isActivated() || bunnyLabel.isActivated())
                && currentDate != null;
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), R.style.dialog_theme, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, final int year, final int month, final int day) {
            if (isFirstDob) {
                isFirstDob = false;
                final Calendar c = Calendar.getInstance();
                // Calendar months are zero-based, the same as the picker's, so month is passed
                // through unchanged. For example, 15 March 2000 arrives as (2000, 2, 15).
                c.set(year, month, day);
                Date date = new Date(c.getTimeInMillis());
                // The age is computed through the server format, the same way writeToDB does.
                // Dates under 18 are rejected and leave any previously accepted date unchanged.
                if (HLHelper.calculateAge(HLConst.formatForServer.format(date)) >= 18) {
                    currentDate = date;
                    dob.setText(HLConst.formatForDob.format(date));
                } else {
                    HLHelper.showDialog(getActivity(), getString(R.string.under_eighteen));
                }
            }
        }
    }
}
