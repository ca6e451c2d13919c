/*
 * Callback receiving a sync call's ComplexConfigurationResponse and whether it succeeded.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ComplexConfigurationResponse;

public interface ISyncComplexConfiguration {
    void onResponseComplexConfiguration(boolean success, ComplexConfigurationResponse response);
}
