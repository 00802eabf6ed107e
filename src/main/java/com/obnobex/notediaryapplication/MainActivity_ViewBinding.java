/*
 * Sets MainActivity's toolbar, list and floating button from the layout when constructed, and sets
 * them to null in unbind, which may run only once per binding.
 */
package com.obnobex.notediaryapplication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds MainActivity's view fields by id and fails fast when a required view is absent or of the
 * wrong type.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the lookup root, so setContentView must run first; MainActivity calls
    // ButterKnife.bind after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view has another type; fields are assigned in
    // order, so a failure leaves the earlier ones set.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerNotes = Utils.findRequiredViewAsType(source, R.id.recyclerNotes, "field 'recyclerNotes'", RecyclerView.class);
    target.fabNewNote = Utils.findRequiredViewAsType(source, R.id.fabNewNote, "field 'fabNewNote'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared before the fields, so a second call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerNotes = null;
    target.fabNewNote = null;
  }
}
