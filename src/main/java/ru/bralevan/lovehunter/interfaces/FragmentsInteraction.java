package ru.bralevan.lovehunter.interfaces;

/**
 * Callback from a fragment to its host; the action string names the event.
 */
public interface FragmentsInteraction {
    void onFragmentInteractionEvent(String action);
}
