/*
 * Assigns SurveyActivity's progress bar from a view root, by default the window's decor view, and
 * nulls it again on unbind, which throws if the binding was already cleared.
 */
package com.zaldarex.dimmi.survey;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

/**
 * Binds the progress bar onto a SurveyActivity.
 */
public class SurveyActivity_ViewBinding implements Unbinder {
  private SurveyActivity target;

  @UiThread
  public SurveyActivity_ViewBinding(SurveyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SurveyActivity_ViewBinding(final SurveyActivity target, View source) {
    this.target = target;

    // No listener is bound, so no view is kept for unbind to detach.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SurveyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
