/*
 * Robolectric tests of how AspectRatioImageView measures itself. Each view is built from attribute
 * name/value pairs, resolved by name against the app's attr resources, and gets a 200 x 100 image,
 * a 2:1 ratio. It is then measured with exact specs. The tests pin down which sides arAdjust lets
 * follow the image ratio, and how the width and height ratios of a named ancestor shrink the space
 * the view may use.
 */
package com.mivorio.dev604137.app599506;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A view showing a 200 x 100 image, with the given attributes (name, value, ...). */
    private AspectRatioImageView view(String... attributes) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        for (int i = 0; i < attributes.length; i += 2) {
            // Attribute names are looked up as attr resources of the app's package. The pairs must
            // come in twos, or attributes[i + 1] runs off the array.
            attrs.addAttribute(context.getResources().getIdentifier(attributes[i], "attr", context.getPackageName()),
                    attributes[i + 1]);
        }
        AspectRatioImageView view = new AspectRatioImageView(context, attrs.build());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        return view;
    }

    private static String measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void theAdjustBitsPickWhichSidesFollowTheImageRatio() {
        // For width|height in 300 x 300, the width stays 300 and the 2:1 ratio sets the height to
        // 150.
        assertEquals("300x150", measure(view("arAdjust", "width|height"), 300, 300));
        assertEquals("300x150", measure(view("arAdjust", "width"), 300, 500));
        // For height in 500 x 150, the height stays 150 and the width follows the ratio to 300.
        assertEquals("300x150", measure(view("arAdjust", "height"), 500, 150));
        // With no attributes, the exact spec is kept unchanged.
        assertEquals("500x500", measure(view(), 500, 500));
    }

    @Test
    public void theRatiosOfTheNamedAncestorCapTheSpace() {
        // 0.75 of the ancestor's 400 px caps the width at 300, and the 2:1 ratio gives a height of
        // 150.
        assertEquals("300x150", measureInAncestor(view("arAdjust", "width|height",
                "arRatioAncestor", "@id/photo", "arWidthRatio", "0.75")));
        // 0.25 of 400 caps the height at 100, so the width becomes 200.
        assertEquals("200x100", measureInAncestor(view("arAdjust", "width|height",
                "arRatioAncestor", "@id/photo", "arHeightRatio", "0.25")));
        // with both ratios at 1 the ancestor is not looked at
        assertEquals("400x200", measureInAncestor(view("arAdjust", "width|height",
                "arRatioAncestor", "@id/photo")));
    }

    /** Measures the view 400 x 400 inside a layout inside a 400 x 400 ancestor whose id is photo. */
    private String measureInAncestor(AspectRatioImageView view) {
        // The ancestor carries R.id.photo to match @id/photo, and the view sits one layout below
        // it, so the lookup must reach past the view's direct parent.
        FrameLayout ancestor = new FrameLayout(context);
        ancestor.setId(R.id.photo);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        FrameLayout parent = new FrameLayout(context);
        ancestor.addView(parent);
        parent.addView(view);
        return measure(view, 400, 400);
    }
}
