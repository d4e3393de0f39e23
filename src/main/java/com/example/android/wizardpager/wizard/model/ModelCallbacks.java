/*
 * Callbacks for page data or tree changes, going back, and the current page.
 */
package com.example.android.wizardpager.wizard.model;

public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
    
    void goBack();
    
    Page getCurrent();
    
}
