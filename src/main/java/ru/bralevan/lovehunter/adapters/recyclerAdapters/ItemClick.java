package ru.bralevan.lovehunter.adapters.recyclerAdapters;

/**
 * Callback with no arguments for an item click.
 */
public interface ItemClick {
    void itemClickCallbask();
}
