/*
 * Binds the recovery_email_activity layout's edit field, two text views and toolbar into final
 * fields. inflate creates the tree and bind checks the four ids in order before building the
 * instance, throwing a NullPointerException that names the first missing id. The root is cast to
 * ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.midatec.filelocker.R;

public final class RecoveryEmailActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText emailEdittext;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolBar;

  /**
   * Reachable only from bind, after all four views were found.
   */
  private RecoveryEmailActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText emailEdittext, @NonNull TextView messageText, @NonNull TextView titleText,
      @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.emailEdittext = emailEdittext;
    this.messageText = messageText;
    this.titleText = titleText;
    this.toolBar = toolBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecoveryEmailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecoveryEmailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the inflated root, not the parent, is what bind receives. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.recovery_email_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecoveryEmailActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.email_edittext;
      EditText emailEdittext = ViewBindings.findChildViewById(rootView, id);
      if (emailEdittext == null) {
        break missingId;
      }

      // Field names differ from the resource ids: messageText reads msgTxt and titleText reads
      // titleTxt1. Renaming an id in the layout means changing these constants too.
      id = R.id.msgTxt;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.titleTxt1;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, and a different root type throws
      // ClassCastException.
      return new RecoveryEmailActivityBinding((ConstraintLayout) rootView, emailEdittext,
          messageText, titleText, toolBar);
    }
    // id still holds the id of the failed lookup, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
