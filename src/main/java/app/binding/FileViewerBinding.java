/*
 * Binds the file viewer activity layout with ten typed views: three TextViews, a RecyclerView, a
 * ProgressBar, a Toolbar, a LinearLayout top bar, and a lock button container with its own image
 * and text. inflate builds the tree from the layout without attaching it and then hands the root
 * to bind. bind walks the ten ids in a fixed order and keeps each result in a local. It calls the
 * private constructor only once every view is found, so no partly filled binding can exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.scm.cattools.ui.SquareImageView;
import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class FileViewerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fileDetailsText;

  @NonNull
  public final TextView fileRootText;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ConstraintLayout lockButton;

  @NonNull
  public final SquareImageView lockButtonImage;

  @NonNull
  public final AppCompatTextView lockButtonText;

  @NonNull
  public final TextView noItemsText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Parameter names follow the layout ids (fileDetailsTxt, lockBut, noItems), while the fields use
   * longer names; the body maps each parameter to its field one by one.
   */
  private FileViewerBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final TextView fileDetailsTxt, @NonNull final TextView fileRootTxt,
      @NonNull final RecyclerView list, @NonNull final ConstraintLayout lockBut,
      @NonNull final SquareImageView lockButImage, @NonNull final AppCompatTextView lockButText,
      @NonNull final TextView noItems, @NonNull final ProgressBar progressBar,
      @NonNull final Toolbar toolBar, @NonNull final LinearLayout topBar) {
    this.rootView = rootView;
    this.fileDetailsText = fileDetailsTxt;
    this.fileRootText = fileRootTxt;
    this.list = list;
    this.lockButton = lockBut;
    this.lockButtonImage = lockButImage;
    this.lockButtonText = lockButText;
    this.noItemsText = noItems;
    this.progressBar = progressBar;
    this.toolbar = toolBar;
    this.topBar = topBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileViewerBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileViewerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent is applied after inflating so that bind always receives the layout root. With
    // attachToParent true, parent must not be null.
    final View root = inflater.inflate(R.layout.file_viewer_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileViewerBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every step first overwrites id and then searches, so after a break id is exactly the first
    // absent view. For example, if the first six resolve and no_items is missing, progressBar1,
    // tool_bar and topBar are never searched and the message names no_items.
    missingId: {
      id = R.id.fileDetailsTxt;
      final TextView fileDetailsTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsTxt == null) {
        break missingId;
      }

      id = R.id.fileRootTxt;
      final TextView fileRootTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fileRootTxt == null) {
        break missingId;
      }

      id = R.id.list;
      final RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.lock_but;
      final ConstraintLayout lockBut = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lockBut == null) {
        break missingId;
      }

      id = R.id.lock_but_image;
      final SquareImageView lockButImage = (SquareImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockButImage == null) {
        break missingId;
      }

      id = R.id.lock_but_text;
      final AppCompatTextView lockButText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (lockButText == null) {
        break missingId;
      }

      id = R.id.no_items;
      final TextView noItems = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noItems == null) {
        break missingId;
      }

      // In this layout the progress bar has the id progressBar1, unlike the loadingView and
      // progressBar ids used by the other bindings.
      id = R.id.progressBar1;
      final ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      final Toolbar toolBar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.topBar;
      final LinearLayout topBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new FileViewerBinding((ConstraintLayout) rootView, fileDetailsTxt, fileRootTxt, list, lockBut, lockButImage, lockButText, noItems, progressBar, toolBar, topBar
      );
    }
    // This is reached only through a break, so id here is always one for which findChildViewById
    // returned null.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
