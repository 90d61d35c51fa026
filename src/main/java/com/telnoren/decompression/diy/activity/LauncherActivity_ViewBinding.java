package com.telnoren.decompression.diy.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.a;

import com.telnoren.decompression.diy.R;

/**
 * Binds the splash container view into the launcher activity's field.
 */
public class LauncherActivity_ViewBinding implements Unbinder {
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    // Fails with a message naming the field if the layout has no splash_container of type
    // FrameLayout.
    target.mSplashContainer = a.c(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }
}
