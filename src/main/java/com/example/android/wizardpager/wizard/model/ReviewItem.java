package com.example.android.wizardpager.wizard.model;

/**
 * One row of the review step: a title and the value shown for it. Rows are sorted by weight.
 */
public class ReviewItem {
    private int mWeight;
    private String mTitle;
    private String mDisplayValue;

    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        mTitle = title;
        mDisplayValue = displayValue;
        mWeight = weight;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWeight() {
        return mWeight;
    }
}
