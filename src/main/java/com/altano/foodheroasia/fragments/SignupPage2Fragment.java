/*
 * Collects username, password, mailing-list opt-in and terms agreement for sign-up, prefilled from
 * SignupActivity's signup user. The terms link opens SignupTermsConditionsActivity on top of this
 * page. Back calls gotoPage(1) without writing this page's fields into the user. Next runs
 * validate and shows all errors in one dialog; otherwise it writes the trimmed values into the
 * user and calls gotoPage(3).
 */
package com.altano.foodheroasia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.SignupActivity;
import com.altano.foodheroasia.activities.SignupTermsConditionsActivity;
import com.altano.foodheroasia.models.User;

import java.util.ArrayList;

/**
 * Second signup page: username, password, mailing-list opt-in and agreement to the terms (with a
 * link to read them). Next writes them into the user and opens page 3; Back returns to page 1.
 */
public class SignupPage2Fragment extends Fragment {

    private static final String TAG = "SignupPage2Fragment";

    protected EditText mUsernameEditText;
    protected EditText mPasswordEditText;
    protected CheckBox mOptinCheckBox;
    protected CheckBox mAgreeTncCheckBox;
    protected TextView mTncLinkTextView;
    protected Button mPrevButton;
    protected Button mNextButton;

    public SignupPage2Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_page2, container, false);
        User user = ((SignupActivity) getActivity()).getSignupUser();

        mUsernameEditText = (EditText) view.findViewById(R.id.username);
        mUsernameEditText.setText(user.getUsername());
        mPasswordEditText = (EditText) view.findViewById(R.id.password);
        // The password is restored into its field like the other values, so whatever the user
        // holds reappears when this page's view is built.
        mPasswordEditText.setText(user.getPassword());
        mOptinCheckBox = (CheckBox) view.findViewById(R.id.optin_checkbox);
        mOptinCheckBox.setChecked(user.isOptinMailingList());
        mAgreeTncCheckBox = (CheckBox) view.findViewById(R.id.agree_tnc_checkbox);
        // The checkbox is restored from the user's agreeTnc flag.
        mAgreeTncCheckBox.setChecked(user.isAgreeTnc());

        mTncLinkTextView = (TextView) view.findViewById(R.id.tnc_link);
        mTncLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SignupTermsConditionsActivity.newIntent(getActivity()));
            }
        });

        mPrevButton = (Button) view.findViewById(R.id.prev_button);
        // Back saves nothing, so edits made on this page are not stored in the user before page 1
        // opens.
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignupActivity) getActivity()).gotoPage(1);
            }
        });

        mNextButton = (Button) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> errors = validate();
                if (!errors.isEmpty()) {
                    App.showErrorDialog(getActivity(), "Sign up error", errors);
                    return;
                }

                // The password is trimmed as LoginEmailActivity trims it at login.
                User user = ((SignupActivity) getActivity()).getSignupUser();
                user.setUsername(mUsernameEditText.getText().toString().trim());
                user.setPassword(mPasswordEditText.getText().toString().trim());
                // The opt-in is optional and stored exactly as checked.
                user.setOptinMailingList(mOptinCheckBox.isChecked());
                // Setting true here matches the checkbox, because validate refuses Next while it
                // is unchecked.
                user.setAgreeTnc(true);

                ((SignupActivity) getActivity()).gotoPage(3);
            }
        });

        return view;
    }

    /**
     * Whitespace-only input counts as missing; the terms must be agreed to.
     */
    public ArrayList<String> validate() {
        ArrayList<String> errors = new ArrayList<>();

        // Each failed check adds its own line. For example, a blank username together with
        // unchecked terms shows two messages in one dialog.
        if (mUsernameEditText.getText().toString().trim().isEmpty()) errors.add("Username is missing.");
        if (mPasswordEditText.getText().toString().trim().isEmpty()) errors.add("Password is missing.");
        if (!mAgreeTncCheckBox.isChecked()) errors.add("Please agree to the Terms & Conditions.");

        return errors;
    }
}
