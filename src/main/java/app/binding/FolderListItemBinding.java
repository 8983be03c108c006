/*
 * Binds one row of the folder list: an albumMoreBut ImageView, imageview1, an sdcard_icon
 * ImageView and a title TextView, all inside a root ConstraintLayout. bind looks the children up
 * by id and throws at the first absent one. The root itself serves as both getRoot and
 * overallParent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class FolderListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView albumMoreButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout overallParent;

  @NonNull
  public final ImageView sdcardIcon;

  @NonNull
  public final TextView titleText;

  private FolderListItemBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView albumMoreBut, @NonNull final ImageView imageview1,
      @NonNull final ConstraintLayout overallParent, @NonNull final ImageView sdcardIcon,
      @NonNull final TextView titleTxt) {
    this.rootView = rootView;
    this.albumMoreButton = albumMoreBut;
    this.imageView = imageview1;
    // This holds the same object as rootView, so anything changed through overallParent also
    // changes the view returned by getRoot.
    this.overallParent = overallParent;
    this.sdcardIcon = sdcardIcon;
    this.titleText = titleTxt;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderListItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent false keeps the row detached so a RecyclerView can add it itself, while the
    // parent still supplies layout params.
    final View root = inflater.inflate(R.layout.folder_activity_list_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderListItemBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.albumMoreBut;
      final ImageView albumMoreBut = ViewBindings.findChildViewById(rootView, id);
      if (albumMoreBut == null) {
        break missingId;
      }

      id = R.id.imageview1;
      final ImageView imageview1 = ViewBindings.findChildViewById(rootView, id);
      if (imageview1 == null) {
        break missingId;
      }

      // findChildViewById skips the view it is given, so the root cannot be found by id and is
      // cast directly instead. A root that is not a ConstraintLayout throws ClassCastException
      // before the remaining lookups. id is not updated here because no lookup can fail at this
      // step.
      final ConstraintLayout overallParent = (ConstraintLayout) rootView;

      id = R.id.sdcard_icon;
      final ImageView sdcardIcon = ViewBindings.findChildViewById(rootView, id);
      if (sdcardIcon == null) {
        break missingId;
      }

      id = R.id.title_txt;
      final TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      return new FolderListItemBinding(overallParent, albumMoreBut, imageview1, overallParent,
          sdcardIcon, titleTxt);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
