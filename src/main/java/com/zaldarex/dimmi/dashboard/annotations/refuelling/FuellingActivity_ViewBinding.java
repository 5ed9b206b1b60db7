/*
 * Connects FuellingActivity to its layout. The constructor looks up each view by id and assigns it
 * to the matching activity field. It also wires the date text and the three calculate buttons to
 * their handler methods through debounced click listeners. The clicked views are kept so unbind()
 * can detach their listeners and clear every field.
 */
package com.zaldarex.dimmi.dashboard.annotations.refuelling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.system.customcontrols.ValueEditText;

public class FuellingActivity_ViewBinding implements Unbinder {
  private FuellingActivity target;

  private View dateView;

  private View buttonCalculateQuantityView;

  private View buttonCalculatePricePerGallonView;

  private View buttonCalculateTotalView;

  @UiThread
  public FuellingActivity_ViewBinding(FuellingActivity target) {
    // Looks views up in the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FuellingActivity_ViewBinding(final FuellingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type.
    target.mFuelTypeSpinner = Utils.findRequiredViewAsType(source, R.id.fuel_type_spinner, "field 'mFuelTypeSpinner'", Spinner.class);
    target.mQuantity = Utils.findRequiredViewAsType(source, R.id.amount_edit_text, "field 'mQuantity'", ValueEditText.class);
    target.mPriceUnit = Utils.findRequiredViewAsType(source, R.id.price_unit_edit_text, "field 'mPriceUnit'", ValueEditText.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.total_edit_text, "field 'mTotal'", ValueEditText.class);
    target.mMileage = Utils.findRequiredViewAsType(source, R.id.mileage_edit_text, "field 'mMileage'", EditText.class);
    // The date view is used both as a field and as a click target.
    view = Utils.findRequiredView(source, R.id.date_text_view, "field 'mDateTextView' and method 'onSelectDate'");
    target.mDateTextView = Utils.castView(view, R.id.date_text_view, "field 'mDateTextView'", TextView.class);
    dateView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // does not open two date pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_calculate_quantity, "method 'calculateQuantity'");
    buttonCalculateQuantityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calculateQuantity();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_calculate_price_per_gallon, "method 'calculatePricePerGallon'");
    buttonCalculatePricePerGallonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calculatePricePerGallon();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_calculate_total, "method 'calculateTotal'");
    buttonCalculateTotalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calculateTotal();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FuellingActivity target = this.target;
    // A second unbind() throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFuelTypeSpinner = null;
    target.mQuantity = null;
    target.mPriceUnit = null;
    target.mTotal = null;
    target.mMileage = null;
    target.mDateTextView = null;

    // Each listener is removed before its reference is dropped, so the views stop calling back
    // into the activity.
    dateView.setOnClickListener(null);
    dateView = null;
    buttonCalculateQuantityView.setOnClickListener(null);
    buttonCalculateQuantityView = null;
    buttonCalculatePricePerGallonView.setOnClickListener(null);
    buttonCalculatePricePerGallonView = null;
    buttonCalculateTotalView.setOnClickListener(null);
    buttonCalculateTotalView = null;
  }
}
