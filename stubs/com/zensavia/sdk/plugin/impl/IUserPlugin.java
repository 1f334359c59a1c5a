// Stand-in for the aggregation framework's user plug-in type (com.zensavia.sdk.plugin.impl.IUserPlugin):
// the framework creates one from the plug-in settings and calls it by name through invokeMethod.
package com.zensavia.sdk.plugin.impl;

import com.zensavia.sdk.core.model.CustomData;

public interface IUserPlugin extends IPlugin {
    void login(CustomData customData);
}
