/*
 * Connects SettingFragment's bound fields to the views in an inflated layout. The constructor
 * looks up each field's view by id and type; a missing or wrongly typed view fails with a message
 * naming that field. unbind() nulls every field so the fragment stops holding the views, and it
 * refuses a second call.
 */
package com.obnobex.notediaryapplication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obnobex.notediaryapplication.Utils.MerialCheckBox;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    // Assigns straight into package-visible fields, so the fragment's bound fields must not be
    // private.
    target.rellayTouchId = Utils.findRequiredViewAsType(source, R.id.rellay_TouchId, "field 'rellayTouchId'", RelativeLayout.class);
    target.switchTouchID = Utils.findRequiredViewAsType(source, R.id.switch_touchID, "field 'switchTouchID'", Switch.class);
    target.tv_verse_time_lbl = Utils.findRequiredViewAsType(source, R.id.tv_verse_time_lbl, "field 'tv_verse_time_lbl'", TextView.class);
    target.txtvwVerseTimeSet = Utils.findRequiredViewAsType(source, R.id.txtvwVerseTimeSet, "field 'txtvwVerseTimeSet'", TextView.class);
    target.linlayVerseTime = Utils.findRequiredViewAsType(source, R.id.linlayVerseTime, "field 'linlayVerseTime'", LinearLayout.class);
    target.txtvwON_OFF = Utils.findRequiredViewAsType(source, R.id.txtvwON_OFF, "field 'txtvwON_OFF'", TextView.class);
    target.rellayONOFF_Lbl = Utils.findRequiredViewAsType(source, R.id.rellayONOFF_Lbl, "field 'rellayONOFF_Lbl'", RelativeLayout.class);
    target.showDiaryAndNoteCheckBox = Utils.findRequiredViewAsType(source, R.id.showDiaryAndNoteCheckBox, "field 'showDiaryAndNoteCheckBox'", MerialCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // Clearing target first makes any later unbind() call throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rellayTouchId = null;
    target.switchTouchID = null;
    target.tv_verse_time_lbl = null;
    target.txtvwVerseTimeSet = null;
    target.linlayVerseTime = null;
    target.txtvwON_OFF = null;
    target.rellayONOFF_Lbl = null;
    target.showDiaryAndNoteCheckBox = null;
  }
}
