/*
 * Wires FlexCalculatorActivity's @BindView fields to views in its layout and releases them again.
 * ButterKnife.bind(activity) uses the single-argument constructor, which searches the window's
 * decor view; unbind clears every field and may run only once.
 */
package com.zaldarex.dimmi.flexcalculator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.system.customcontrols.ValueEditText;

public class FlexCalculatorActivity_ViewBinding implements Unbinder {
  private FlexCalculatorActivity target;

  @UiThread
  public FlexCalculatorActivity_ViewBinding(FlexCalculatorActivity target) {
    // Delegates with the decor view so the lookup covers the whole content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlexCalculatorActivity_ViewBinding(FlexCalculatorActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout, or, for the typed ones, if the view
    // is not of the expected class; the quoted string names the field in that error.
    target.mGasolinePriceEditText = Utils.findRequiredViewAsType(source, R.id.gasoline_price_edit_text, "field 'mGasolinePriceEditText'", ValueEditText.class);
    target.mEthanolPriceEditText = Utils.findRequiredViewAsType(source, R.id.ethanol_price_edit_text, "field 'mEthanolPriceEditText'", ValueEditText.class);
    target.mEquivalentPriceContainer = Utils.findRequiredView(source, R.id.equivalent_price_container, "field 'mEquivalentPriceContainer'");
    target.mBestChoiceContainer = Utils.findRequiredView(source, R.id.best_choice_container, "field 'mBestChoiceContainer'");
    target.mFuelTypeTextView = Utils.findRequiredViewAsType(source, R.id.fuel_type_text_view, "field 'mFuelTypeTextView'", TextView.class);
    target.mEquivalentFuelTypeTextView = Utils.findRequiredViewAsType(source, R.id.equivalent_fuel_type_text_view, "field 'mEquivalentFuelTypeTextView'", TextView.class);
    target.mEquivalentFuelPriceTextView = Utils.findRequiredViewAsType(source, R.id.equivalent_fuel_price_text_view, "field 'mEquivalentFuelPriceTextView'", TextView.class);
    target.mEquivalentOtherFuelTypeTextView = Utils.findRequiredViewAsType(source, R.id.equivalent_other_fuel_type_text_view, "field 'mEquivalentOtherFuelTypeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexCalculatorActivity target = this.target;
    // A second unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first lets the guard above reject any later call.
    this.target = null;

    // Nulling the fields releases the activity's references to its views.
    target.mGasolinePriceEditText = null;
    target.mEthanolPriceEditText = null;
    target.mEquivalentPriceContainer = null;
    target.mBestChoiceContainer = null;
    target.mFuelTypeTextView = null;
    target.mEquivalentFuelTypeTextView = null;
    target.mEquivalentFuelPriceTextView = null;
    target.mEquivalentOtherFuelTypeTextView = null;
  }
}
