package ru.bralevan.lovehunter.fragments.authFragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.fragments.listeners.OnRegistrationCompletedListener;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.otherLibraries.intlphoneinput.IntlPhonePurpleInput;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

/**
 * Log in with phone and password; a new user goes on to sign up.
 */
public class LogInFragment extends BaseFragment {

    private IntlPhonePurpleInput telephone;
    private EditText password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_auth_log_in, container, false);
        telephone = root.findViewById(R.id.log_in_telephone);
        password = root.findViewById(R.id.log_in_password);
        root.findViewById(R.id.log_in_action_button).setOnClickListener(v -> logIn());
        // addToBackStack lets Back return to log in. commitAllowingStateLoss does not throw if the
        // activity state was already saved.
        root.findViewById(R.id.log_in_sign_up).setOnClickListener(v -> getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.auth_container, new SignUpFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss());
        return root;
    }

    private void logIn() {
        String phone = telephone.getNumber();
        String pass = password.getText().toString();
        // A null number is refused the same way as an empty password.
        if (phone == null || pass.length() == 0) {
            HLHelper.showDialog(getActivity(), getString(R.string.write_all_field));
            return;
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        subscription().add(RetrofitApiManager.authorization(phone, pass)
                .doOnSubscribe(() -> {
                    dialog.setIndeterminate(true);
                    dialog.setMessage(getString(R.string.loading));
                    dialog.show();
                })
                .doOnTerminate(dialog::dismiss)
                .subscribe(profileResponse -> {
                    // The phone is saved only after the server accepts the log in.
                    UsersLocalData.saveUserPhone(getActivity(), phone);
                    // The user id is set before the listener is called.
                    RetrofitApiManager.setUserId(profileResponse.get_id());
                    // A known user has seen the tour: viewedTour stays false, so the app opens
                    // the main screen.
                    AuthActivity.profile = new ProfileResponseToHLUser().call(profileResponse);
                    // The age is derived from the mapped profile's dob, so the two stay
                    // consistent.
                    AuthActivity.age = HLHelper.calculateAge(AuthActivity.profile.getDob());
                    ((OnRegistrationCompletedListener) getActivity()).onRegistrationCompleted(AuthActivity.profile);
                }, throwable -> HLHelper.showDialog(getActivity(), getString(R.string.log_in_error))));
    }
}
