/*
 * Binds one item of the startup_activity_items layout, whose root is a CardView. Only the
 * three-argument inflate is offered, so callers always pass a parent for layout parameters and
 * choose whether to attach. bind checks the child ids in order and reuses the root itself as
 * cardView. A NullPointerException naming the first missing id is thrown before any instance is
 * built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.scm.cattools.ui.SquareImageView;
import com.midatec.filelocker.R;

public final class StartupActivityItemsBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView countText;

  @NonNull
  public final SquareImageView imageView;

  @NonNull
  public final ConstraintLayout overallRelativeParent;

  /**
   * The same object as rootView, since bind casts the root into this field. getRoot() and cardView
   * therefore return one view.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleText;

  private StartupActivityItemsBinding(@NonNull CardView rootView, @NonNull TextView countText,
      @NonNull SquareImageView imageView, @NonNull ConstraintLayout overallRelativeParent,
      @NonNull CardView cardView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.countText = countText;
    this.imageView = imageView;
    this.overallRelativeParent = overallRelativeParent;
    this.cardView = cardView;
    this.titleText = titleText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupActivityItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the card root is what bind receives. When attachToParent
    // is true, parent must be non-null.
    View root = inflater.inflate(R.layout.startup_activity_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartupActivityItemsBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so on a break the error names that view. The root cast
    // below does not change id.
    missingId: {
      id = R.id.count_txt;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.imageview1;
      SquareImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.overall_relative_parent;
      ConstraintLayout overallRelativeParent = ViewBindings.findChildViewById(rootView, id);
      if (overallRelativeParent == null) {
        break missingId;
      }

      // The root view itself is the card
      CardView cardView = (CardView) rootView;

      // Looked up after the root cast, so a root that is not a CardView throws ClassCastException
      // before this check runs.
      id = R.id.title_txt;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast again for the private field. Both references point to the card assigned
      // to cardView above.
      return new StartupActivityItemsBinding((CardView) rootView, countText, imageView,
          overallRelativeParent, cardView, titleText);
    }
    // Converts the failing id to its resource name, for example the name of title_txt when only
    // the title view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
