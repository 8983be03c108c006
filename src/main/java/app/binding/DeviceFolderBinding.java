/*
 * Binds the device folder activity layout and gives typed access to a progress bar, a no-items
 * TextView, a RecyclerView and a toolbar. Inflation and binding are separate steps, so a root
 * produced elsewhere can be bound too. bind looks the views up one by one and stops at the first
 * absent id. The root is kept private and is only handed back through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class DeviceFolderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView noItemsText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private DeviceFolderBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ProgressBar loadingView, @NonNull final TextView noItemsView,
      @NonNull final RecyclerView recyclerView, @NonNull final Toolbar toolbar) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    // The constructor parameter noItemsView is stored in the public field noItemsText, which is
    // the name callers use.
    this.noItemsText = noItemsView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceFolderBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceFolderBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The view is added to parent only after inflation, so a null parent is fine unless
    // attachToParent is true; in that case addView fails with a NullPointerException.
    final View root = inflater.inflate(R.layout.device_folder_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceFolderBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order loadingView, no_items_view, recyclerView, tool_bar. The first null
    // breaks out with id still pointing at that view, and the views after it are never looked up.
    missingId: {
      id = R.id.loadingView;
      final ProgressBar loadingView = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.no_items_view;
      final TextView noItemsView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noItemsView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      final RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new DeviceFolderBinding((ConstraintLayout) rootView, loadingView, noItemsView, recyclerView, toolbar
      );
    }
    // getResourceName turns the numeric id into its full resource name, so the message carries the
    // package, type and entry name, such as no_items_view, instead of a bare integer.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
