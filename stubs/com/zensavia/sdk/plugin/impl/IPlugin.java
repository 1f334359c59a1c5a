// Stand-in for the aggregation framework's common plug-in contract (com.zensavia.sdk.plugin.impl):
// the framework asks a plug-in whether it has a method and calls it by name with one CustomData.
package com.zensavia.sdk.plugin.impl;

import com.zensavia.sdk.core.model.CustomData;

public interface IPlugin {
    boolean isSupportMethod(String methodName);

    Object invokeMethod(String methodName, CustomData customData);
}
