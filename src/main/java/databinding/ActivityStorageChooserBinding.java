/*
 * View binding for the storage chooser layout. It pairs a phone-memory block and an SD-card block,
 * each a container, a progress bar and a size text, with the toolbar. bind checks the seven ids in
 * field order and builds the instance only when all are present. Otherwise it throws
 * NullPointerException naming the first id not found, so no instance ever has a null field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.midatec.filelocker.R;

/**
 * Binds R.layout.storage_chooser_activity, the layout the Java chooser also uses, so the fields
 * take its ids: phoneButton from phone_memory_relative_container, phoneProgress from
 * phone_memory_progressbar, phoneText from phone_memory_size, sdCardButton from
 * sd_memory_relative_container, sdCardProgress from sd_memory_progressbar, sdCardText from
 * sd_memory_size and toolbar from my_awesome_toolbar. The root may be any view.
 */
public final class ActivityStorageChooserBinding {
  /**
   * Returned as is by getRoot; its own class does not matter to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout phoneButton;

  @NonNull
  public final ProgressBar phoneProgress;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final RelativeLayout sdCardButton;

  @NonNull
  public final ProgressBar sdCardProgress;

  @NonNull
  public final TextView sdCardText;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStorageChooserBinding(@NonNull View rootView,
      @NonNull RelativeLayout phoneButton, @NonNull ProgressBar phoneProgress,
      @NonNull TextView phoneText, @NonNull RelativeLayout sdCardButton,
      @NonNull ProgressBar sdCardProgress, @NonNull TextView sdCardText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.phoneButton = phoneButton;
    this.phoneProgress = phoneProgress;
    this.phoneText = phoneText;
    this.sdCardButton = sdCardButton;
    this.sdCardProgress = sdCardProgress;
    this.sdCardText = sdCardText;
    this.toolbar = toolbar;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are generated for the root, and it stays detached for the
    // caller to place, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.storage_chooser_activity, parent, false);
    if (attachToParent) {
      // A null parent here throws NullPointerException; the overload above always passes false, so
      // it never reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageChooserBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error names the first absent view.
    int id;
    missingId: {
      id = R.id.phone_memory_relative_container;
      // The generic lookup is cast to RelativeLayout, so the layout must declare that class or a
      // subclass for this id, or ClassCastException is thrown instead of the missing-view error.
      RelativeLayout phoneButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneButton == null) {
        // Jumps past the return to the throw at the end, with id naming this view.
        break missingId;
      }

      id = R.id.phone_memory_progressbar;
      ProgressBar phoneProgress = ViewBindings.findChildViewById(rootView, id);
      if (phoneProgress == null) {
        break missingId;
      }

      id = R.id.phone_memory_size;
      TextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.sd_memory_relative_container;
      RelativeLayout sdCardButton = ViewBindings.findChildViewById(rootView, id);
      if (sdCardButton == null) {
        break missingId;
      }

      id = R.id.sd_memory_progressbar;
      ProgressBar sdCardProgress = ViewBindings.findChildViewById(rootView, id);
      if (sdCardProgress == null) {
        break missingId;
      }

      id = R.id.sd_memory_size;
      TextView sdCardText = ViewBindings.findChildViewById(rootView, id);
      if (sdCardText == null) {
        break missingId;
      }

      id = R.id.my_awesome_toolbar;
      // Cast to the androidx appcompat Toolbar.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Built only after every lookup succeeded; the arguments follow the private constructor's
      // order.
      return new ActivityStorageChooserBinding(rootView, phoneButton, phoneProgress, phoneText,
          sdCardButton, sdCardProgress, sdCardText, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with sd_memory_size absent, the four views before it are found, the block is
    // left there, and the message names sd_memory_size; my_awesome_toolbar is then never looked
    // up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
