package ru.bralevan.lovehunter.otherLibraries.drawer;

/**
 * Callbacks for account events raised by the drawer.
 */
public interface MaterialAccountListener {

    /**
     * Called when the user opens an account entry.
     */
    void onAccountOpening(MaterialAccount account);
    /**
     * Called when the drawer switches to newAccount.
     */
    void onChangeAccount(MaterialAccount newAccount);

}
