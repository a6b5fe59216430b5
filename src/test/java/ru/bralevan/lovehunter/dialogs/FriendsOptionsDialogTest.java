package ru.bralevan.lovehunter.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendsOptionsDialogTest {

    @Test
    public void blockThenUnblock() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the listener lambda count clicks.
        int[] clicks = {0};

        FriendsOptionsDialog dialog = new FriendsOptionsDialog(activity, "42");
        dialog.setOnBlockListener(() -> clicks[0]++);
        dialog.show();
        TextView block = dialog.findViewById(R.id.block_user);
        assertEquals("Заблокировать", block.getText().toString());
        block.performClick();
        // The ban is stored in local data, not in the dialog, and it closes the dialog.
        assertTrue(UsersLocalData.getBanned(activity).contains("42"));
        assertFalse(dialog.isShowing());

        // A new dialog reads the ban when shown, so its label turns to unblock.
        FriendsOptionsDialog again = new FriendsOptionsDialog(activity, "42");
        again.show();
        block = again.findViewById(R.id.block_user);
        assertEquals("Разблокировать", block.getText().toString());
        block.performClick();
        assertFalse(UsersLocalData.getBanned(activity).contains("42"));
        // Only the first dialog had the listener, so the unblock click does not count and the
        // total is 1.
        assertEquals(1, clicks[0]);
    }
}
