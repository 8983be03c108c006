/*
 * Binds one square grid cell with three ImageViews: imageview1, a multi-select image and a video
 * icon. bind resolves them in that order and returns a binding only when all three exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scm.cattools.ui.SquareConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class GridItemBinding {
  /**
   * The root is a SquareConstraintLayout, so getRoot and the cast in bind use that type, not a
   * plain ConstraintLayout.
   */
  @NonNull
  private final SquareConstraintLayout rootView;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView multiSelectImage;

  @NonNull
  public final ImageView videoIcon;

  private GridItemBinding(@NonNull final SquareConstraintLayout rootView,
      @NonNull final ImageView imageview1, @NonNull final ImageView multiSelectImg,
      @NonNull final ImageView videoIcon) {
    this.rootView = rootView;
    this.imageView1 = imageview1;
    this.multiSelectImage = multiSelectImg;
    this.videoIcon = videoIcon;
  }

  @NonNull
  public SquareConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The cell is inflated detached, with the parent only supplying layout params. With
    // attachToParent true, parent must be non-null.
    final View root = inflater.inflate(R.layout.child_list_grid_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridItemBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id tracks the lookup in progress. If multi_select_img is absent, the break leaves id set to
    // it, and video_icon is never looked up.
    missingId: {
      id = R.id.imageview1;
      final ImageView imageview1 = ViewBindings.findChildViewById(rootView, id);
      if (imageview1 == null) {
        break missingId;
      }

      id = R.id.multi_select_img;
      final ImageView multiSelectImg = ViewBindings.findChildViewById(rootView, id);
      if (multiSelectImg == null) {
        break missingId;
      }

      id = R.id.video_icon;
      final ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // A root of any type other than SquareConstraintLayout throws ClassCastException here, even
      // though all three children were found.
      return new GridItemBinding((SquareConstraintLayout) rootView, imageview1, multiSelectImg,
          videoIcon);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
