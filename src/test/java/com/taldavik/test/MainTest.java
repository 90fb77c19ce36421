/*
 * Builds the test app's Main activity directly with Robolectric, with no base class, and checks
 * its package name and that its content view was inflated from accapp's test layout.
 */
package com.taldavik.test;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.taldavik.accapp.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
@AppRunner.App("test")
public class MainTest {

    @Test
    public void showsTheTestLayoutUnderItsOwnPackage() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals("com.taldavik.test", main.getPackageName());
        assertEquals(com.taldavik.accapp.R.layout.test, content.getChildAt(0).getSourceLayoutResId());
    }
}
