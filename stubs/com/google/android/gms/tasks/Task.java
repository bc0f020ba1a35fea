// Stand-in for Google Play services' Task: an already completed task that calls the listener
// matching its outcome when the listener is added.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /**
     * Called inline; the real Task posts listeners to the main thread.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (failure == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }
}
