/*
 * Listener with a single back-press hook.
 */
package com.lanmerix.cine.interfaces;

public interface OnBackPressedListener {
    void onBackPressed();
}
