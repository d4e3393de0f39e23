/*
 * Extends the wizard activity with an onFinish that ignores the finished pages.
 */
package com.example.android.wizardpager;

import com.util.gui.WizardActivity;

import java.util.List;

public class MainActivity extends WizardActivity {
    

    @Override
    public void onFinish(List pages) {
    }
    
    
    
}
