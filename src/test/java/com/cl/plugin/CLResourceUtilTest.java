/*
 * Checks that CLResourceUtil looks resources up by name within each type and returns the same ids
 * as the generated R class.
 */
package com.cl.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cl.c3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CLResourceUtilTest {
    @Test
    public void findsShippedResourcesByNameAndGivesZeroOtherwise() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.cl_loading_dialog, CLResourceUtil.getLayoutId(context, "cl_loading_dialog"));
        assertEquals(R.id.img, CLResourceUtil.getId(context, "img"));
        assertEquals(R.drawable.ic_logo, CLResourceUtil.getDrawableId(context, "ic_logo"));
        assertEquals(R.anim.load_animation, CLResourceUtil.getAnimId(context, "load_animation"));
        assertEquals(R.style.cl_loading_dialog, CLResourceUtil.getStyleId(context, "cl_loading_dialog"));
        // An unknown name gives 0, and so does a null context, instead of an exception.
        assertEquals(0, CLResourceUtil.getLayoutId(context, "no_such_layout"));
        assertEquals(0, CLResourceUtil.getDrawableId(null, "ic_logo"));
    }
}
