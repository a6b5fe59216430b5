package ru.bralevan.lovehunter.otherLibraries.drawer;

/**
 * Callback fired when a drawer section is tapped.
 */
public interface MaterialSectionListener {

    /**
     * Receives the section that was tapped.
     */
    void onClick(MaterialSection section);

}
