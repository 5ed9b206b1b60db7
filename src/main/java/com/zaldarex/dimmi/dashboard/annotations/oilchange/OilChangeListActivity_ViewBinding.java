/*
 * Assigns OilChangeListActivity's list, swipe-refresh layout, no-records text and progress bar
 * from a view root, and routes clicks on the fab to the activity's no-argument onClick. The fab
 * gets no field in the activity; only this binding holds it, in fabView, until unbind removes its
 * listener. The one-argument constructor searches the window's decor view, so the content view
 * must be set first.
 */
package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

/**
 * Binds OilChangeListActivity's annotated views and its add-button click handler, and releases them on unbind.
 */
public class OilChangeListActivity_ViewBinding implements Unbinder {
  private OilChangeListActivity target;

  private View fabView;

  @UiThread
  public OilChangeListActivity_ViewBinding(OilChangeListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OilChangeListActivity_ViewBinding(final OilChangeListActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mNoRecords = Utils.findRequiredViewAsType(source, R.id.no_records, "field 'mNoRecords'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The fab is looked up only for its click, so it is neither cast nor assigned to the activity.
    view = Utils.findRequiredView(source, R.id.fab, "method 'onClick'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClick takes no view, so the clicked view p0 is dropped.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OilChangeListActivity target = this.target;
    // A second unbind throws, since the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSwipeRefresh = null;
    target.mNoRecords = null;
    target.mProgressBar = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
