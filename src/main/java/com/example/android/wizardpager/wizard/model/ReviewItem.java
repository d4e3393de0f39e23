/*
 * A fixed pair of label and shown value for one review row, filled in by Page.getReviewItems and
 * read back through the two getters.
 */
package com.example.android.wizardpager.wizard.model;

/**
 * One row of the review step: a title and the value shown for it.
 */
public class ReviewItem {
    private String mTitle;
    private String mDisplayValue;

    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        mTitle = title;
        mDisplayValue = displayValue;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getTitle() {
        return mTitle;
    }
}
