package ru.bralevan.lovehunter.interfaces;

/**
 * Accept/deny callbacks for a list row, identified by its adapter position.
 */
public interface OnListItemInteractionListener {
    void onAccept(int position);
    void onDeny(int position);
}
