/*
 * Exposes the twelve views of the recycle_pin_activity layout as final fields. Both inflate paths
 * end in bind, which looks the ids up one by one. bind builds the binding only when all twelve
 * resolve. Otherwise it throws a NullPointerException with the resource name of the first absent
 * id, so the order of the checks below decides which one is reported. The root must be a
 * ConstraintLayout for the final cast to succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.midatec.filelocker.R;

public final class RecyclePinActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  /**
   * Bound from the bottom id. It is a ConstraintLayout separate from the two button containers,
   * which are looked up on their own.
   */
  @NonNull
  public final ConstraintLayout bottom;

  /**
   * A ConstraintLayout rather than a Button widget. Its icon and label come from the separate
   * deleteImage and deleteText fields, and restoreButton follows the same pattern.
   */
  @NonNull
  public final ConstraintLayout deleteButton;

  @NonNull
  public final ImageView deleteImage;

  @NonNull
  public final TextView deleteText;

  /**
   * A ProgressBar bound from the loadingView id, which is the one id here written in camel case.
   */
  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView noItemsView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout restoreButton;

  @NonNull
  public final ImageView restoreImage;

  @NonNull
  public final TextView restoreText;

  @NonNull
  public final Toolbar toolBar;

  private RecyclePinActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull ConstraintLayout bottom,
      @NonNull ConstraintLayout deleteButton, @NonNull ImageView deleteImage,
      @NonNull TextView deleteText, @NonNull ProgressBar loadingView,
      @NonNull TextView noItemsView, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout restoreButton, @NonNull ImageView restoreImage,
      @NonNull TextView restoreText, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.bottom = bottom;
    this.deleteButton = deleteButton;
    this.deleteImage = deleteImage;
    this.deleteText = deleteText;
    this.loadingView = loadingView;
    this.noItemsView = noItemsView;
    this.recyclerView = recyclerView;
    this.restoreButton = restoreButton;
    this.restoreImage = restoreImage;
    this.restoreText = restoreText;
    this.toolBar = toolBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclePinActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclePinActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that inflate returns the layout root itself. Attaching, if
    // requested, is done afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.recycle_pin_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclePinActivityBinding bind(@NonNull View rootView) {
    int id;
    // Every step sets id before the lookup, so a break leaves id pointing at the view that was not
    // found. Later lookups are skipped once one fails.
    missingId: {
      id = R.id.adView_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.bottom;
      ConstraintLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      // The ids use short forms, such as delete_but, delete_img and restore_txt, that differ from
      // the field names. Both sides must be kept in step when either is renamed.
      id = R.id.delete_but;
      ConstraintLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.delete_img;
      ImageView deleteImage = ViewBindings.findChildViewById(rootView, id);
      if (deleteImage == null) {
        break missingId;
      }

      id = R.id.delete_txt;
      TextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.no_items_view;
      TextView noItemsView = ViewBindings.findChildViewById(rootView, id);
      if (noItemsView == null) {
        break missingId;
      }

      // The same recyclerView id is also looked up by StartupActivityBinding. Each binding
      // searches only inside its own root.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.restore_but;
      ConstraintLayout restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.restore_img;
      ImageView restoreImage = ViewBindings.findChildViewById(rootView, id);
      if (restoreImage == null) {
        break missingId;
      }

      id = R.id.restore_txt;
      TextView restoreText = ViewBindings.findChildViewById(rootView, id);
      if (restoreText == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // Reached only when all twelve views exist. A root that is not a ConstraintLayout fails here
      // with ClassCastException.
      return new RecyclePinActivityBinding((ConstraintLayout) rootView, adViewContainer, bottom,
          deleteButton, deleteImage, deleteText, loadingView, noItemsView, recyclerView,
          restoreButton, restoreImage, restoreText, toolBar);
    }
    // The numeric id is turned into a readable resource name so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
