/*
 * Binds the cropper screen layout and exposes the crop view, a progress bar and a toolbar as final
 * fields fixed at construction. Callers either use an inflate overload or hand an already inflated
 * root to bind. Either way, bind checks the three views in a fixed order, and the constructor only
 * runs once all of them are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public final class CropperActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final Toolbar toolbar;

  private CropperActivityBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final CropImageView cropImageView, @NonNull final ProgressBar loadingView,
      @NonNull final Toolbar toolbar) {
    this.rootView = rootView;
    this.cropImageView = cropImageView;
    this.loadingView = loadingView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropperActivityBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropperActivityBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attach set to false and adding the view by hand keeps a single path: bind
    // always receives the layout root, never the parent that an attaching inflate would return.
    final View root = inflater.inflate(R.layout.cropper_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropperActivityBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so after a break it holds the id of the first view not found.
    // For example, if the crop view and progress bar resolve but tool_bar does not, the exception
    // message names tool_bar.
    missingId: {
      id = R.id.crop_image_view;
      final CropImageView cropImageView = (CropImageView) ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      final ProgressBar loadingView = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new CropperActivityBinding((ConstraintLayout) rootView, cropImageView, loadingView, toolbar
      );
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
