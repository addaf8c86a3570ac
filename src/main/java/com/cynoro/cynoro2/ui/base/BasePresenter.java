/*
 * Keeps a reference to the view. getMvpView returns null before attachView and after detachView,
 * and isViewAttached tells whether the view can be used.
 */
package com.cynoro.cynoro2.ui.base;

/**
 * Holds the view between attachView and detachView.
 */
public class BasePresenter<V> {

    private V mvpView;

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public V getMvpView() {
        return mvpView;
    }
}
