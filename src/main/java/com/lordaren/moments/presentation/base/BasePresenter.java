package com.lordaren.moments.presentation.base;

public abstract class BasePresenter<V>  {
    protected V view;
    private b.b.b.a_2 disposables;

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
     * Returns true only when c() was called, that is, when the argument is non-null and b()
     * returned false.
     */
    protected boolean disposeSafely(b.b.b.b_2 iDisposable) {
        if (iDisposable != null && (!iDisposable.b())) {
            iDisposable.c();

            return true;
        }
        return false;
    }
}
