package ru.bralevan.lovehunter.otherLibraries.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.bralevan.lovehunter.R;

/**
 * An activity with a toolbar, the content container R.id.main_container and a side drawer that
 * holds the account header and the sections. Subclasses add the account and the sections in
 * init(), then pick the first section with setSection().
 */
public abstract class MaterialNavigationDrawer extends AppCompatActivity implements MaterialSectionListener {

    private DrawerLayout drawerLayout;
    private LinearLayout sections;
    private MaterialAccount account;
    private MaterialAccountListener accountListener;
    private MaterialSection currentSection;

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_navigation_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        sections = (LinearLayout) findViewById(R.id.sections);
        // A tap passes the current account to the listener, or null if addAccount was never
        // called. The drawer closes whether or not a listener is set.
        findViewById(R.id.user_account).setOnClickListener(v -> {
            if (accountListener != null) accountListener.onAccountOpening(account);
            drawerLayout.closeDrawer(GravityCompat.START);
        });
        // Back from a child shows the section's title again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // A count of 0 means every child has been popped. Before setSection has run there is
            // no title to restore.
            if (currentSection != null && getSupportFragmentManager().getBackStackEntryCount() == 0)
                getSupportActionBar().setTitle(currentSection.getTitle());
        });
        // init runs last because addAccount and newSection look up the drawer views set up above.
        init(savedInstanceState);
    }

    public void addAccount(MaterialAccount account) {
        // Only one account is kept; a second call replaces the first and its texts.
        this.account = account;
        ((TextView) findViewById(R.id.user_name)).setText(account.getTitle());
        ((TextView) findViewById(R.id.user_age)).setText(account.getSubTitle());
    }

    public void setAccountListener(MaterialAccountListener listener) {
        this.accountListener = listener;
    }

    public MaterialSection newSection(String title, Fragment target) {
        // The row is inflated against the container but not attached. Only addSection puts it on
        // screen.
        MaterialSection section = new MaterialSection(getLayoutInflater(), sections, title, target);
        section.setOnClickListener(this);
        return section;
    }

    public void addSection(MaterialSection section) {
        sections.addView(section.getView());
    }

    public MaterialSection getCurrentSection() {
        return currentSection;
    }

    /**
     * Shows the section's fragment in place of whatever the container held, children included.
     */
    public void setSection(MaterialSection section) {
        currentSection = section;
        FragmentManager fm = getSupportFragmentManager();
        // A null name with INCLUSIVE pops the whole back stack, so no child of the old section
        // comes back on Back.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // If the fragment is already shown, it is kept rather than torn down and rebuilt, so
        // tapping the current section again leaves it as it is.
        if (!section.getTargetFragment().isAdded())
            fm.beginTransaction().replace(R.id.main_container, section.getTargetFragment()).commitAllowingStateLoss();
        getSupportActionBar().setTitle(section.getTitle());
    }

    /**
     * Opens a fragment below the current section; Back returns to the section.
     */
    public void setFragmentChild(Fragment fragment, String title) {
        // The back stack entry makes Back undo this replace and bring back the section. The
        // listener in onCreate then restores the section's title.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onClick(MaterialSection section) {
        setSection(section);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does Back reach the
        // fragment back stack.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
