package ru.bralevan.lovehunter.fragments.authFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.VideoChatListModel;
import ru.bralevan.lovehunter.helpers.HLSocketManager;

/**
 * A voice meeting: whose it is, who is in it, and the button that leaves it (Back leaves it
 * too). Made with the token and session of chats-voice:connect:success, the origin ("create"
 * for one's own meeting) and, for a meeting joined, the list it was chosen from and its id. The
 * sound itself is the device's part.
 */
public class VoiceAcquaintanceFragment extends Fragment {

    private static final String TOKEN = "token";
    private static final String SESSION_ID = "sessionId";
    private static final String OWNER_NAME = "ownerName";
    private static final String OWNER_AGE = "ownerAge";
    private static final String OWNER_PHOTO = "ownerPhoto";

    /**
     * With type "create" no owner arguments are stored, and the view shows only "you".
     */
    public static Fragment newInstance(String token, String sessionId, String type, List<VideoChatListModel> list, String openChatId) {
        Bundle args = new Bundle();
        // The token admits the device to the session's sound.
        args.putString(TOKEN, token);
        args.putString(SESSION_ID, sessionId);
        if (!"create".equals(type) && list != null) {
            // The loop does not stop at the first match. With duplicate ids, the last matching
            // chat's values overwrite the earlier ones.
            for (VideoChatListModel chat : list) {
                // Chats with no id or no owner data are skipped.
                if (chat.getId() != null && chat.getId().equals(openChatId) && chat.getOwnerData() != null) {
                    args.putString(OWNER_NAME, chat.getOwnerData().getName());
                    args.putInt(OWNER_AGE, chat.getOwnerData().getAge());
                    // Without an owner photo, OWNER_PHOTO is absent and the layout's own image
                    // stays.
                    if (chat.getOwnerData().getPhoto() != null) {
                        // The profile URL is appended to the base that BuildConfig.server returns.
                        args.putString(OWNER_PHOTO, BuildConfig.server("http://media.example/") + chat.getOwnerData().getPhoto().getProfile().getUrl());
                    }
                }
            }
        }
        VoiceAcquaintanceFragment fragment = new VoiceAcquaintanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_voice_acquaintance, container, false);
        Bundle args = getArguments();
        TextView owner = (TextView) root.findViewById(R.id.voice_owner);
        TextView members = (TextView) root.findViewById(R.id.voice_members);
        String you = getString(R.string.voice_you);
        String name = args.getString(OWNER_NAME);
        if (name == null) {
            // One's own meeting, or one that is no longer listed.
            owner.setText(you);
            members.setText(getString(R.string.voice_in_meeting, you));
        } else {
            int age = args.getInt(OWNER_AGE);
            // The age both picks the plural form and fills the number, e.g. 21 uses the form for
            // 21.
            owner.setText(name + ", " + getResources().getQuantityString(R.plurals.plurel_old, age, age));
            members.setText(getString(R.string.voice_in_meeting, name + ", " + you));
            if (args.getString(OWNER_PHOTO) != null) {
                Picasso.with(getActivity()).load(args.getString(OWNER_PHOTO)).fit().centerCrop()
                        .placeholder(R.drawable.placeholder).into((ImageView) root.findViewById(R.id.voice_owner_photo));
            }
        }
        // Popping the back stack destroys this view, which ends the session in onDestroyView.
        root.findViewById(R.id.voice_leave).setOnClickListener(v -> getFragmentManager().popBackStack());
        return root;
    }

    @Override
    public void onDestroyView() {
        // Every way out passes here, whether by the button or Back, so the session is deleted
        // either way.
        HLSocketManager.deleteVideoChat(getArguments().getString(SESSION_ID));
        super.onDestroyView();
    }
}
