/*
 * A title-less, non-cancellable Dialog around a bound layout. The text setters go through
 * runOnMain, which runs the change at once on the main thread and otherwise posts it to a
 * main-looper Handler. dismissWithCallback routes completion through the dismiss listener, so the
 * caller's code runs after the window is gone. It also falls back when the dialog is not showing
 * or dismissing throws.
 */
package kk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import app.binding.LoadingDialogBinding;

/**
 * A dialog with a spinner, a title and a status line, shown while a task works. It cannot be
 * cancelled; the task dismisses it when done. The texts may be set from any thread.
 */
public class LoadingDialog extends Dialog {

    private final LoadingDialogBinding binding;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnFinishListener {
        void onFinished();
    }

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform rejects a window feature requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = LoadingDialogBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        setCancelable(false);
        // Tasks cannot be stopped half way, so no cancel button is offered.
        binding.cancelProcessImage.setVisibility(View.GONE);
    }

    public void showLoading() {
        show();
    }

    public void setTitleText(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                binding.titleText.setText(text);
            }
        });
    }

    public void setStatusText(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                binding.messageText.setText(text);
            }
        });
    }

    /**
     * Dismisses the dialog and calls the listener once it is gone (at once when it is not
     * showing).
     */
    public void dismissWithCallback(final OnFinishListener listener) {
        if (!isShowing()) {
            listener.onFinished();
            return;
        }
        // Replaces any dismiss listener set earlier, so only this one runs.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onFinished();
            }
        });
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // The window is already gone with its activity.
            setOnDismissListener(null);
            listener.onFinished();
        }
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // From another thread the change is posted, so it lands after anything already queued
            // on the main thread.
            mainHandler.post(action);
        }
    }
}
