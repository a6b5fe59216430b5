package ru.bralevan.lovehunter.fragments.listeners;

import ru.bralevan.lovehunter.models.HLUser;

/**
 * Callback fired with the user once registration is done.
 */
public interface OnRegistrationCompletedListener
{
    void onRegistrationCompleted(HLUser user);
}
