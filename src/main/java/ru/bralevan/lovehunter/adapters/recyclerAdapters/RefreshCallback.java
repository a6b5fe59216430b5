package ru.bralevan.lovehunter.adapters.recyclerAdapters;

/**
 * Lets an adapter ask its host to reload after local data changes.
 */
public interface RefreshCallback {
    void onRefresh();
}
