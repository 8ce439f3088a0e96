/*
 * Bottom sheet for picking a page-flip animation among overlay, horizontal translation and
 * vertical translation. onCreate checks the option matching the animation passed in. Each option
 * is wired so a tap checks it alone, stores the choice in animation, reports it to the click
 * listener and dismisses.
 */
package com.evbetor.iapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evbetor.iapp.R;
import com.evbetor.iapp.common.config.FlipAnimation;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FlipAnimationDialog extends Dialog {

  @BindView(R.id.flip_animation_overlay)
  CheckedTextView mOverlay;

  @BindView(R.id.flip_animation_translation)
  CheckedTextView mTranslation;

  @BindView(R.id.flip_animation_translation_vertical)
  CheckedTextView mTranslationVertical;

  private DialogInterface.OnClickListener clickListener;

  /**
   * Current choice, updated on each tap, so it can be read after the dialog closes.
   */
  FlipAnimation animation;

  public FlipAnimationDialog(Context context, FlipAnimation animation) {
    super(context, R.style.BottomDialog);
    this.animation = animation;
  }

  public void setClickListener(DialogInterface.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_flip_animation);
    ButterKnife.bind(this);

    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    getWindow().setGravity(Gravity.BOTTOM);
    setCanceledOnTouchOutside(true);

    // A null or unlisted value leaves all three options unchecked.
    if (animation == FlipAnimation.OVERLAY) {
      mOverlay.setChecked(true);
    } else if (animation == FlipAnimation.TRANSLATION) {
      mTranslation.setChecked(true);
    } else if (animation == FlipAnimation.TRANSLATION_VERTICAL) {
      mTranslationVertical.setChecked(true);
    }

    mOverlay.setOnClickListener(v -> {
      mOverlay.setChecked(true);
      mTranslation.setChecked(false);
      mTranslationVertical.setChecked(false);
      animation = FlipAnimation.OVERLAY;
      if (clickListener != null) {
        // The ordinal is passed as which, so FlipAnimation.values()[which] recovers the choice;
        // with no listener set the dialog stays open after the tap.
        clickListener.onClick(this, FlipAnimation.OVERLAY.ordinal());
        this.dismiss();
      }
    });
    mTranslation.setOnClickListener(v -> {
      mOverlay.setChecked(false);
      mTranslationVertical.setChecked(false);
      mTranslation.setChecked(true);
      animation = FlipAnimation.TRANSLATION;
      if (clickListener != null) {
        clickListener.onClick(this, FlipAnimation.TRANSLATION.ordinal());
        this.dismiss();
      }
    });
    // The third option uses an Rx click stream in place of a plain listener, with the same effect;
    // observeOn keeps the handler on the main thread.
    com.jakewharton.rxbinding2.view.RxView.clicks(mTranslationVertical)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          mOverlay.setChecked(false);
          mTranslation.setChecked(false);
          mTranslationVertical.setChecked(true);
          animation = FlipAnimation.TRANSLATION_VERTICAL;
          if (clickListener != null) {
            clickListener.onClick(this, FlipAnimation.TRANSLATION_VERTICAL.ordinal());
            this.dismiss();
          }
        });
  }
}
