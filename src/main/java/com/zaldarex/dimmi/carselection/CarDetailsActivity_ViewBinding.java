/*
 * Binds the views of a CarDetailsActivity layout to the activity's fields and wires two listeners,
 * then undoes all of it in unbind. The one-argument constructor uses the window's decor view as
 * the root and delegates to the two-argument one. That constructor looks up each view by id, casts
 * it and stores it on the target. The checkbox and the variation spinner are also kept in fields
 * of this binding, so unbind can detach their listeners after the activity's fields are cleared.
 * unbind works once; a second call throws.
 */
package com.zaldarex.dimmi.carselection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

public class CarDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards, which is how a repeated unbind
   * is detected.
   */
  private CarDetailsActivity target;

  /**
   * Kept so unbind can still reach the checkbox to remove its listener after
   * target.mNoLicensePlate is nulled.
   */
  private View noLicensePlateCheckboxView;

  private View variationSpinnerView;

  @UiThread
  public CarDetailsActivity_ViewBinding(CarDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarDetailsActivity_ViewBinding(final CarDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the id is missing from the layout or the
    // view has another type, so a layout mismatch fails at bind time rather than later.
    target.mLicensePlate = Utils.findRequiredViewAsType(source, R.id.license_plate_edit_text, "field 'mLicensePlate'", EditText.class);
    view = Utils.findRequiredView(source, R.id.no_license_plate_checkbox, "field 'mNoLicensePlate' and method 'onCheckedChanged'");
    target.mNoLicensePlate = Utils.castView(view, R.id.no_license_plate_checkbox, "field 'mNoLicensePlate'", CheckBox.class);
    noLicensePlateCheckboxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p1);
      }
    });
    target.mMileage = Utils.findRequiredViewAsType(source, R.id.mileage_edit_text, "field 'mMileage'", EditText.class);
    target.mVin = Utils.findRequiredViewAsType(source, R.id.vin_text_edit, "field 'mVin'", EditText.class);
    target.mLicensePlateLayout = Utils.findRequiredViewAsType(source, R.id.license_plate_text_input_layout, "field 'mLicensePlateLayout'", TextInputLayout.class);
    target.mMileageLayout = Utils.findRequiredViewAsType(source, R.id.mileage_text_input_layout, "field 'mMileageLayout'", TextInputLayout.class);
    target.mVinLayout = Utils.findRequiredViewAsType(source, R.id.vin_text_input_layout, "field 'mVinLayout'", TextInputLayout.class);
    target.mColor = Utils.findRequiredViewAsType(source, R.id.color_spinner, "field 'mColor'", Spinner.class);
    target.mYearModel = Utils.findRequiredViewAsType(source, R.id.year_model_spinner, "field 'mYearModel'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.variation_spinner, "field 'mVariation' and method 'onVariationSelected'");
    target.mVariation = Utils.castView(view, R.id.variation_spinner, "field 'mVariation'", Spinner.class);
    variationSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onVariationSelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // mLayout is bound as a plain View with no cast, so any view type with this id is accepted.
    target.mLayout = Utils.findRequiredView(source, R.id.layout, "field 'mLayout'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarDetailsActivity target = this.target;
    // target is nulled on the first call, so a second call fails here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLicensePlate = null;
    target.mNoLicensePlate = null;
    target.mMileage = null;
    target.mVin = null;
    target.mLicensePlateLayout = null;
    target.mMileageLayout = null;
    target.mVinLayout = null;
    target.mColor = null;
    target.mYearModel = null;
    target.mVariation = null;
    target.mLayout = null;
    target.mProgressBar = null;

    ((CompoundButton) noLicensePlateCheckboxView).setOnCheckedChangeListener(null);
    noLicensePlateCheckboxView = null;
    ((AdapterView<?>) variationSpinnerView).setOnItemSelectedListener(null);
    variationSpinnerView = null;
  }
}
