/*
 * Lets page lists and single pages be searched by key and flattened into the shown step order by
 * one recursive walk.
 */
package com.example.android.wizardpager.wizard.model;

import java.util.ArrayList;

/**
 * A node of the page tree: a page or a list of pages.
 */
public interface PageTreeNode {
    Page findByKey(String key);

    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
