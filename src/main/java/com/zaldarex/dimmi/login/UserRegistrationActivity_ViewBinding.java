/*
 * Binds the registration screen's views to fields of UserRegistrationActivity and connects the
 * login and confirm buttons to the activity's login() and confirm() methods, while unbind() undoes
 * both. The constructor looks up every view under the given source view and keeps the two
 * clickable views, so that unbind can later detach their listeners. unbind may run only once per
 * binding, because a second call throws.
 */
package com.zaldarex.dimmi.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

public class UserRegistrationActivity_ViewBinding implements Unbinder {
  private UserRegistrationActivity target;

  private View buttonLoginView;
  private View buttonConfirmView;

  @UiThread
  public UserRegistrationActivity_ViewBinding(UserRegistrationActivity target) {
    // Uses the window's decor view as the search root, so every view in the activity's content can
    // be found, provided the layout has already been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserRegistrationActivity_ViewBinding(final UserRegistrationActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has the wrong type. The quoted text names the field
    // in that error message.
    target.mSpinnerStores = Utils.findRequiredViewAsType(source, R.id.spinner_stores, "field 'mSpinnerStores'", Spinner.class);
    target.mEditTextName = Utils.findRequiredViewAsType(source, R.id.edit_text_name, "field 'mEditTextName'", EditText.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.edit_text_email, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextPass = Utils.findRequiredViewAsType(source, R.id.edit_text_pass, "field 'mEditTextPass'", EditText.class);
    target.mEditTextPassConf = Utils.findRequiredViewAsType(source, R.id.edit_text_pass_conf, "field 'mEditTextPassConf'", EditText.class);
    target.mTermsOfUse = Utils.findRequiredViewAsType(source, R.id.terms_of_use, "field 'mTermsOfUse'", CheckBox.class);
    target.mTextTermsOfUse = Utils.findRequiredViewAsType(source, R.id.text_terms_of_use, "field 'mTextTermsOfUse'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    View view;
    // A single lookup serves both the field and the click handler, and the description names both,
    // so an error shows which binding needed this view.
    view = Utils.findRequiredView(source, R.id.button_login, "field 'mButtonLogin' and method 'login'");
    target.mButtonLogin = Utils.castView(view, R.id.button_login, "field 'mButtonLogin'", TextView.class);
    // Kept here because unbind clears the target's field but still has to reach this view to
    // remove its listener.
    buttonLoginView = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so one burst
    // of taps calls login() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_confirm, "field 'mButtonConfirm' and method 'confirm'");
    target.mButtonConfirm = Utils.castView(view, R.id.button_confirm, "field 'mButtonConfirm'", Button.class);
    buttonConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserRegistrationActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here rather than touching
    // views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpinnerStores = null;
    target.mEditTextName = null;
    target.mEditTextEmail = null;
    target.mEditTextPass = null;
    target.mEditTextPassConf = null;
    target.mTermsOfUse = null;
    target.mTextTermsOfUse = null;
    target.mProgressBar = null;
    target.mButtonLogin = null;
    target.mButtonConfirm = null;

    // The anonymous listeners capture the activity, so they are removed to stop the views from
    // keeping it reachable.
    buttonLoginView.setOnClickListener(null);
    buttonLoginView = null;
    buttonConfirmView.setOnClickListener(null);
    buttonConfirmView = null;
  }
}
