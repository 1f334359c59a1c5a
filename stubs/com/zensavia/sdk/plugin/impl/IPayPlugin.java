// Stand-in for the aggregation framework's pay plug-in type (com.zensavia.sdk.plugin.impl.IPayPlugin):
// the framework creates one from the plug-in settings and calls it by name through invokeMethod.
package com.zensavia.sdk.plugin.impl;

import com.zensavia.sdk.core.model.CustomData;

public interface IPayPlugin extends IPlugin {
    void pay(CustomData customData);
}
