/*
 * Button that shows one icon as a compound drawable, at the left or, when isRight1 is set, at the
 * right. setImage loads the drawable at a fixed square size, applies it through refresh and
 * setButton, and registers a text watcher once so the icon is re-applied whenever the text
 * changes. setButton leaves the drawables alone when no image is set, when icons are off, or in
 * the Account and Business1 modes on a non-tablet in portrait.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbButton extends AppCompatButton {
  /**
   * Read from the setting once, when the button is created.
   */
  public boolean isRight1 = ArbDbSetting.isUseRightLang;
  public Drawable bmpButton = null;
  private int imageID = 0;
  private ArbDbStyleActivity act;

  public ArbDbButton(Context context) {
    super(context);
  }

  public ArbDbButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ArbDbButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setButton() {
    if (imageID == 0 || ArbDbSetting.isShowIcon == false) {
      return;
    }
    // Reached only after setImage has set act, since imageID is non-zero only once setImage has
    // run.
    if ((ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)
        && ArbGlobal.isTab(act) == false
        && act.getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT) {
      return;
    }
    Drawable bit = this.getBitmap();
    if (bit == null) {
      return;
    }

    // Keeps the other three compound drawables and replaces only the left or right one.
    if (this.isRight1 == false) {
      this.setCompoundDrawables(bit, this.getCompoundDrawables()[1], this.getCompoundDrawables()[2],
          this.getCompoundDrawables()[3]);
    } else {
      this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], bit, this.getCompoundDrawables()[3]);
    }
  }

  public Drawable getBitmap() {
    return bmpButton;
  }

  public void setImage(ArbDbStyleActivity p_act, int p_image) {
    try {
      act = p_act;
      imageID = p_image;

      int trgWidth = (int) (ArbDbGlobal.activity.getResources().getDimension(R.dimen.button_main_icon));

      bmpButton = this.getResources().getDrawable(imageID);
      // setCompoundDrawables draws nothing without bounds, so the square size from
      // button_main_icon is set here.
      bmpButton.setBounds(0, 0, trgWidth, trgWidth);

      refresh();
      startSettingEvent();
    } catch (Exception ex) {
      ArbDbGlobal.addError("0143", ex);
    }
  }

  public void refresh() {
    setButton();
  }

  private boolean isStartEvent = true;

  private void startSettingEvent() {
    if (isStartEvent == false)
      return;

    // The flag stops repeated setImage calls from adding another watcher each time.
    isStartEvent = false;

    this.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        refresh();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    ArbDbButton.this.addOnLayoutChangeListener(new OnLayoutChangeListener() {

      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldright, int oldBottom) {
      }

    });
  }

}
