/*
 * Wraps the pattern_activity layout so callers reach its views through typed fields instead of
 * repeated lookups. Both inflate overloads build the view tree and pass it to bind. bind resolves
 * seven child ids in a fixed order and calls the private constructor only when every one was
 * found, so a returned instance never has an unset field. A layout lacking any of those ids fails
 * at once with a NullPointerException that names the first missing id. The layout root must be a
 * ConstraintLayout, because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.andrognito.patternlockview.PatternLockView;
import com.midatec.filelocker.R;

public final class PatternActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final Guideline divideGuideLine;

  @NonNull
  public final ConstraintLayout loadingContent;

  @NonNull
  public final ConstraintLayout loginContent;

  @NonNull
  public final PatternLockView patternLockView;

  @NonNull
  public final TextView textviewInfo;

  @NonNull
  public final Toolbar toolBar;

  private PatternActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull Guideline divideGuideLine,
      @NonNull ConstraintLayout loadingContent, @NonNull ConstraintLayout loginContent,
      @NonNull PatternLockView patternLockView, @NonNull TextView textviewInfo,
      @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.divideGuideLine = divideGuideLine;
    this.loadingContent = loadingContent;
    this.loginContent = loginContent;
    this.patternLockView = patternLockView;
    this.textviewInfo = textviewInfo;
    this.toolBar = toolBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatternActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflated root gets no layout parameters from a container and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatternActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it can still generate layout parameters for
    // the root. Attaching is then done by hand, so bind always receives the layout's own root and
    // never the parent, which LayoutInflater would return when attaching.
    View root = inflater.inflate(R.layout.pattern_activity, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatternActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching. On a break, id still holds the id that was
    // not found, and this order decides which name the error reports when several ids are absent.
    missingId: {
      id = R.id.adView_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.divide_guide_line;
      Guideline divideGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (divideGuideLine == null) {
        break missingId;
      }

      id = R.id.loading_content;
      ConstraintLayout loadingContent = ViewBindings.findChildViewById(rootView, id);
      if (loadingContent == null) {
        break missingId;
      }

      id = R.id.login_content;
      ConstraintLayout loginContent = ViewBindings.findChildViewById(rootView, id);
      if (loginContent == null) {
        break missingId;
      }

      id = R.id.patter_lock_view;
      PatternLockView patternLockView = ViewBindings.findChildViewById(rootView, id);
      if (patternLockView == null) {
        break missingId;
      }

      id = R.id.textview_info;
      TextView textviewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textviewInfo == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded. The cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new PatternActivityBinding((ConstraintLayout) rootView, adViewContainer,
          divideGuideLine, loadingContent, loginContent, patternLockView, textviewInfo, toolBar);
    }
    // getResourceName turns the numeric id into its full resource name, such as package:id/name,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
