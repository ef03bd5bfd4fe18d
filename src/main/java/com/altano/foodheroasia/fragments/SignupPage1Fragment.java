/*
 * Collects first name, last name, email and an optional country for sign-up. onCreateView prefills
 * the fields from SignupActivity's signup user and builds the country spinner from the countries
 * string array, keeping a parallel list of codes matched by position. Next runs validate and shows
 * every error in one dialog. If there are none, it writes the trimmed values and the country code
 * into the user and calls gotoPage(2).
 */
package com.altano.foodheroasia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.SignupActivity;
import com.altano.foodheroasia.models.User;

import java.util.ArrayList;

/**
 * First signup page: first and last name, email and country, prefilled from the user (a social
 * sign-up arrives with names and email). Next writes them into the user and opens page 2.
 */
public class SignupPage1Fragment extends Fragment {

    private static final String TAG = "SignupPage1Fragment";

    protected EditText mFirstNameEditText;
    protected EditText mLastNameEditText;
    protected EditText mEmailEditText;
    protected Spinner mCountrySpinner;
    protected Button mNextButton;
    /**
     * Country codes aligned by index with the spinner's names, so a selected position maps
     * straight to its code.
     */
    protected ArrayList<String> mCountryCodes;

    public SignupPage1Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_page1, container, false);
        // The signup user belongs to SignupActivity, and page 2 reads and writes it through the
        // same getSignupUser call; this page only reads it here and writes it on Next.
        User user = ((SignupActivity) getActivity()).getSignupUser();

        mFirstNameEditText = (EditText) view.findViewById(R.id.first_name);
        mFirstNameEditText.setText(user.getFirstName());
        mLastNameEditText = (EditText) view.findViewById(R.id.last_name);
        mLastNameEditText.setText(user.getLastName());
        mEmailEditText = (EditText) view.findViewById(R.id.email);
        mEmailEditText.setText(user.getEmail());

        // Entries are "CODE|Name"; entry 0 is the "no country chosen" entry.
        mCountryCodes = new ArrayList<>();
        ArrayList<String> countryNames = new ArrayList<>();
        for (String s : getResources().getStringArray(R.array.countries)) {
            // split takes a regular expression, so the pipe is escaped. For example,
            // "SG|Singapore" gives code SG and name Singapore, while an entry with no pipe gives
            // its whole text as the code and an empty name.
            String[] parts = s.split("\\|");
            mCountryCodes.add(parts.length > 0 ? parts[0] : "");
            countryNames.add(parts.length > 1 ? parts[1] : "");
        }
        // The spinner's context carries the page's light theme, so its rows get dark text.
        mCountrySpinner = (Spinner) view.findViewById(R.id.country);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mCountrySpinner.getContext(), android.R.layout.simple_spinner_item, countryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(adapter);
        // Position 0 is the no-country entry, so only a code found at index 1 or later is
        // selected; a null or unknown country leaves the spinner's selection as it is.
        if (user.getCountry() != null && mCountryCodes.indexOf(user.getCountry()) > 0) {
            mCountrySpinner.setSelection(mCountryCodes.indexOf(user.getCountry()));
        }

        mNextButton = (Button) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> errors = validate();
                if (!errors.isEmpty()) {
                    App.showErrorDialog(getActivity(), "Sign up error", errors);
                    return;
                }

                // The user is written only after validation passes, so a refused Next leaves it
                // unchanged.
                User user = ((SignupActivity) getActivity()).getSignupUser();
                user.setFirstName(mFirstNameEditText.getText().toString().trim());
                user.setLastName(mLastNameEditText.getText().toString().trim());
                user.setEmail(mEmailEditText.getText().toString().trim());
                int position = mCountrySpinner.getSelectedItemPosition();
                // Choosing position 0 stores null, so clearing the spinner also clears a country
                // that was prefilled.
                user.setCountry(position > 0 ? mCountryCodes.get(position) : null);

                ((SignupActivity) getActivity()).gotoPage(2);
            }
        });

        return view;
    }

    /**
     * Whitespace-only input counts as missing; the country is optional.
     */
    public ArrayList<String> validate() {
        ArrayList<String> errors = new ArrayList<>();

        // All three checks always run, so the dialog lists every missing field at once. For
        // example, a blank first and last name give two messages. The email's format is not
        // checked here.
        if (mFirstNameEditText.getText().toString().trim().isEmpty()) errors.add("First name is missing.");
        if (mLastNameEditText.getText().toString().trim().isEmpty()) errors.add("Last name is missing.");
        if (mEmailEditText.getText().toString().trim().isEmpty()) errors.add("Email is missing.");

        return errors;
    }
}
