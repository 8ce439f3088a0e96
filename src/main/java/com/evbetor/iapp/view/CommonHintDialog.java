/*
 * Reusable hint dialog with an image, a message and two buttons. The layout is inflated and bound
 * in the constructor, so the setters work before the dialog is shown. onCreate then installs that
 * same view as the content.
 */
package com.evbetor.iapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evbetor.iapp.R;

/**
 * 通用的提示框
 */

public class CommonHintDialog extends Dialog {

  @BindView(R.id.dialog_common_tip_img)
  ImageView mTipImageView;

  @BindView(R.id.dialog_common_tip_text)
  TextView mTipTextView;

  @BindView(R.id.dialog_common_button_positive)
  TextView mPostiveButton;

  @BindView(R.id.dialog_common_button_negative)
  TextView mNegativeButton;

  private View contentView;

  public CommonHintDialog(Context context) {
    super(context, R.style.Theme_AppCompat_Dialog_Loading_Fullscreen);
    setCancelable(true);
    // Inflated with no parent, so layout attributes on the layout's root are not applied as layout
    // params.
    contentView = getLayoutInflater().inflate(R.layout.dialog_common, null);
    ButterKnife.bind(this, contentView);
  }

  public void setTipImage(int resId) {
    mTipImageView.setImageResource(resId);
  }

  public void setTipText(CharSequence text) {
    mTipTextView.setText(text);
  }

  /**
   * Replaces any earlier text and listener; tapping the button does not dismiss the dialog unless
   * the listener does.
   */
  public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
    mPostiveButton.setText(text);
    mPostiveButton.setOnClickListener(listener);
  }

  public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
    mNegativeButton.setText(text);
    mNegativeButton.setOnClickListener(listener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(contentView);
  }
}
