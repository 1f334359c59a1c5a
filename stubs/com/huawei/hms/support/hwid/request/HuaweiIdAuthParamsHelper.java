// Stand-in for HMS Account's HuaweiIdAuthParamsHelper: builds sign-in parameters from a default set.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private final HuaweiIdAuthParams base;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        this.base = base;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(base.getScope());
    }
}
