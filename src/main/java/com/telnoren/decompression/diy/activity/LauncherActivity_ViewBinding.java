/*
 * ButterKnife binding for LauncherActivity. The constructor finds splash_container in the source
 * view and assigns it to mSplashContainer, and unbind sets that field back to null.
 */
package com.telnoren.decompression.diy.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telnoren.decompression.diy.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not a FrameLayout, so
    // binding fails instead of leaving the field null.
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  /**
   * Clears the bound field; a second call fails, as ButterKnife's generated bindings do.
   */
  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashContainer = null;
  }
}
