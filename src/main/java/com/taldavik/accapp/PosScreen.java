/*
 * Activity that shows the pos_display layout and hands its window to AppPosScreen, then applies
 * the language and colour settings to layout_main. On finish it finishes AppPosScreen first.
 */
package com.taldavik.accapp;

import android.os.Bundle;

public class PosScreen extends PosBase {
  private AppPosScreen posScreen;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pos_display);
    posScreen = new AppPosScreen(getWindow());
    Global.setLayoutLang(this, R.id.layout_main);
    Global.setColorLayout(this, R.id.layout_main);
  }

  @Override
  public void finish() {
    // The field stays null if onCreate failed before the assignment.
    if (posScreen != null) {
      posScreen.finish();
    }
    super.finish();
  }
}
