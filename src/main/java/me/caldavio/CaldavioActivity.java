package me.caldavio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import me.caldavio.fragments.CaldavioFragment;
import me.caldavio.fragments.CaldavioPres;

/**
 * Hosts the chat fragment and an info menu that opens the presentation dialog.
 */
public class CaldavioActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caldavio);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second chat.
        if (savedInstanceState == null) {
            CaldavioFragment fragment = new CaldavioFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.caldavio_chat, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_caldavio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean res;
        int id = item.getItemId();
        if (id == R.id.caldavio_action_info) {
            CaldavioPres dialog = new CaldavioPres();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The tag identifies the dialog in the fragment manager.
            dialog.show (ft, "caldavio_presentation");
            res = true;
        }
        else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }



}
