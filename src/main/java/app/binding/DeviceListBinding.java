/*
 * Binds the device list activity layout: a RecyclerView, a toolbar, and a lock button made of a
 * ConstraintLayout container with its own image and text children. inflate creates the view tree
 * from the layout resource and passes it to bind, which can also be called directly on a root that
 * already exists. bind resolves the five children by id in order and throws as soon as one is
 * absent, so a returned binding has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.scm.cattools.ui.SquareImageView;
import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class DeviceListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The lock button container is itself a ConstraintLayout; its image and text children are bound
   * as separate fields rather than looked up through it.
   */
  @NonNull
  public final ConstraintLayout lockButton;

  @NonNull
  public final SquareImageView lockButtonImage;

  @NonNull
  public final AppCompatTextView lockButtonText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private DeviceListBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout lockBut, @NonNull final SquareImageView lockButImage,
      @NonNull final AppCompatTextView lockButText, @NonNull final RecyclerView recyclerView,
      @NonNull final Toolbar toolBar) {
    this.rootView = rootView;
    this.lockButton = lockBut;
    this.lockButtonImage = lockButImage;
    this.lockButtonText = lockButText;
    this.recyclerView = recyclerView;
    this.toolbar = toolBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.device_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.lock_but;
      // No cast is written because findChildViewById is generic and infers the type from the
      // variable. A view of a different class under this id therefore fails with
      // ClassCastException at this assignment.
      final ConstraintLayout lockBut = ViewBindings.findChildViewById(rootView, id);
      if (lockBut == null) {
        break missingId;
      }

      id = R.id.lock_but_image;
      final SquareImageView lockButImage = ViewBindings.findChildViewById(rootView, id);
      if (lockButImage == null) {
        break missingId;
      }

      id = R.id.lock_but_text;
      final AppCompatTextView lockButText = ViewBindings.findChildViewById(rootView, id);
      if (lockButText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      final Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // This line is reached only after all five lookups succeed, and the root cast requires the
      // layout root to be a ConstraintLayout.
      return new DeviceListBinding((ConstraintLayout) rootView, lockBut, lockButImage, lockButText, recyclerView, toolBar
      );
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
