/*
 * Lets the user edit a profile in a dialog-style screen and save it to the server. The user
 * arrives as JSON in an intent extra and is parsed into mUser, and each field's listener writes
 * edits straight back into that one object. Saving sends mUser to the API under its own id; on
 * success the server's copy goes back to the caller as JSON under the same extra key with
 * RESULT_OK, and the screen closes. A failed save shows an error dialog and leaves the form open.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends BaseDialogActivity {

    protected static final String TAG = "EditProfileActivity";
    /**
     * Used both for the incoming user and for the updated user returned in the result intent, so
     * the caller reads the result with the same key it sent.
     */
    protected static final String EXTRA_USER_JSON = "com.altano.foodheroasia.user_json";

    protected EditText mFirstNameEditText;
    protected EditText mLastNameEditText;
    protected EditText mEmailEditText;
    protected CheckBox mOptinCheckBox;
    protected Spinner mCountrySpinner;
    protected TextView mCountrySpinnerDefaultLabel;
    protected Button mSaveButton;
    protected ImageButton mDismissButton;
    protected List<String> mCountryCodes;
    protected List<String> mCountryNames;
    /**
     * Edited in place by every field listener and sent whole on save, so it is the single object
     * holding the form's state.
     */
    protected User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_profile);

        super.onCreate(savedInstanceState);

        mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER_JSON), User.class);

        mCountryCodes = new ArrayList<>();
        mCountryNames = new ArrayList<>();

        mFirstNameEditText = (EditText) findViewById(R.id.first_name);
        if (mFirstNameEditText != null) {
            mFirstNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mUser.setFirstName(mFirstNameEditText.getText().toString());
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The watcher is attached before the text is set, so this setText fires onTextChanged
            // and writes the same value back into mUser, leaving it unchanged.
            mFirstNameEditText.setText(mUser.getFirstName());
        }

        mLastNameEditText = (EditText) findViewById(R.id.last_name);
        if (mLastNameEditText != null) {
            mLastNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mUser.setLastName(mLastNameEditText.getText().toString());
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mLastNameEditText.setText(mUser.getLastName());
        }

        mCountrySpinnerDefaultLabel = (TextView) findViewById(R.id.country_default_label);
        mCountrySpinner = (Spinner) findViewById(R.id.country);
        if (mCountrySpinner != null) {
            List<String> countries = Arrays.asList(getResources().getStringArray(R.array.countries));
            for (String s : countries) {
                // Same code and name split as the search screen: the pipe is escaped for the
                // regular expression, and an entry without one keeps its whole text as the code
                // and gets an empty name.
                String[] parts = s.split("\\|");
                mCountryCodes.add(parts.length > 0 ? parts[0] : "");
                mCountryNames.add(parts.length > 1 ? parts[1] : "");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    mCountryNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCountrySpinner.setAdapter(adapter);
            // The stored country is selected in a posted task, which runs on the UI thread after
            // this onCreate returns.
            mCountrySpinner.post(new Runnable() {
                @Override
                public void run() {
                    if (mUser.getCountry() != null) {
                        // A code missing from the list gives -1, which fails the range check and
                        // leaves the spinner where it is.
                        int selectedIndex = mCountryCodes.indexOf(mUser.getCountry());
                        if (selectedIndex >= 0 && selectedIndex < mCountryNames.size())
                            mCountrySpinner.setSelection(selectedIndex);
                    }
                }
            });
            mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each reported selection overwrites the user's country with the code at that
                    // position, the first entry included.
                    mUser.setCountry(mCountryCodes.get(position));
                    if (position == 0)
                        mCountrySpinnerDefaultLabel.setVisibility(View.VISIBLE);
                    else
                        mCountrySpinnerDefaultLabel.setVisibility(View.INVISIBLE);

                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        mEmailEditText = (EditText) findViewById(R.id.email);
        if (mEmailEditText != null) {
            mEmailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mUser.setEmail(mEmailEditText.getText().toString());
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mEmailEditText.setText(mUser.getEmail());
        }
        mOptinCheckBox = (CheckBox) findViewById(R.id.optin_checkbox);
        if (mOptinCheckBox != null) {
            // A click listener is used rather than a checked-change one, so setChecked below does
            // not write back; only taps by the user update the opt-in flag.
            mOptinCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // Reads the box after the tap has toggled it, so the flag matches what is
                    // shown.
                    mUser.setOptinMailingList(cb.isChecked());
                }
            });
            mOptinCheckBox.setChecked(mUser.isOptinMailingList());
        }
        mSaveButton = (Button) findViewById(R.id.save_button);
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request carries mUser's id and the whole edited object as it stands at
                    // the moment of the tap.
                    App.getApiService(EditProfileActivity.this).updateUser(mUser.getId(), mUser).enqueue(new Callback<ApiService.Response<User>>() {
                        @Override
                        public void onResponse(Call<ApiService.Response<User>> call, Response<ApiService.Response<User>> response) {
                            if (response.isSuccessful()) {
                                // The returned user, not mUser, is serialized into the result, so
                                // the caller receives whatever the server stored.
                                User user = response.body().getData();
                                Intent i = new Intent();
                                i.putExtra(EXTRA_USER_JSON, new Gson().toJson(user));
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                // On a non-success status the screen stays open with mUser
                                // unchanged, so the user can correct the form and save again.
                                App.showResponseErrorDialog(EditProfileActivity.this, "Edit profile error", response);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiService.Response<User>> call, Throwable t) {
                            // As with a server error, the dialog stays open so the user can retry.
                            App.showFailureDialog(EditProfileActivity.this, "Edit profile error");
                        }
                    });
                }
            });
        }

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing without saving sets no result, so the caller gets the default
                    // canceled result and the edits in mUser are dropped.
                    finish();
                }
            });
        }
    }

    @Override
    public String getScreenName() {
        return "Edit Profile Screen";
    }

    /**
     * Serializes the user with Gson into the extra that onCreate parses back into mUser.
     */
    public static Intent newIntent(Context packageContext, User user) {
        Intent i = new Intent(packageContext, EditProfileActivity.class);
        i.putExtra(EXTRA_USER_JSON, new Gson().toJson(user));
        return i;
    }
}
