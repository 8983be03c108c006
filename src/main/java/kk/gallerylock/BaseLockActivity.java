/*
 * Shared behaviour of the lock screens, built on BaseActivity's prefs and database. onCreate reads
 * the PIN from the logininfo table and may hand LoginActivity over to LoginPatternActivity.
 * onResume then clears and shows the input through hooks that subclasses override, and offers the
 * fingerprint dialog on the first resume only. captureIntruder, forgotPassword, startSetupIfNeeded
 * and onUnlocked are for subclasses to call, and the fields hold the entry state they share.
 */
package kk.gallerylock;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import common.data.SharedState;
import common.ui.BaseActivity;
import common.util.FileDeleter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the lock screens (PIN and pattern). It reads the saved PIN, counts wrong tries, takes
 * the intruder photo, sends a forgotten PIN to the recovery email and opens the app once the
 * screen is unlocked.
 */
public class BaseLockActivity extends BaseActivity {

    /** The saved PIN, "" when none is saved yet. */
    protected String savedPassword = "";
    /** The first entry of a PIN being created, "" until it is entered. */
    protected String pendingPassword = "";
    /**
     * Starts at 0 for each instance, so a recreated screen counts from zero.
     */
    protected int failedAttempts;
    /** Set once the intruder photo of this screen has been taken. */
    protected boolean intruderCaptured;
    private boolean biometricOffered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per onCreate; later changes to the table are not seen until savedPassword is
        // assigned again.
        savedPassword = readSavedPassword();

        // The launcher hands over to the pattern screen when the pattern lock is on, unless the
        // pattern screen itself asked for the PIN screen.
        if (this instanceof LoginActivity && !getIntent().hasExtra("fromPatternLock")
                && prefs.getBoolean("pattern_lock", false)
                && !TextUtils.isEmpty(FileDeleter.loadPattern(this))) {
            startActivity(new Intent(this, LoginPatternActivity.class));
            // finish does not end onCreate: a subclass's onCreate still runs its own code after
            // super returns.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before showing means the input is always empty when the screen comes back, for
        // example from the mail app.
        resetLockUi();
        showLoginUI();
        // The flag is set before the call, so a dialog that pauses and resumes the activity does
        // not lead to a second offer.
        if (!biometricOffered) {
            biometricOffered = true;
            showBiometricDialog();
        }
    }

    /** The password of the first logininfo row, or "". */
    private String readSavedPassword() {
        String password = "";
        // Limit "1" with no ordering: when there are several rows, whichever row SQLite returns
        // first is used.
        Cursor cursor = database.openHelper.getReadableDatabase()
                .query("logininfo", new String[]{"password"}, null, null, null, null, null, "1");
        // A row whose password is null is treated like no row, giving "".
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            password = cursor.getString(0);
        }
        cursor.close();
        return password;
    }

    public boolean hasSavedPassword() {
        return !TextUtils.isEmpty(savedPassword);
    }

    /**
     * On first run (no recovery email saved) opens the recovery email screen in place of this one.
     *
     * @return true when it did, and the caller does nothing more
     */
    public boolean startSetupIfNeeded() {
        if (!TextUtils.isEmpty(prefs.getString("recovery_mail", ""))) {
            return false;
        }
        startActivity(new Intent(this, RecoveryEmailActivity.class));
        finish();
        return true;
    }

    /** Opens the home screen in place of the lock screen. */
    public void onUnlocked() {
        startActivity(new Intent(this, StartUpActivity.class));
        // finish removes the lock screen from the back stack, so Back from the home screen does
        // not return to it.
        finish();
    }

    /**
     * Takes one picture with the front camera and saves it as lockedDir/intruder/<time>.jpg.
     *
     * @return true when the picture was taken; false without a front camera or the CAMERA grant
     */
    public boolean captureIntruder() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The first camera that reports front facing wins; -1 means none was found.
        int frontId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
                break;
            }
        }
        if (frontId < 0) {
            return false;
        }

        final Camera camera;
        try {
            camera = Camera.open(frontId);
        } catch (RuntimeException e) {
            // In use by another app, or refused.
            return false;
        }
        if (camera == null) {
            return false;
        }

        File folder = new File(SharedState.lockedDir + "/intruder");
        folder.mkdirs();
        final File photo = new File(folder, System.currentTimeMillis() + ".jpg");
        // The camera takes pictures only while a preview runs; an unseen texture serves.
        final SurfaceTexture previewTexture = new SurfaceTexture(0);
        try {
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
            // Asynchronous: true is returned once the capture is requested, before the JPEG is
            // written; the file appears only when this callback runs.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    try (FileOutputStream out = new FileOutputStream(photo)) {
                        out.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Released after the write attempt, even when writing failed; on success this
                    // callback is the only place the camera and texture are freed.
                    camera.release();
                    previewTexture.release();
                }
            });
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            camera.release();
            previewTexture.release();
            return false;
        }
    }

    /** Sends the saved PIN to the recovery email through a mail app. */
    public void forgotPassword() {
        String mail = prefs.getString("recovery_mail", "");
        if (TextUtils.isEmpty(mail)) {
            Toast.makeText(this, "No recovery email is saved", Toast.LENGTH_LONG).show();
            return;
        }
        // Uri.encode keeps characters such as '+' in the address from breaking the mailto link;
        // ACTION_SENDTO with mailto matches only email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(mail)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Your PIN");
        // Read again from the table rather than taken from savedPassword, so a PIN changed since
        // onCreate is the one sent.
        intent.putExtra(Intent.EXTRA_TEXT, "Your PIN is " + readSavedPassword());
        // The lock screen stays while the mail app is in front.
        finishOnPause = false;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Restored because no other app came to the front.
            finishOnPause = true;
            Toast.makeText(this, "No email app found", Toast.LENGTH_LONG).show();
        }
    }

    /** Hook: shows the lock input once the screen is ready (after each resume). */
    public void showLoginUI() {
    }

    /** Hook: offers a fingerprint unlock (once per screen). */
    public void showBiometricDialog() {
    }

    /** Hook: clears a half-entered PIN or pattern (on each resume). */
    public void resetLockUi() {
    }

    /** Keeps the screen out of screenshots and the recent-apps preview while secure. */
    public void setScreenSecure(boolean secure) {
        if (secure) {
            // FLAG_SECURE is passed as both value and mask, which sets only that bit and leaves
            // the other window flags as they are.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
