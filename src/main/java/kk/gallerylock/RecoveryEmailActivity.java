/*
 * Collects the email address stored as "recovery_mail" in shared preferences and offers the
 * device's account addresses in a list; tapping one fills the text field. When opened with the
 * "coming_from" extra it works as a settings page: it prefills the saved address, sets up the
 * action bar and allows Back. Without that extra, Back is ignored and a valid address leads on to
 * StartUpActivity. Below Android O the GET_ACCOUNTS permission is requested first, and the list is
 * filled either straight from onCreate or from onRequestPermissionsResult once the permission is
 * granted.
 */
package kk.gallerylock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.midatec.filelocker.R;

import common.ui.BaseActivity;
import common.data.SharedState;

import java.util.ArrayList;

public class RecoveryEmailActivity extends BaseActivity {

    private EditText emailEditText;
    private ListView emailListView;
    private TextView messageText;
    private TextView titleText1;
    private TextView titleText2;
    private boolean fromSettings;

    /**
     * Returns true only when a permission request was actually started, which tells onCreate to
     * defer loading the list. Below API 23 there is no runtime request, so it returns false.
     */
    private boolean requestAccountsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                //request for the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 2909);

                // 2909 is the request code that onRequestPermissionsResult checks for.
                return true;
            }
        return false;
    }

    private void loadAccountEmails() {
        // The same list object is captured by the click listener, so position indexes the entry
        // the adapter shows.
        final ArrayList<String> accounts = SharedState.getAccountEmails(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accounts);
        emailListView.setAdapter(adapter);

        emailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                emailEditText.setText(accounts.get(position));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without "coming_from" Back does nothing, so the only way forward is saving a valid
        // address through the done action.
        if (fromSettings) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email_activity);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.recovery_email));
        emailEditText = findViewById(R.id.email_edittext);
        emailListView = findViewById(R.id.mailids_listview);
        messageText = findViewById(R.id.msgTxt);
        titleText1 = findViewById(R.id.titleTxt1);
        titleText2 = findViewById(R.id.titleTxt2);

        if (getIntent().hasExtra("coming_from")) {
            fromSettings = true;
            setupActionBar(getSupportActionBar());
            emailEditText.setText(prefs.getString("recovery_mail", ""));
        } else {
            fromSettings = false;
        }

        // On Android O and later no permission is requested here and the list is loaded directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean permissionRequested = requestAccountsPermission();
            if (permissionRequested)
                return; //return because if permission is requested then execution continues
            //  in onRequestPermissionsResult.
        }

        loadAccountEmails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.recovery_email_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_done:
                // Empty input and badly formed input get different messages, and only text
                // matching Patterns.EMAIL_ADDRESS is saved.
                if (TextUtils.isEmpty(emailEditText.getText())) {
                    Toast.makeText(this, getString(R.string.email_is_empty), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText())
                            .matches()) {
                        // commit writes synchronously, so the address is stored before
                        // StartUpActivity starts or the screen closes.
                        prefs.edit()
                                .putString("recovery_mail",
                                        emailEditText.getText().toString())
                                .commit();
                        if (fromSettings) {
                            // From settings, leaving goes through onBackPressed, which allows it
                            // because fromSettings is true.
                            onBackPressed();
                        } else {
                            startActivity(new Intent(this, StartUpActivity.class));
                            finish();
                        }
                    } else
                        Toast.makeText(this, getString(R.string.invalid_email),
                                Toast.LENGTH_LONG).show();
                }
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2909:
                // grantResults can be empty when the request is interrupted. In that case, as on
                // denial, the list stays empty and the address has to be typed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.i("Granted");
                    loadAccountEmails();
                } else {
                    Logger.i("Denied");
                }
                break;
            default:
        }
    }
}
