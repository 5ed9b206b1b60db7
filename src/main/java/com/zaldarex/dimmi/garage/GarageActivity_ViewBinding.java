/*
 * Connects GarageActivity's view fields and its add-car click handler to views in the activity's
 * layout, and later disconnects them. The one-argument constructor searches from the window's
 * decor view. Each lookup must find a view of the stated type, or it fails and names the field or
 * method it was for. unbind clears every field and listener this class set, and refuses a second
 * call.
 */
package com.zaldarex.dimmi.garage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

public class GarageActivity_ViewBinding implements Unbinder {
  private GarageActivity target;

  /**
   * Kept so unbind can remove the listener attached here.
   */
  private View buttonAddCarView;

  @UiThread
  public GarageActivity_ViewBinding(GarageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GarageActivity_ViewBinding(final GarageActivity target, View source) {
    this.target = target;

    View view;
    target.mList = Utils.findRequiredViewAsType(source, R.id.garage_list, "field 'mList'", RecyclerView.class);
    target.mNoCarRegistered = Utils.findRequiredViewAsType(source, R.id.no_car_registered, "field 'mNoCarRegistered'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.button_add_car, "method 'addCar'");
    buttonAddCarView = view;
    // Goes through ButterKnife's debouncing listener, which ignores a second click arriving before
    // the first is processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GarageActivity target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mNoCarRegistered = null;
    target.mProgressBar = null;

    buttonAddCarView.setOnClickListener(null);
    buttonAddCarView = null;
  }
}
