/*
 * Binds the settings_activity layout's ad container, fragment container and toolbar into typed
 * fields. inflate creates the tree and bind checks the three ids in order before building the
 * instance; a missing id ends in a NullPointerException naming it. The root is cast to
 * ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.midatec.filelocker.R;

public final class SettingsActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  /**
   * A FragmentContainerView found by the frameContainer id. The binding only finds it and does not
   * add any fragment to it.
   */
  @NonNull
  public final FragmentContainerView frameContainer;

  @NonNull
  public final Toolbar toolBar;

  private SettingsActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull FragmentContainerView frameContainer,
      @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.frameContainer = frameContainer;
    this.toolBar = toolBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, which returns a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root and not the parent. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the first of the three views
    // that was not found.
    missingId: {
      id = R.id.adView_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.frameContainer;
      FragmentContainerView frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // All three lookups succeeded. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new SettingsActivityBinding((ConstraintLayout) rootView, adViewContainer,
          frameContainer, toolBar);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
