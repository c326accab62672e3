package com.tortarel.JustErp.lib.small;

/**
 * Base of the MVP presenters: holds the view the presenter reports to. The screen calls
 * onCreate when it is set up and onDestroy when it goes away; subclasses override them to start
 * and release their own work.
 */
public class MVPBasePresenter<T extends IView> {

    public T mView;

    @SuppressWarnings("unchecked")
    public MVPBasePresenter(IView view) {
        this.mView = (T) view;
    }

    public T getIView() {
        return mView;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
