/*
 * Wraps the inflated create-folder dialog layout so callers reach its root ConstraintLayout and
 * its single EditText without repeated lookups. Both inflate overloads end in bind, which finds
 * the text field by id and then either builds the binding or throws an exception naming the
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;

public final class CreateFolderDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editText;

  private CreateFolderDialogBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final EditText editText) {
    this.rootView = rootView;
    this.editText = editText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateFolderDialogBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateFolderDialogBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root the parent's layout
    // params while leaving the attaching to the next step. Parent must be non-null when
    // attachToParent is true, or addView throws a NullPointerException.
    final View root = inflater.inflate(R.layout.create_folder_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateFolderDialogBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.edit_text;
      final EditText editText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      return new CreateFolderDialogBinding((ConstraintLayout) rootView, editText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
