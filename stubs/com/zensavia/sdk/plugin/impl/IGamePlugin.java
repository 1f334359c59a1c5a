// Stand-in for the aggregation framework's game plug-in type (com.zensavia.sdk.plugin.impl.IGamePlugin):
// the framework creates one from the plug-in settings and calls it by name through invokeMethod.
package com.zensavia.sdk.plugin.impl;

import com.zensavia.sdk.core.model.CustomData;

public interface IGamePlugin extends IPlugin {
    void exitGame(CustomData customData);
}
