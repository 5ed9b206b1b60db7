/*
 * Wires FuellingListActivity's annotated view fields and its add-button click to views found in a
 * given source view, and undoes that on unbind. The one-argument constructor uses the activity
 * window's decor view as the source. Each required lookup fails if the id is missing or the view
 * has the wrong type, so the layout must contain all five views and button_add.
 */
package com.zaldarex.dimmi.dashboard.annotations.refuelling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

public class FuellingListActivity_ViewBinding implements Unbinder {
  private FuellingListActivity target;

  /**
   * Holds the add button so that unbind can remove its click listener.
   */
  private View buttonAddView;

  @UiThread
  public FuellingListActivity_ViewBinding(FuellingListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FuellingListActivity_ViewBinding(final FuellingListActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.fuelling_list, "field 'mListView'", ListView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mNoFuelLog = Utils.findRequiredViewAsType(source, R.id.no_fuel_log, "field 'mNoFuelLog'", TextView.class);
    target.mPeriodTextView = Utils.findRequiredViewAsType(source, R.id.period_text_view, "field 'mPeriodTextView'", TextView.class);
    target.mTotalValueTextView = Utils.findRequiredViewAsType(source, R.id.total_value_text_view, "field 'mTotalValueTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_add, "method 'addOnClick'");
    buttonAddView = view;
    // DebouncingOnClickListener ignores clicks arriving in quick succession, so a double tap does
    // not run addOnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addOnClick();
      }
    });
  }

  /**
   * Clearing target first makes a second call throw. The view fields are nulled so the activity no
   * longer holds these views after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    FuellingListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSwipeRefresh = null;
    target.mNoFuelLog = null;
    target.mPeriodTextView = null;
    target.mTotalValueTextView = null;

    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
  }
}
