package com.lordaren.moments.presentation.base;

public abstract class BasePresenter<V>  {
    protected V view;
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Disposes the subscriptions first, then drops the view; attach must run again before the view
     * is used.
     */
    public void detach() {
        disposeSafely(disposables);
        view = null;
    }

    public void attach(V v) {
        if (v != null) {
            view = v;
        } else {
            throw new NullPointerException("View cannot be null");
        }
    }

    /**
     * Returns true only when dispose() was called, that is, when the argument is non-null and
     * isDisposed() returned false.
     */
    protected boolean disposeSafely(io.reactivex.disposables.Disposable iDisposable) {
        if (iDisposable != null && (!iDisposable.isDisposed())) {
            iDisposable.dispose();

            return true;
        }
        return false;
    }
}
