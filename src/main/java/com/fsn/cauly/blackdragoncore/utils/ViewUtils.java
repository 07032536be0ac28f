/*
 * Releases the drawables held by a view tree and builds close buttons. releaseView walks the tree
 * depth first, and unbindDrawables is the same call under another name.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * View helpers of the core.
 */
public class ViewUtils {
    /**
     * Lets go of the drawables of a view tree, so that the views no longer hold the bitmaps and the
     * drawables no longer call back into the views.
     */
    public static void releaseView(View view) {
        if (view == null) return;
        // Only the callback is cleared; the background stays set on the view.
        if (view.getBackground() != null) view.getBackground().setCallback(null);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, so nested groups are released too.
            for (int i = 0; i < group.getChildCount(); i++) releaseView(group.getChildAt(i));
        }
    }

    public static void unbindDrawables(View view) {
        releaseView(view);
    }

    /** A close button showing the image, or the system close icon on grey when there is none. */
    public static ImageButton createCloseButton(Context context, Bitmap image, ViewGroup.LayoutParams params) {
        ImageButton button = new ImageButton(context);
        button.setLayoutParams(params);
        if (image != null) {
            button.setImageBitmap(image);
            // Transparent so only the image shows; without an image, the system icon sits on grey.
            button.setBackgroundColor(Color.TRANSPARENT);
        } else {
            button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            button.setBackgroundColor(Color.GRAY);
        }
        return button;
    }
}
