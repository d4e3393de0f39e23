package com.example.android.wizardpager;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /** <p>Must be a resource reference.
<p>This may also be a reference to a theme attribute in the form
<code>?[<i>namespace</i>:][<i>package</i>:]theme_identifier</code>.
If the namespace or package is omitted, the same rules as for
discussed in the general description apply here.

<p>This is a private symbol.
@attr description
*/
        public static final int textAppearanceFinish=0x7f010091;
    }
    public static final class color {
        public static final int cancel_red=0x7f070019;
        public static final int review_green=0x7f070018;
        public static final int step_pager_next_tab_color=0x7f070017;
        public static final int step_pager_previous_tab_color=0x7f070014;
        public static final int step_pager_selected_last_tab_color=0x7f070016;
        public static final int step_pager_selected_tab_color=0x7f070015;
        public static final int text_light=0x7f07001a;
    }
    public static final class dimen {
        public static final int step_pager_tab_height=0x7f0a001f;
        public static final int step_pager_tab_spacing=0x7f0a0020;
        public static final int step_pager_tab_width=0x7f0a001e;
    }
    public static final class drawable {
        public static final int cancel_background=0x7f020119;
        public static final int finish_background=0x7f020123;
        public static final int ic_launcher=0x7f020148;
        public static final int item_focused=0x7f02014a;
        public static final int item_pressed=0x7f02014b;
        public static final int selectable_item_background=0x7f020173;
    }
    public static final class id {
        public static final int divider=0x7f06004b;
        public static final int dividerV=0x7f06004d;
        public static final int next_button=0x7f06004e;
        public static final int pager=0x7f06004a;
        public static final int prev_button=0x7f06004c;
        public static final int radHombre=0x7f06006c;
        public static final int radMujer=0x7f06006d;
        public static final int strip=0x7f060049;
        public static final int txtInfo=0x7f06006a;
        public static final int txtNick=0x7f060061;
        public static final int your_email=0x7f06006b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030018;
        public static final int fragment_info=0x7f03002c;
        public static final int fragment_page=0x7f03002d;
        public static final int fragment_page_customer_info=0x7f03002e;
        public static final int fragment_usuario=0x7f03002f;
        public static final int list_item_review=0x7f030032;
    }
    public static final class string {
        public static final int cancel=0x7f0c0014;
        public static final int finish=0x7f0c0012;
        public static final int hint_your_email=0x7f0c0018;
        public static final int hint_your_name=0x7f0c0017;
        public static final int label_your_email=0x7f0c0016;
        public static final int label_your_name=0x7f0c0015;
        public static final int next=0x7f0c0010;
        public static final int prev=0x7f0c0011;
        public static final int review=0x7f0c0013;
        public static final int submit_confirm_button=0x7f0c001a;
        public static final int submit_confirm_message=0x7f0c0019;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b0089;
        public static final int TextAppearanceFinish=0x7f0b008a;
        public static final int WizardFormLabel=0x7f0b008d;
        public static final int WizardPageContainer=0x7f0b008b;
        public static final int WizardPageTitle=0x7f0b008c;
    }
    public static final class styleable {
        /** The color that page titles use on the "Finish" pages. This should be defined
in the base application theme, not here in the library!
@attr name com.example.android.wizardpager:textAppearanceFinish
         */
        public static final int[] AppTheme = {
            0x7f010091
        };
        public static final int AppTheme_textAppearanceFinish = 0;
    }
}
