/*
 * Callback that receives the adapter position a snapping list has settled on.
 */
package com.lanmerix.cine.support.candyAdapter;

public interface OnSnapPositionChangeListener {
    void onSnapPositionChange(int position);
}
