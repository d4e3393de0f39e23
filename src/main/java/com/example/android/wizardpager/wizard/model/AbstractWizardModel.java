/*
 * Holds a wizard's page tree and acts as the hub between its pages and the screens that show them.
 * A page reports changes through its ModelCallbacks, which is this model, and the model passes
 * each notice on to every registered listener in registration order. getCurrent stores no current
 * page: it asks the listeners in turn. init must run before findByKey or getCurrentPageSequence,
 * since both read the root list that init builds.
 */
package com.example.android.wizardpager.wizard.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The wizard's pages. It is made by its no-arg constructor; init gives it its activity and then
 * builds the root page list. Page notices go to the registered listeners.
 */
public abstract class AbstractWizardModel<C extends Context> implements ModelCallbacks {
    protected C mContext;

    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
    /**
     * Null until init runs; findByKey and getCurrentPageSequence dereference it.
     */
    private PageList mRootPageList;
    private boolean mCancel;

    public void init(C context) {
        mContext = context;
        // Runs after mContext is set, so onNewRootPageList can already use the context while it
        // builds the pages.
        mRootPageList = onNewRootPageList();
    }

    /**
     * Override this to define a new wizard model.
     */
    protected abstract PageList onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        // Goes in registration order; a listener registered twice hears each notice twice.
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    @Override
    public void goBack() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).goBack();
        }
    }

    /**
     * The page shown by the first listener that shows one; null on the review step.
     */
    @Override
    public Page getCurrent() {
        for (int i = 0; i < mListeners.size(); i++) {
            Page p = mListeners.get(i).getCurrent();
            if (p != null) return p;
        }
        return null;
    }

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    /**
     * No duplicate check: the same listener can be added more than once.
     */
    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        // Removes only the first entry equal to the listener.
        mListeners.remove(listener);
    }

    /**
     * The wizard's steps in order, the review not included.
     */
    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> flattened = new ArrayList<Page>();
        // Each node appends itself or its pages, so the result follows the tree in its current
        // shape.
        mRootPageList.flattenCurrentPageSequence(flattened);
        return flattened;
    }

    /**
     * With cancel set, the wizard offers a Cancel button on its first page.
     */
    protected void setCancel(boolean cancel) {
        mCancel = cancel;
    }

    public boolean isCancel() {
        return mCancel;
    }
}
