/*
 * Shows SettingsFragment under a toolbar and closes on leaving. A normal back clears finishOnPause
 * before finish, so the following pause sets no result. Any other pause finishes with result 1234.
 * A 1234 result from a screen started here is passed up the same way, closing this screen too.
 */
package kk.settings_new;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.midatec.filelocker.R;

public class SettingsActivity extends common.ui.BaseActivity
{
    private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings_activity);

        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        setTitle(R.string.settings);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace puts the fragment into content_frame.
		ft.replace(R.id.content_frame, new SettingsFragment());
		ft.commit();

	}

    /**
     * Clearing finishOnPause before finish keeps onPause from reporting result 1234 on a normal
     * back.
     */
    @Override
    public void onBackPressed() {
        finishOnPause = false;
        finish();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
        }
		// The home button has already finished the screen through onBackPressed. The result of
		// super is returned unchanged.
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start so that the next pause closes the screen unless onBackPressed clears
        // the flag first.
        finishOnPause = true;
    }

    /**
     * Leaving while active closes settings with result 1234. finishOnPause is set back to true
     * afterward.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (finishOnPause) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnPause = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any requestCode returning 1234 causes this screen to finish with 1234 as well, so the
        // close passes back to whoever started it.
        if (resultCode==1234){
            setResult(1234, new Intent());
            finish();
        }
    }
}
