/*
 * Sets GalleryActivity's imgvwSelectedImage from the layout when constructed, and clears it in
 * unbind, which may be called only once per binding.
 */
package com.obnobex.notediaryapplication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds GalleryActivity's image view by id and fails fast when it is absent or of the wrong type.
 */
public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  @UiThread
  public GalleryActivity_ViewBinding(GalleryActivity target) {
    // Without an explicit root, views are looked up in the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    // Throws if the ID is missing or the view is not an ImageView; the quoted field name appears
    // in the error message.
    target.imgvwSelectedImage = Utils.findRequiredViewAsType(source, R.id.imgvwSelectedImage, "field 'imgvwSelectedImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgvwSelectedImage = null;
  }
}
