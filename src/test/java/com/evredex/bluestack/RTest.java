/*
 * Robolectric tests that check the generated R constants against the packaged resources. Each id
 * must name a resource of its own package, type and name. Every layout must inflate under the app
 * theme, and together the layouts must hold each view id exactly once. Values, theme attributes
 * and the start of two transition animations must resolve to expected numbers. The helpers ids,
 * attribute and startOffsetY collect static field values by reflection, read a theme attribute and
 * measure an animation's first-frame Y translation. All tests share the application context and
 * its resources.
 */
package com.evredex.bluestack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Reads each public field of an R nested class as an int through getInt(null), which works
     * only for static int fields.
     */
    private static List<Integer> ids(Class<?> type) throws IllegalAccessException {
        List<Integer> ids = new ArrayList<>();
        for (Field field : type.getFields()) {
            ids.add(field.getInt(null));
        }
        return ids;
    }

    @Test
    public void everyIdOfRNamesAResourceOfItsTypeAndName() throws IllegalAccessException {
        // getClasses returns R's public nested classes, such as R.string, and each class's simple
        // name must match the resource type name.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals("com.evredex.bluestack", res.getResourcePackageName(id));
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.getName(), res.getResourceEntryName(id));
            }
        }
        // The manifest must point the application theme and label at these resources.
        assertEquals(R.style.AppTheme, context.getApplicationInfo().theme);
        assertEquals(R.string.app_name, context.getApplicationInfo().labelRes);
    }

    @Test
    public void everyLayoutInflatesAndHoldsEveryId() throws IllegalAccessException {
        // Inflating under AppTheme lets theme attributes in the layouts resolve. A null parent
        // attaches no layout params, which findViewById does not need.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme));
        List<View> roots = new ArrayList<>();
        for (int layout : ids(R.layout.class)) {
            roots.add(inflater.inflate(layout, null));
        }
        for (Field field : R.id.class.getFields()) {
            int id = field.getInt(null);
            int found = 0;
            for (View root : roots) {
                // The count spans all layouts, so an id found in two layouts, or in none, fails
                // with the id's field name as the message.
                found += root.findViewById(id) != null ? 1 : 0;
            }
            assertEquals(field.getName(), 1, found);
        }
    }

    @Test
    public void valuesResolveAndThemesApply() throws IllegalAccessException {
        for (int id : ids(R.string.class)) {
            assertFalse(res.getString(id).isEmpty());
        }
        for (int id : ids(R.color.class)) {
            // Only checks that each color resolves without throwing.
            res.getColor(id, null);
        }
        assertEquals(0xffffffff, res.getColorStateList(R.color.bs_common_white_selector, null).getDefaultColor());
        for (int id : ids(R.dimen.class)) {
            assertTrue(res.getDimension(id) > 0);
        }
        float dp = res.getDisplayMetrics().density;
        // At density 2.0 the margin must be 35 pixels. The text size is compared against
        // scaledDensity, so it follows the font scale.
        assertEquals(17.5f * dp, res.getDimension(R.dimen.bs_margin_17_5), 0.01f);
        assertEquals(12 * res.getDisplayMetrics().scaledDensity, res.getDimension(R.dimen.bs_textsize_recharge_12), 0.01f);

        assertTrue(attribute(R.style.DialogNotitleBarTheme, android.R.attr.windowNoTitle));
        assertTrue(attribute(R.style.DialogNotitleBarTheme, android.R.attr.windowIsFloating));
        assertFalse(attribute(R.style.AppTheme, android.R.attr.windowIsFloating));

        TypedArray anims = context.obtainStyledAttributes(R.style.BSActivityInOutAnim, new int[] {
                android.R.attr.activityOpenEnterAnimation, android.R.attr.activityCloseExitAnimation});
        assertEquals(R.anim.bs_popup_bottom_in, anims.getResourceId(0, 0));
        assertEquals(R.anim.bs_push_bottom_out, anims.getResourceId(1, 0));
        TypedArray line = context.obtainStyledAttributes(R.style.bs_split_line, new int[] {android.R.attr.background});
        assertEquals(R.color.bs_split_line, line.getResourceId(0, 0));
    }

    private boolean attribute(int theme, int attr) {
        TypedValue value = new TypedValue();
        new ContextThemeWrapper(context, theme).getTheme().resolveAttribute(attr, value, true);
        // resolveAttribute fills data, and a true boolean gives nonzero data. An attribute the
        // theme does not set also reads as false.
        return value.data != 0;
    }

    @Test
    public void drawablesAndAnimsLoad() throws IllegalAccessException {
        for (int id : ids(R.drawable.class)) {
            assertNotNull(res.getDrawable(id, null));
        }
        // 100 equals the parent height set in startOffsetY. 0 means the exit animation starts at
        // the view's own place.
        assertEquals(100, startOffsetY(R.anim.bs_popup_bottom_in), 0.01f);
        assertEquals(0, startOffsetY(R.anim.bs_push_bottom_out), 0.01f);
    }

    private float startOffsetY(int anim) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        assertTrue(animation instanceof TranslateAnimation);
        // Arguments are width, height, parent width and parent height, which relative deltas in
        // the animation scale against.
        animation.initialize(10, 10, 10, 100);
        Transformation transformation = new Transformation();
        // The first call takes time 0 as the start time, so the transformation is the animation's
        // first frame.
        animation.getTransformation(0, transformation);
        float[] matrix = new float[9];
        transformation.getMatrix().getValues(matrix);
        // Index 5 of the row-major 3x3 matrix holds the Y translation.
        return matrix[5];
    }
}
