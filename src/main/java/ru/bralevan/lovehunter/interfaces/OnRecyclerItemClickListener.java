package ru.bralevan.lovehunter.interfaces;

/**
 * Click and long-click callbacks for a recycler row at the given adapter position.
 */
public interface OnRecyclerItemClickListener {
    void onItemClick(int position);
    void onItemLongClick(int position);
}
