/*
 * Binds one grid cell of the folder screen, whose root is a CardView holding an inner
 * ConstraintLayout with ImageViews, a video icon, a title and a size text. Inflation takes the
 * parent so the cell gets the parent's layout params, and bind then resolves the six children.
 * Because the root is a CardView, getRoot returns the card, and the inner layout is kept as a
 * separate field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.scm.cattools.ui.SquareImageView;
import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class FolderGridItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView albumMoreButton;

  @NonNull
  public final SquareImageView imageView;

  @NonNull
  public final ConstraintLayout overallParent;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView videoIcon;

  private FolderGridItemBinding(@NonNull final CardView rootView,
      @NonNull final ImageView albumMoreBut, @NonNull final SquareImageView imageview1,
      @NonNull final ConstraintLayout overallParent, @NonNull final TextView sizeTxt,
      @NonNull final TextView titleTxt, @NonNull final ImageView videoIcon) {
    this.rootView = rootView;
    this.albumMoreButton = albumMoreBut;
    this.imageView = imageview1;
    this.overallParent = overallParent;
    this.sizeText = sizeTxt;
    this.titleText = titleTxt;
    this.videoIcon = videoIcon;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderGridItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With attachToParent false the parent only supplies layout params and the cell is not added
    // to it. That is what a RecyclerView needs, since it adds item views itself.
    final View root = inflater.inflate(R.layout.folder_activity_grid_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderGridItemBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.albumMoreBut;
      final ImageView albumMoreBut = ViewBindings.findChildViewById(rootView, id);
      if (albumMoreBut == null) {
        break missingId;
      }

      id = R.id.imageview1;
      final SquareImageView imageview1 = ViewBindings.findChildViewById(rootView, id);
      if (imageview1 == null) {
        break missingId;
      }

      // overall_relative_parent must be a descendant of the card, because findChildViewById skips
      // the root. This differs from the folder list item, where the same field is the root itself.
      id = R.id.overall_relative_parent;
      final ConstraintLayout overallParent = ViewBindings.findChildViewById(rootView, id);
      if (overallParent == null) {
        break missingId;
      }

      id = R.id.size_txt;
      final TextView sizeTxt = ViewBindings.findChildViewById(rootView, id);
      if (sizeTxt == null) {
        break missingId;
      }

      id = R.id.title_txt;
      final TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.video_icon;
      final ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // All six views were found at this point. The root is cast to CardView, so a layout with any
      // other root type fails here with ClassCastException.
      return new FolderGridItemBinding((CardView) rootView, albumMoreBut, imageview1, overallParent, sizeTxt, titleTxt, videoIcon
      );
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
