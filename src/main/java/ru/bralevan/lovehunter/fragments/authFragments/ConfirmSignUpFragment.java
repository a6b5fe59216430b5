package ru.bralevan.lovehunter.fragments.authFragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.fragments.listeners.OnRegistrationCompletedListener;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;

/**
 * The SMS step of sign-up: the code the server sent to the new user's phone, then the log in with
 * the password the server issued at registration.
 */
public class ConfirmSignUpFragment extends BaseFragment {

    private EditText code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_auth_confirm_sign_up, container, false);
        ((TextView) root.findViewById(R.id.confirm_sign_up_hint))
                .setText(getString(R.string.confirm_sign_up_hint, AuthActivity.profile.getPhone()));
        code = root.findViewById(R.id.confirm_sign_up_code);
        root.findViewById(R.id.confirm_sign_up_action_button).setOnClickListener(v -> confirm());
        return root;
    }

    private void confirm() {
        // An empty code is refused before any request is made.
        if (code.getText().toString().length() == 0) {
            HLHelper.showDialog(getActivity(), getString(R.string.write_all_field));
            return;
        }
        String phone = AuthActivity.profile.getPhone();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The code is checked first, then the user logs in with the issued password. The verified
        // flag is stored on the shared profile before the log in.
        subscription().add(RetrofitApiManager.checkSmsCode(phone, code.getText().toString())
                .flatMap(profileResponse -> {
                    AuthActivity.profile.setVerified(profileResponse.getVerified());
                    return RetrofitApiManager.authorization(phone, AuthActivity.profile.getPassword());
                })
                .doOnSubscribe(() -> {
                    dialog.setIndeterminate(true);
                    dialog.setMessage(getString(R.string.loading));
                    dialog.show();
                })
                .doOnTerminate(dialog::dismiss)
                .subscribe(response -> ((OnRegistrationCompletedListener) getActivity())
                                .onRegistrationCompleted(AuthActivity.profile),
                        throwable -> HLHelper.showDialog(getActivity(), getString(R.string.wrong_sms_code))));
    }
}
