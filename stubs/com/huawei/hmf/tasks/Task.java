// Stand-in for Huawei HMF's Task (com.huawei.hmf.tasks), the asynchronous result of an HMS call.
// Listeners run on the thread that completes the task, or at once when added to a completed task.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    /** A task already finished with a result. */
    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    /** A task already finished with an error. */
    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }

    public synchronized void setResult(T value) {
        if (complete) throw new IllegalStateException("task already complete");
        complete = true;
        result = value;
        for (OnSuccessListener<T> l : new ArrayList<>(successListeners)) l.onSuccess(value);
    }

    public synchronized void setException(Exception e) {
        if (complete) throw new IllegalStateException("task already complete");
        complete = true;
        exception = e;
        for (OnFailureListener l : new ArrayList<>(failureListeners)) l.onFailure(e);
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (!complete) successListeners.add(listener);
        else if (exception == null) listener.onSuccess(result);
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!complete) failureListeners.add(listener);
        else if (exception != null) listener.onFailure(exception);
        return this;
    }
}
