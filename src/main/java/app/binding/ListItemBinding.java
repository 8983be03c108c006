/*
 * Binds one list row: a root ConstraintLayout holding a title, a file size text, imageview1 and a
 * multi-select image. inflate creates the row detached from its parent, and bind resolves the four
 * children by id. bind throws at the first absent id, so a returned binding never has a null
 * field.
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

public final class ListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView multiSelectImage;

  @NonNull
  public final TextView titleText;

  private ListItemBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final TextView fileSizeTxt, @NonNull final ImageView imageview1,
      @NonNull final ImageView multiSelectImg, @NonNull final TextView titleTxt) {
    this.rootView = rootView;
    this.fileSizeText = fileSizeTxt;
    this.imageView1 = imageview1;
    this.multiSelectImage = multiSelectImg;
    this.titleText = titleTxt;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed only for layout params. The row is added to it only when attachToParent
    // is true, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.child_list_list_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order file_size_txt, imageview1, multi_select_img, title_txt. If
    // title_txt alone is absent, the first three succeed and the message names title_txt.
    missingId: {
      id = R.id.file_size_txt;
      final TextView fileSizeTxt = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeTxt == null) {
        break missingId;
      }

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

      id = R.id.title_txt;
      final TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ListItemBinding((ConstraintLayout) rootView, fileSizeTxt, imageview1,
          multiSelectImg, titleTxt);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
