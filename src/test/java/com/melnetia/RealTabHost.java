package com.melnetia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep tabs in a list and adds no tab views, so MainActivity's
 * FragmentTabHost would have no tab to tap. These shadows replace them and shadow nothing: the real
 * TabHost runs (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Replaces Robolectric's TabSpec shadow in the same way. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
