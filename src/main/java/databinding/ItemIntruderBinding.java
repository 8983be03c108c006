/*
 * View binding for one intruder list row. bind finds the delete button, the image and the time
 * text by id, in that order. It returns an instance only when all three are present, and otherwise
 * throws NullPointerException naming the first missing id. Both inflate overloads go through bind,
 * so a row is never half bound.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.midatec.filelocker.R;

/**
 * Binds R.layout.intruder_view_activity_items, the row the Java intruder list also inflates, so
 * the fields take its ids: deleteButton from intruder_delete, imageView from imagechild1 and
 * timeText from time_text. The root may be any view.
 */
public final class ItemIntruderBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView timeText;

  private ItemIntruderBinding(@NonNull View rootView, @NonNull ImageView deleteButton,
      @NonNull ImageView imageView, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.imageView = imageView;
    this.timeText = timeText;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntruderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntruderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for its layout params, but attached only on request.
    View root = inflater.inflate(R.layout.intruder_view_activity_items, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntruderBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error names the first absent view.
    int id;
    missingId: {
      id = R.id.intruder_delete;
      // The generic lookup casts here, so a view with this id that is not an ImageView throws
      // ClassCastException.
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.imagechild1;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // All three were found; the row's root is kept only to be handed back from getRoot.
      return new ItemIntruderBinding(rootView, deleteButton, imageView, timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a row without time_text fails after both images were found, and the message
    // carries time_text's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
