/*
 * Callback that receives the adapter position of a tapped item.
 */
package com.mivorio.dev604137.app599506;

public interface ItemClickListener {

    void onItemClick(int position);
}
