package ru.bralevan.lovehunter.fragments.listeners;

/**
 * Callback for moving to the next item of the tour.
 */
public interface OnNextTourItemListener
{
    void onNextTourItem();
}
