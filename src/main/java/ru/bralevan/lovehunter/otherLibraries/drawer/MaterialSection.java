package ru.bralevan.lovehunter.otherLibraries.drawer;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.bralevan.lovehunter.R;

/**
 * One row of the drawer: a title, the fragment it opens and a notification badge. A tap goes to
 * the listener, which is the drawer itself.
 */
public class MaterialSection {

    private final String title;
    private final Fragment targetFragment;
    private final View view;
    private final TextView notifications;
    private MaterialSectionListener listener;

    public MaterialSection(LayoutInflater inflater, ViewGroup parent, String title, Fragment target) {
        this.title = title;
        this.targetFragment = target;
        // Passing the parent with attachToRoot false gives the row the container's layout params
        // without adding it to the container.
        view = inflater.inflate(R.layout.layout_material_section, parent, false);
        ((TextView) view.findViewById(R.id.section_text)).setText(title);
        notifications = (TextView) view.findViewById(R.id.section_notification);
        view.setOnClickListener(v -> {
            // Taps before setOnClickListener is called are ignored.
            if (listener != null) listener.onClick(this);
        });
    }

    public void setOnClickListener(MaterialSectionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the count beside the title; zero or less hides the badge.
     */
    public void setNotifications(int count) {
        // The text is set even for 0 or a negative count; only the visibility hides it.
        notifications.setText(String.valueOf(count));
        notifications.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public String getTitle() {
        return title;
    }

    public Fragment getTargetFragment() {
        return targetFragment;
    }

    public View getView() {
        return view;
    }
}
