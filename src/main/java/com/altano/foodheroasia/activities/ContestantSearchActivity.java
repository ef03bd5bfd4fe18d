/*
 * Collects search criteria in a dialog-style screen: free-text keywords, a country picked from a
 * spinner, and a sort order from a radio group. The country list comes from a string array whose
 * entries each hold a code and a display name, and the two halves go into parallel lists indexed
 * by spinner position. Tapping search reads the three values, opens the results screen with them,
 * and closes this dialog. The dismiss button just closes it.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.altano.foodheroasia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContestantSearchActivity extends BaseDialogActivity {

    private static final String TAG = "ContestantSearchActivity";

    protected EditText mKeywordsEditText;
    protected Spinner mCountrySpinner;
    protected RadioGroup mSortByRadioGroup;
    protected TextView mCountrySpinnerDefaultLabel;
    protected Button mSearchButton;
    /**
     * Parallel to mCountryNames: the code at index i belongs to the name the spinner shows at
     * position i.
     */
    protected List<String> mCountryCodes;
    protected List<String> mCountryNames;
    /**
     * Stays null until the spinner reports a selection, and whatever it holds is passed as the
     * country on search.
     */
    protected String mSelectedCountryCode;
    protected ImageButton mDissmissButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contestant_search);

        super.onCreate(savedInstanceState);

        mCountryCodes = new ArrayList<>();
        mCountryNames = new ArrayList<>();

        mKeywordsEditText = (EditText) findViewById(R.id.keywords);

        mCountrySpinnerDefaultLabel = (TextView) findViewById(R.id.country_default_label);
        mCountrySpinner = (Spinner) findViewById(R.id.country);
        if (mCountrySpinner != null) {
            List<String> countries = Arrays.asList(getResources().getStringArray(R.array.countries));
            for (String s : countries) {
                // The pipe is escaped because split takes a regular expression. An entry
                // "AA|Alpha" yields code "AA" and name "Alpha"; an entry with no pipe keeps its
                // whole text as the code and gets an empty name, so both lists grow by one each
                // time round.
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
            mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedCountryCode = mCountryCodes.get(position);
                    // The default label is shown only while the first entry is selected and is
                    // hidden for any other position; INVISIBLE keeps its space in the layout.
                    if (position == 0)
                        mCountrySpinnerDefaultLabel.setVisibility(View.VISIBLE);
                    else
                        mCountrySpinnerDefaultLabel.setVisibility(View.INVISIBLE);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        mSortByRadioGroup = (RadioGroup) findViewById(R.id.sort_by);

        mSearchButton = (Button) findViewById(R.id.search_button);
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keywords = mKeywordsEditText.getText().toString();
                    String countryCode = mSelectedCountryCode;
                    String sorting = "";
                    // If neither sort button is checked, sorting stays the empty string.
                    switch (mSortByRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.sort_by_likes:
                            sorting = "likes";
                            break;
                        case R.id.sort_by_views:
                            sorting = "views";
                            break;
                    }
                    Intent i = ContestantSearchResultActivity.newIntent(ContestantSearchActivity.this, keywords, countryCode, sorting);
                    startActivity(i);
                    // This dialog is closed after starting the results screen; that screen's own
                    // search button opens a fresh copy of it.
                    finish();
                }
            });
        }

        mDissmissButton = (ImageButton) findViewById(R.id.dismiss_button);
        if (mDissmissButton != null) {
            mDissmissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public String getScreenName() {
        return "Contest Search Screen";
    }

    /**
     * Package-private factory; the results screen uses it to reopen the search.
     */
    static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ContestantSearchActivity.class);
    }
}
