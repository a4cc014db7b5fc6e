package com.pelvolia.xdate.loopview;

/**
 * Told the index of the item a LoopView settles on after the user scrolls or taps it.
 */
public interface OnItemSelectedListener {
    /**
     * index is the settled item's position among the LoopView's items.
     */
    void onItemSelected(int index);
}
