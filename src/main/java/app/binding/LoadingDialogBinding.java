/*
 * Binds the loading dialog layout: a cancel image, title and message TextViews, a progress bar and
 * an inner ConstraintLayout, all held in a root ConstraintLayout. Both inflate overloads end in
 * bind, which checks the five ids in a fixed order and builds the binding only when all are
 * present. The root is private and reached through getRoot, while the inner layout is exposed as
 * parentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class LoadingDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelProcessImage;

  @NonNull
  public final TextView messageText;

  /**
   * This view is found by the id parent_layout beneath the root, so it is a different view from
   * rootView. In the folder list row binding, by contrast, the parent field is the root itself.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  private LoadingDialogBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView cancelProcessImg, @NonNull final TextView messageTxt,
      @NonNull final ConstraintLayout parent, @NonNull final ProgressBar progressBar,
      @NonNull final TextView titleTxt) {
    this.rootView = rootView;
    this.cancelProcessImage = cancelProcessImg;
    this.messageText = messageTxt;
    this.parentLayout = parent;
    this.progressBar = progressBar;
    this.titleText = titleTxt;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull final LayoutInflater inflater) {
    // With a null parent the inflater has no container to derive layout params from, so the root's
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDialogBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cancel image uses the id cancel_process, so that is the name shown in the exception
      // message when it is absent.
      id = R.id.cancel_process;
      final ImageView cancelProcessImg = ViewBindings.findChildViewById(rootView, id);
      if (cancelProcessImg == null) {
        break missingId;
      }

      id = R.id.message_txt;
      final TextView messageTxt = ViewBindings.findChildViewById(rootView, id);
      if (messageTxt == null) {
        break missingId;
      }

      id = R.id.parent_layout;
      final ConstraintLayout parent = ViewBindings.findChildViewById(rootView, id);
      if (parent == null) {
        break missingId;
      }

      id = R.id.progressBar;
      final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title_txt;
      final TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      return new LoadingDialogBinding((ConstraintLayout) rootView, cancelProcessImg, messageTxt, parent, progressBar, titleTxt
      );
    }
    // Each break leaves id at the failing lookup; for example, it is progressBar when the first
    // three views exist but the progress bar does not.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
