/*
 * Pages store their answers in a Bundle, report edits to their ModelCallbacks through
 * notifyDataChanged, and form the leaves of the page tree. Within that tree, findByKey matches
 * only the page's own key, and flattening adds just the page itself. Subclasses supply the
 * fragment and the review rows, while the hooks onLoad, onNext and onActivityResult do nothing
 * here.
 */
package com.example.android.wizardpager.wizard.model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * A wizard page: its data, its fragment and its review rows. The key is the title.
 */
public abstract class Page implements PageTreeNode {
    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    @Override
    public Page findByKey(String key) {
        // The key is the title, so pages with equal titles share a key; a null key gives null.
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }

    public abstract Fragment createFragment();

    public String getKey() {
        return mTitle;
    }

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    /**
     * A required page that is not completed stops the wizard from going past it.
     */
    public boolean isCompleted() {
        return true;
    }

    public void notifyDataChanged() {
        // Goes to whatever callbacks the page was built with; with AbstractWizardModel as
        // callbacks, every registered listener hears it.
        mCallbacks.onPageDataChanged(this);
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        // Returns this so it can be chained right after the constructor.
        return this;
    }

    /**
     * True while this page is the one shown.
     */
    public boolean isCurrent() {
        // Identity check against the page the callbacks report; with AbstractWizardModel as
        // callbacks, no page is current on the review step.
        return mCallbacks.getCurrent() == this;
    }

    /**
     * Runs each time the page is shown, once its view is bound.
     */
    public void onLoad() {
    }

    /**
     * Runs when Next is pressed on this page, before the next one is shown.
     */
    public void onNext() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
