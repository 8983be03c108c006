/*
 * Gives typed access to the twelve named views of the pin_activity layout. Each inflate overload
 * creates the tree and delegates to bind. bind looks every id up in a set order and stops at the
 * first one that is absent. That failure becomes a NullPointerException carrying the resource
 * name, so no half-filled binding is ever returned. The fields are final and set only in the
 * private constructor. Holding an instance therefore means every view was present when it was
 * built, even if some views in the layout are not used by the caller.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.scm.cattools.ui.SquareImageView;
import com.midatec.filelocker.R;

public final class PinActivityBinding {
  /**
   * The layout root given to bind, which getRoot returns unchanged. It is typed as
   * ConstraintLayout because bind casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final TextView changeDigitsCountButton;

  @NonNull
  public final TextView deleteOldData;

  @NonNull
  public final Guideline divideGuideLine;

  @NonNull
  public final IndicatorDots indicatorDots;

  @NonNull
  public final ConstraintLayout loadingContent;

  @NonNull
  public final SquareImageView loadingIcon;

  @NonNull
  public final AppCompatTextView loadingTitle;

  @NonNull
  public final ConstraintLayout loginContent;

  @NonNull
  public final PinLockView pinLockView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView txtDisplay;

  /**
   * Private so the only way to obtain an instance is through bind, which checks every argument for
   * null first.
   */
  private PinActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull TextView changeDigitsCountButton,
      @NonNull TextView deleteOldData, @NonNull Guideline divideGuideLine,
      @NonNull IndicatorDots indicatorDots, @NonNull ConstraintLayout loadingContent,
      @NonNull SquareImageView loadingIcon, @NonNull AppCompatTextView loadingTitle,
      @NonNull ConstraintLayout loginContent, @NonNull PinLockView pinLockView,
      @NonNull Toolbar toolBar, @NonNull TextView txtDisplay) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.changeDigitsCountButton = changeDigitsCountButton;
    this.deleteOldData = deleteOldData;
    this.divideGuideLine = divideGuideLine;
    this.indicatorDots = indicatorDots;
    this.loadingContent = loadingContent;
    this.loadingIcon = loadingIcon;
    this.loadingTitle = loadingTitle;
    this.loginContent = loginContent;
    this.pinLockView = pinLockView;
    this.toolBar = toolBar;
    this.txtDisplay = txtDisplay;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the result is a detached tree whose root carries no
    // layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asks to attach. This keeps the
    // return value of inflate equal to the layout root, which bind needs; attaching follows
    // separately below.
    View root = inflater.inflate(R.layout.pin_activity, parent, false);
    // A true flag with a null parent fails here with a NullPointerException, so callers that
    // attach must supply the container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinActivityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below. id always
    // holds the id most recently tried, so the message names the view that caused the failure.
    missingId: {
      id = R.id.adView_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // The field name matches this id exactly, while most other fields are camel-cased forms of
      // snake_case ids. Renaming either side requires changing this lookup.
      id = R.id.changeDigitsCountButton;
      TextView changeDigitsCountButton = ViewBindings.findChildViewById(rootView, id);
      if (changeDigitsCountButton == null) {
        break missingId;
      }

      id = R.id.delete_old_data;
      TextView deleteOldData = ViewBindings.findChildViewById(rootView, id);
      if (deleteOldData == null) {
        break missingId;
      }

      id = R.id.divide_guide_line;
      Guideline divideGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (divideGuideLine == null) {
        break missingId;
      }

      id = R.id.indicator_dots;
      IndicatorDots indicatorDots = ViewBindings.findChildViewById(rootView, id);
      if (indicatorDots == null) {
        break missingId;
      }

      id = R.id.loading_content;
      ConstraintLayout loadingContent = ViewBindings.findChildViewById(rootView, id);
      if (loadingContent == null) {
        break missingId;
      }

      id = R.id.loading_icon;
      SquareImageView loadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
        break missingId;
      }

      id = R.id.loading_title;
      AppCompatTextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      id = R.id.login_content;
      ConstraintLayout loginContent = ViewBindings.findChildViewById(rootView, id);
      if (loginContent == null) {
        break missingId;
      }

      id = R.id.pin_lock_view;
      PinLockView pinLockView = ViewBindings.findChildViewById(rootView, id);
      if (pinLockView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.txtDisplay;
      TextView txtDisplay = ViewBindings.findChildViewById(rootView, id);
      if (txtDisplay == null) {
        break missingId;
      }

      // All twelve children were found. The root is cast to ConstraintLayout here, so a layout
      // whose root has another type fails with ClassCastException instead of the missing-view
      // error.
      return new PinActivityBinding((ConstraintLayout) rootView, adViewContainer,
          changeDigitsCountButton, deleteOldData, divideGuideLine, indicatorDots, loadingContent,
          loadingIcon, loadingTitle, loginContent, pinLockView, toolBar, txtDisplay);
    }
    // Builds the error from the id left by the lookup that failed, for example the name of the
    // pin_lock_view id if only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
