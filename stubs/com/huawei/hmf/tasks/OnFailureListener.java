// Stand-in for Huawei HMF's OnFailureListener: called with a task's error.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
