/*
 * Wires ChatListActivity's occurrence list, empty-state text, swipe-refresh layout and add button
 * from a view root. List row taps go to openChat with the row position, and add-button clicks go
 * to createChat. The one-argument constructor searches the window's decor view, so the content
 * view must already be set. unbind clears the four fields and both listeners and may run only
 * once, since a second call throws IllegalStateException.
 */
package com.zaldarex.dimmi.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zaldarex.dimmi.R;

/**
 * Binds the occurrence list views, the row click handler and the add-occurrence click handler onto a ChatListActivity.
 */
public class ChatListActivity_ViewBinding implements Unbinder {
  private ChatListActivity target;

  private View occurrencesListView;

  private View buttonAddView;

  @UiThread
  public ChatListActivity_ViewBinding(ChatListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatListActivity_ViewBinding(final ChatListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.occurrences_list, "field 'mListView' and method 'openChat'");
    target.mListView = Utils.castView(view, R.id.occurrences_list, "field 'mListView'", ListView.class);
    // The list and button are kept so unbind can detach their listeners after the activity's
    // fields are cleared.
    occurrencesListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the row position p2 reaches openChat; the row view and id are dropped.
        target.openChat(p2);
      }
    });
    target.mNoOccurrences = Utils.findRequiredViewAsType(source, R.id.no_occurrences, "field 'mNoOccurrences'", TextView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.button_add, "field 'mButtonAdd' and method 'createChat'");
    target.mButtonAdd = Utils.castView(view, R.id.button_add, "field 'mButtonAdd'", FloatingActionButton.class);
    buttonAddView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap does not start two chats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createChat();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mNoOccurrences = null;
    target.mSwipeRefresh = null;
    target.mButtonAdd = null;

    ((AdapterView<?>) occurrencesListView).setOnItemClickListener(null);
    occurrencesListView = null;
    // Removing the anonymous listeners drops the reference to the activity that they captured.
    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
  }
}
