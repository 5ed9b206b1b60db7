/*
 * Attaches ScheduleListActivity's add button, empty-state text, swipe-refresh layout and schedule
 * list from a view root, and routes add-button clicks to createScheduleIntent. The one-argument
 * constructor searches the window's decor view, which is filled only after setContentView. unbind
 * nulls all four fields and the click listener, and throws if called again.
 */
package com.zaldarex.dimmi.dashboard.annotations.appointments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

/**
 * Binds ScheduleListActivity's annotated views and its add-button click handler, and releases them on unbind.
 */
public class ScheduleListActivity_ViewBinding implements Unbinder {
  private ScheduleListActivity target;

  private View buttonAddView;

  @UiThread
  public ScheduleListActivity_ViewBinding(ScheduleListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleListActivity_ViewBinding(final ScheduleListActivity target, View source) {
    this.target = target;

    View view;
    // The view found is both assigned to the activity and given the click listener, so it is also
    // kept in buttonAddView for unbind.
    view = Utils.findRequiredView(source, R.id.button_add, "field 'mCreateScheduleButton' and method 'createScheduleIntent'");
    target.mCreateScheduleButton = Utils.castView(view, R.id.button_add, "field 'mCreateScheduleButton'", FloatingActionButton.class);
    buttonAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createScheduleIntent();
      }
    });
    // These views carry no listeners, so they are found and cast in one step and not kept here.
    target.mNoSchedules = Utils.findRequiredViewAsType(source, R.id.no_schedules, "field 'mNoSchedules'", TextView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.schedule_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleListActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateScheduleButton = null;
    target.mNoSchedules = null;
    target.mSwipeRefresh = null;
    target.mListView = null;

    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
  }
}
