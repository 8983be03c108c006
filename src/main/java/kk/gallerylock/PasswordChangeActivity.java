/*
 * Changes the PIN on one pad in three entries: the current PIN, the new PIN, then the new PIN
 * again. onCreate loads the stored PIN into storedPassword through hasStoredPassword and sets step
 * to 1. Each completed four-digit entry reaches handlePinInput after 500 ms. A correct old PIN
 * advances step to 2, and once the two new entries agree the single logininfo row is replaced and
 * the screen finishes. Leaving the screen for any reason other than Back finishes it with result
 * code 1234 through the finishOnPause flag.
 */
package kk.gallerylock;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.data.LockerDatabase;

import java.text.DateFormat;
import java.util.Date;

public class PasswordChangeActivity extends BaseActivity {
    private LockerDatabase dbHelper;
    private TextView displayText;
    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;
    /**
     * First column of the first logininfo row; it stays null if the table is empty or the query
     * throws.
     */
    private String storedPassword;
    private String newPassword;
    /**
     * 1 while waiting for the old PIN and 2 once it has matched; nothing sets it back to 1.
     */
    private int step;

    private Handler handler = new Handler();
    private PinLockListener pinLockListener = new PinLockListener() {
        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }

        @Override
        public void onComplete(String pin) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handlePinInput(pin);
                }
            }, 500);
        }

        @Override
        public void onEmpty() {

        }
    };

    /**
     * Returns whether logininfo has any row and, as a side effect, stores its first column in
     * storedPassword; any exception is logged and the value found so far is returned.
     */
    private boolean hasStoredPassword() {
        SQLiteDatabase sqLiteDatabase = dbHelper.openHelper
                .getReadableDatabase();
        boolean passwordStored = false;
        try {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from logininfo",
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                storedPassword = cursor.getString(0);
                passwordStored = true;
            }
            cursor.close();
            sqLiteDatabase.close();
            return passwordStored;
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
        return passwordStored;
    }

    private void handlePinInput(String pin) {
        // In step 1 only the old PIN moves on; a wrong one falls through to the final else, which
        // repeats the prompt and clears the pad. In step 2 the first entry is kept in newPassword
        // and the second is compared with it. For example, 5678 then 5678 saves, while 5678 then
        // 5679 starts the new PIN over.
        if (storedPassword.equals(pin) && step == 1) {
            step += 1;
            displayText.setText(getString(R.string.create_password_4_8));
            pinLockView.resetPinLockView();
            return;
        }

        if (step == 2) {
            if (TextUtils.isEmpty(newPassword)) {
                newPassword = pin;
                displayText.setText(getString(R.string.re_enter_password));
                pinLockView.resetPinLockView();
            } else {
                if (newPassword.equals(pin)) {
                    DateFormat dateFormat = DateFormat
                            .getDateTimeInstance();
                    Date date = new Date();
                    String strDate = dateFormat.format(date);
                    // Same replace-then-insert as the PIN creation screen, leaving one row with
                    // the new PIN and the time it was set.
                    dbHelper.deleteAll("logininfo");
                    ContentValues cv = new ContentValues();
                    cv.put("password", pin);
                    cv.put("datetxt", strDate);
                    dbHelper.insert(cv, "logininfo");
                    Toast.makeText(PasswordChangeActivity.this,
                            getString(R.string.password_saved),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.incorrect),
                            Toast.LENGTH_LONG).show();
                    newPassword = "";
                    displayText
                            .setText(getString(R.string.create_password_4_8));
                    pinLockView.resetPinLockView();
                }
            }
        } else {
            displayText.setText(getString(R.string.enter_old_password));
            pinLockView.resetPinLockView();
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag first stops the onPause that follows from setting result 1234, so Back
        // ends the screen without that result.
        finishOnPause = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change_activity);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        displayText = findViewById(R.id.txtDisplay);
        dbHelper = new LockerDatabase(this);
        pinLockView = findViewById(R.id.pin_lock_view);
        indicatorDots = findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinLockListener);
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(PasswordChangeActivity.this, R.color.white));
        indicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
        hasStoredPassword();
        displayText.setText(getString(R.string.enter_old_password));
        step = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause not preceded by Back, such as pressing Home or another activity opening,
        // finishes the screen with result 1234, and then the flag is set again.
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start because onBackPressed clears it.
        finishOnPause = true;
    }
}
