/*
 * View binding for the intruder screen layout. bind looks up each required child by id in a fixed
 * order. It either builds an instance holding all of them or throws, naming the first one missing.
 * Both inflate overloads end in bind. The constructor is private and reached only from bind, so
 * every public field of an instance is non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.midatec.filelocker.R;

/**
 * Binds R.layout.activity_intruder. Ids that differ from the field names: adViewContainer from
 * adView_container, emptyView from empty_view, fullImage1 from full_image1, newSelfiesLayout from
 * new_selfies_layout, newSelfiesText from new_selfies_text and toolbar from tool_bar. The root may
 * be any view.
 */
public final class ActivityIntruderBinding {
  /**
   * Kept only to be handed back unchanged from getRoot.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ImageView fullImage1;

  @NonNull
  public final LinearLayout newSelfiesLayout;

  @NonNull
  public final TextView newSelfiesText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityIntruderBinding(@NonNull View rootView, @NonNull FrameLayout adViewContainer,
      @NonNull TextView emptyView, @NonNull ImageView fullImage1,
      @NonNull LinearLayout newSelfiesLayout, @NonNull TextView newSelfiesText,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.emptyView = emptyView;
    this.fullImage1 = fullImage1;
    this.newSelfiesLayout = newSelfiesLayout;
    this.newSelfiesText = newSelfiesText;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntruderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params generated from a parent, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntruderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_intruder, parent, false);
    if (attachToParent) {
      // Added only after inflation, so the layout params generated against parent stay on the
      // root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntruderBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error names the first absent view.
    int id;
    missingId: {
      id = R.id.adView_container;
      // findChildViewById is generic, so the assignment casts: a view with this id but another
      // class throws ClassCastException rather than the NullPointerException below.
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        // Leaves the labelled block, skipping the remaining lookups and the return, and reaches
        // the throw with id still holding this view's id.
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.full_image1;
      ImageView fullImage1 = ViewBindings.findChildViewById(rootView, id);
      if (fullImage1 == null) {
        break missingId;
      }

      id = R.id.new_selfies_layout;
      LinearLayout newSelfiesLayout = ViewBindings.findChildViewById(rootView, id);
      if (newSelfiesLayout == null) {
        break missingId;
      }

      id = R.id.new_selfies_text;
      TextView newSelfiesText = ViewBindings.findChildViewById(rootView, id);
      if (newSelfiesText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      // The layout must use the androidx appcompat Toolbar class for this id, not the platform
      // one, or the cast fails.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view.
      return new ActivityIntruderBinding(rootView, adViewContainer, emptyView, fullImage1,
          newSelfiesLayout, newSelfiesText, recyclerView, toolbar);
    }
    // For example, if new_selfies_text is absent, id holds R.id.new_selfies_text and the message
    // ends with its full resource name, including package and type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
