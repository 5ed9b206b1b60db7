/*
 * Wires a LoginActivity to its layout. Each required view is looked up in a root view, cast, and
 * stored in the activity's fields. Taps on the login button, the forgot-password link and the
 * version label go through debounced listeners to the activity's handlers. The bound views are
 * also kept here so that unbind can null the activity's fields and detach every listener it set.
 * unbind may run only once per binding.
 */
package com.zaldarex.dimmi.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

/**
 * Binds the login screen's views, its click handlers and the version label's long-press handler
 * onto a LoginActivity.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View buttonLoginView;

  private View linkForgotPasswordView;

  private View versionView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches the whole window, so the activity's layout must already be set; a missing id makes
    // the required lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    // Kept so unbind can clear the activity's fields; it becomes null once unbound.
    this.target = target;

    View view;
    target.mTextLogin = Utils.findRequiredViewAsType(source, R.id.text_login, "field 'mTextLogin'", EditText.class);
    target.mTextPassword = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'mTextPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_login, "field 'mLoginButton' and method 'onClick'");
    target.mLoginButton = Utils.castView(view, R.id.button_login, "field 'mLoginButton'", Button.class);
    // Held so unbind can remove this view's listener.
    buttonLoginView = view;
    // The login button and the forgot-password link share onClick, which tells them apart by the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.link_forgot_password, "field 'mForgotPasswordLink' and method 'onClick'");
    target.mForgotPasswordLink = Utils.castView(view, R.id.link_forgot_password, "field 'mForgotPasswordLink'", TextView.class);
    linkForgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The version label carries two handlers, so it is bound once and given both listeners.
    view = Utils.findRequiredView(source, R.id.version, "field 'mVersion', method 'versionClick', and method 'versionLongClick'");
    target.mVersion = Utils.castView(view, R.id.version, "field 'mVersion'", TextView.class);
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is dropped, since versionClick takes no argument.
        target.versionClick();
      }
    });
    // The handler's result is returned, so a consumed long press does not also fire the click.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.versionLongClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity stop holding the views.
    target.mTextLogin = null;
    target.mTextPassword = null;
    target.mLoginButton = null;
    target.mForgotPasswordLink = null;
    target.mProgressBar = null;
    target.mVersion = null;

    // Detaching the listeners releases the references to the activity held by the anonymous
    // handlers.
    buttonLoginView.setOnClickListener(null);
    buttonLoginView = null;
    linkForgotPasswordView.setOnClickListener(null);
    linkForgotPasswordView = null;
    versionView.setOnClickListener(null);
    // The long-press listener is removed too, since only this view has one.
    versionView.setOnLongClickListener(null);
    versionView = null;
  }
}
