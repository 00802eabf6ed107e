/*
 * Connects the eleven view fields of CreateNoteActivity to views in its window, and clears them on
 * unbind. Each id is looked up under the given root and, except for layoutRichText, checked
 * against the field's class. A missing or mistyped view makes Utils throw. After unbind the target
 * is null, and a second unbind throws IllegalStateException.
 */
package com.obnobex.notediaryapplication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wasabeef.richeditor.RichEditor;

public class CreateNoteActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null to mark the bindings as cleared.
   */
  private CreateNoteActivity target;

  /**
   * Uses the window's decor view as root, so ids anywhere in the activity's content are found; the
   * content view must already be set.
   */
  @UiThread
  public CreateNoteActivity_ViewBinding(CreateNoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateNoteActivity_ViewBinding(CreateNoteActivity target, View source) {
    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.richEdittext_content = Utils.findRequiredViewAsType(source, R.id.richEdittext_content, "field 'richEdittext_content'", RichEditor.class);
    target.richEdittext_title = Utils.findRequiredViewAsType(source, R.id.richEdittext_title, "field 'richEdittext_title'", RichEditor.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.imageAttachment = Utils.findRequiredViewAsType(source, R.id.image_attachment, "field 'imageAttachment'", ImageView.class);
    target.textview_tag = Utils.findRequiredViewAsType(source, R.id.textview_tag, "field 'textview_tag'", TextView.class);
    target.edittext_temp = Utils.findRequiredViewAsType(source, R.id.edittext_temp, "field 'edittext_temp'", EditText.class);
    target.cardview_content = Utils.findRequiredViewAsType(source, R.id.cardview_content, "field 'cardview_content'", CardView.class);
    target.cardview_tag = Utils.findRequiredViewAsType(source, R.id.cardview_tag, "field 'cardview_tag'", CardView.class);
    // Bound with findRequiredView and no class check, so the field receives a plain View.
    target.layoutRichText = Utils.findRequiredView(source, R.id.layoutRichText, "field 'layoutRichText'");
    target.btnTagSel = Utils.findRequiredViewAsType(source, R.id.btnTagSel, "field 'btnTagSel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateNoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.richEdittext_content = null;
    target.richEdittext_title = null;
    target.textDate = null;
    target.imageAttachment = null;
    target.textview_tag = null;
    target.edittext_temp = null;
    target.cardview_content = null;
    target.cardview_tag = null;
    target.layoutRichText = null;
    target.btnTagSel = null;
  }
}
