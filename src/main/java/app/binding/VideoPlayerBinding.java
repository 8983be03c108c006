/*
 * Binds the video player activity layout: a SizeVideoPlayerView and two Buttons for brightness and
 * volume inside a root ConstraintLayout. inflate builds the tree detached, attaches it only on
 * request, and passes it to bind. bind looks up the three views in order and throws at the first
 * absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.midatec.filelocker.R;
import com.midatec.videoplayer.SizeVideoPlayerView;

public final class VideoPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button brightnessIcon;

  @NonNull
  public final SizeVideoPlayerView videoPlayer;

  @NonNull
  public final Button volumeIcon;

  private VideoPlayerBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button brigthnessIcon, @NonNull final SizeVideoPlayerView videoPlayer,
      @NonNull final Button volumeIcon) {
    this.rootView = rootView;
    // The id R.id.brigthnessIcon and the parameter named after it feed the public field
    // brightnessIcon.
    this.brightnessIcon = brigthnessIcon;
    this.videoPlayer = videoPlayer;
    this.volumeIcon = volumeIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With attachToParent true the parent must be non-null. Adding the view after inflation keeps
    // bind working on the layout root rather than on the parent.
    final View root = inflater.inflate(R.layout.video_player_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If video_player is absent, id still equals R.id.video_player at the break, and volumeIcon is
    // never looked up.
    missingId: {
      id = R.id.brigthnessIcon;
      final Button brigthnessIcon = ViewBindings.findChildViewById(rootView, id);
      if (brigthnessIcon == null) {
        break missingId;
      }

      id = R.id.video_player;
      final SizeVideoPlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      id = R.id.volumeIcon;
      final Button volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      return new VideoPlayerBinding((ConstraintLayout) rootView, brigthnessIcon, videoPlayer, volumeIcon
      );
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
