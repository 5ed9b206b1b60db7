/*
 * Generated view binding for OilChangeActivity. It assigns the activity's annotated fields from
 * views looked up by id in a source view and routes clicks on the date view to selectDate. The
 * one-argument constructor uses the window's decor view as the source, so the content view must
 * already be set, or a required view is not found and the lookup throws. unbind clears the fields
 * and the listener and may run only once.
 */
package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

public class OilChangeActivity_ViewBinding implements Unbinder {
  private OilChangeActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View dateView;

  @UiThread
  public OilChangeActivity_ViewBinding(OilChangeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OilChangeActivity_ViewBinding(final OilChangeActivity target, View source) {
    this.target = target;

    View view;
    target.mLayout = Utils.findRequiredView(source, R.id.layout, "field 'mLayout'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mMileageLayout = Utils.findRequiredViewAsType(source, R.id.mileage_text_input_layout, "field 'mMileageLayout'", TextInputLayout.class);
    target.mMileage = Utils.findRequiredViewAsType(source, R.id.mileage_edit_text, "field 'mMileage'", EditText.class);
    target.mNextChange = Utils.findRequiredViewAsType(source, R.id.next_change_edit_text, "field 'mNextChange'", Spinner.class);
    // The date view is looked up once, then used both for the typed mDate field and for the click
    // handler.
    view = Utils.findRequiredView(source, R.id.date, "field 'mDate' and method 'selectDate'");
    target.mDate = Utils.castView(view, R.id.date, "field 'mDate'", TextView.class);
    dateView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap opens at most one
    // date dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OilChangeActivity target = this.target;
    // A null target means unbind already ran; a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mProgressBar = null;
    target.mMileageLayout = null;
    target.mMileage = null;
    target.mNextChange = null;
    target.mDate = null;

    dateView.setOnClickListener(null);
    dateView = null;
  }
}
