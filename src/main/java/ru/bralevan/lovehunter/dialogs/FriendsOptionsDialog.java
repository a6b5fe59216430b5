package ru.bralevan.lovehunter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

public class FriendsOptionsDialog extends Dialog {

    public interface BlockUserListener {
        void onBlockClick();
    }

    public BlockUserListener blockUserListener;

    private String id;

    private TextView blockUser;

    private boolean isBanned;

    public FriendsOptionsDialog(Context context, String id) {
        super(context);

        this.id = id;

        setCancelable(true);

        // The ban state is read once here, so the label and the toggle action reflect the list as
        // it was when the dialog was built.
        isBanned = UsersLocalData.getBanned(context).contains(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_friends_options);

        blockUser = (TextView) findViewById(R.id.block_user);

        // The listener fires before the banned list changes, so it still sees the old state; the
        // click always toggles and then closes the dialog.
        blockUser.setOnClickListener(v -> {
            if (blockUserListener != null) blockUserListener.onBlockClick();

            if (isBanned)
                UsersLocalData.removeFromBanned(getContext(), id);
            else
                UsersLocalData.addToBanned(getContext(), id);

            dismiss();
        });

        if (isBanned)
            blockUser.setText(R.string.unblock_user);
    }

    public void setOnBlockListener(BlockUserListener listener) {
        this.blockUserListener = listener;
    }
}
