/*
 * Base screen class whose setLayoutContentView only delegates to setContentView.
 */
package com.melnetia.activity.base;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    protected void setLayoutContentView(int layoutResId) {
        setContentView(layoutResId);
    }
}
