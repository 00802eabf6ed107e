/*
 * Connects the nine view fields of CalenderViewFragment to views of its inflated layout, and
 * clears them again. The constructor looks up each id under source and assigns it with a type
 * check. unbind nulls every field and detaches the target, so a later unbind throws.
 */
package com.obnobex.notediaryapplication;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.applandeo.materialcalendarview.CalendarView;

public class CalenderViewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; null after unbind, which marks the bindings as cleared.
   */
  private CalenderViewFragment target;

  /**
   * Must run on the UI thread. A view missing from source, or of another class, makes Utils throw
   * with the quoted field description in the message.
   */
  @UiThread
  public CalenderViewFragment_ViewBinding(CalenderViewFragment target, View source) {
    this.target = target;

    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mCalendarView'", CalendarView.class);
    target.recylerviewCal = Utils.findRequiredViewAsType(source, R.id.recylerviewCal, "field 'recylerviewCal'", RecyclerView.class);
    target.textviewWriteNote = Utils.findRequiredViewAsType(source, R.id.textviewWriteNote, "field 'textviewWriteNote'", TextView.class);
    target.textviewWriteNoteDate = Utils.findRequiredViewAsType(source, R.id.textviewWriteNoteDate, "field 'textviewWriteNoteDate'", TextView.class);
    target.cardvwWrtieNow = Utils.findRequiredViewAsType(source, R.id.cardvwWrtieNow, "field 'cardvwWrtieNow'", CardView.class);
    target.rellayRecylerView = Utils.findRequiredViewAsType(source, R.id.rellayRecylerView, "field 'rellayRecylerView'", RelativeLayout.class);
    target.textviewWriteNoteDateRecycle = Utils.findRequiredViewAsType(source, R.id.textviewWriteNoteDateRecycle, "field 'textviewWriteNoteDateRecycle'", TextView.class);
    target.rellayWriteNoteRecyle = Utils.findRequiredViewAsType(source, R.id.rellayWriteNoteRecyle, "field 'rellayWriteNoteRecyle'", CardView.class);
    target.scrollviewCal = Utils.findRequiredViewAsType(source, R.id.scrollviewCal, "field 'scrollviewCal'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalenderViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendarView = null;
    target.recylerviewCal = null;
    target.textviewWriteNote = null;
    target.textviewWriteNoteDate = null;
    target.cardvwWrtieNow = null;
    target.rellayRecylerView = null;
    target.textviewWriteNoteDateRecycle = null;
    target.rellayWriteNoteRecyle = null;
    target.scrollviewCal = null;
  }
}
