/*
 * Click handler that makes one stored view INVISIBLE, so the view keeps its layout space, and
 * clears the static MainScreen.pendingSave flag on every click.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;

class HideViewClickListener implements android.view.View.OnClickListener {
  final HelloScreenView2 screen;
  
  private final View targetView;
  
 HideViewClickListener(HelloScreenView2 mainView, View paramView) {
    this.screen = mainView;
    this.targetView = paramView;
 }
  
  public void onClick(View paramView) {
    this.targetView.setVisibility(View.INVISIBLE);
    MainScreen.pendingSave = false;
  }
}
