// Stand-in for the aggregation framework's update plug-in type (com.zensavia.sdk.plugin.impl.IUpdatePlugin):
// the framework creates one from the plug-in settings and calls it by name through invokeMethod.
package com.zensavia.sdk.plugin.impl;

import com.zensavia.sdk.core.model.CustomData;

public interface IUpdatePlugin extends IPlugin {
    void checkUpgrade(CustomData customData);
}
