/*
 * Binding that assigns the dialog's three option views from a root view, throwing if an id is
 * missing or its view is not a CheckedTextView.
 */
package com.evbetor.iapp.view;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class FlipAnimationDialog_ViewBinding implements Unbinder {
    private FlipAnimationDialog target;

    public FlipAnimationDialog_ViewBinding(FlipAnimationDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public FlipAnimationDialog_ViewBinding(FlipAnimationDialog target, View source) {
        this.target = target;

        target.mOverlay = Utils.findRequiredViewAsType(source, R.id.flip_animation_overlay, "field 'mOverlay'", CheckedTextView.class);
        target.mTranslation = Utils.findRequiredViewAsType(source, R.id.flip_animation_translation, "field 'mTranslation'", CheckedTextView.class);
        target.mTranslationVertical = Utils.findRequiredViewAsType(source, R.id.flip_animation_translation_vertical, "field 'mTranslationVertical'", CheckedTextView.class);
    }

    @Override
    public void unbind() {
        // Drops only this binding's reference to the dialog; the view fields keep their values,
        // and repeat calls do not throw.
        target = null;
    }
}
