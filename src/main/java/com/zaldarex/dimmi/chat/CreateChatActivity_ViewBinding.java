/*
 * Connects CreateChatActivity's subject and message fields to the EditText views with the matching
 * ids, and clears them again on unbind. The one-argument constructor searches the activity
 * window's decor view.
 */
package com.zaldarex.dimmi.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

public class CreateChatActivity_ViewBinding implements Unbinder {
  private CreateChatActivity target;

  @UiThread
  public CreateChatActivity_ViewBinding(CreateChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateChatActivity_ViewBinding(CreateChatActivity target, View source) {
    this.target = target;

    target.mSubject = Utils.findRequiredViewAsType(source, R.id.subject_edit_text, "field 'mSubject'", EditText.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'mMessage'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateChatActivity target = this.target;
    // target is nulled below, so a second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubject = null;
    target.mMessage = null;
  }
}
