/*
 * Lets a host react when its dismissible list becomes empty.
 */
package com.lanmerix.cine.interfaces;

public interface IDismissibleCollectionHost {
    void onEmptyList();
}
