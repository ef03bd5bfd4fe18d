/*
 * Shows a host's profile, rebuilding a Host from JSON in the fragment arguments and filling the
 * image, full name, follow line and long description. The Facebook, Twitter and Instagram buttons
 * and the bio link are each hidden when the host lacks that value. Otherwise a tap tries the
 * social app through its own URI scheme and falls back to a web address opened through
 * App.openUrl. The bio link always opens through App.openUrl.
 */
package com.altano.foodheroasia.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Host;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class HostBioFragment extends Fragment {

    protected Host mHost;

    protected ImageView mImageView;
    protected TextView mHostNameTextView;
    protected TextView mHostFollowTextView;
    protected TextView mHostDescriptionTextView;
    protected ImageButton mFacebookImageButton;
    protected ImageButton mTwitterImageButton;
    protected ImageButton mInstagramImageButton;
    protected TextView mHostBioLinkTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host arrives as a JSON string under this key and is parsed with Gson each time the
        // view is created.
        String json = getArguments().getString("com.altano.foodheroasia.host_json");
        mHost = (new Gson()).fromJson(json, Host.class);
        View v = inflater.inflate(R.layout.fragment_host_bio, container, false);

        mImageView = (ImageView) v.findViewById(R.id.host_image);
        Glide.with(HostBioFragment.this).load(mHost.getImageUrl()).into(mImageView);

        mHostNameTextView = (TextView) v.findViewById(R.id.host_name);
        mHostNameTextView.setText(mHost.getFullName());

        mHostFollowTextView = (TextView) v.findViewById(R.id.host_follow_text);
        // Uses only the first name, for example "Follow Ana on" for a host whose first name is
        // Ana.
        mHostFollowTextView.setText(String.format("Follow %s on", mHost.getFirstName()));

        mHostDescriptionTextView = (TextView) v.findViewById(R.id.host_description);
        mHostDescriptionTextView.setText(mHost.getLongDescription());

        mFacebookImageButton = (ImageButton) v.findViewById(R.id.facebook_button);
        if (!mHost.hasFacebookId()) {
            mFacebookImageButton.setVisibility(View.GONE);
        } else {
            mFacebookImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PackageInfo fbInfo = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        if (fbInfo.versionCode >= 3002850) {
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + String.format("https://www.facebook.com/profile.php?id=%s", mHost.getFacebookId()));
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("fb://profile/%s", mHost.getFacebookId()))));
                        }
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        App app = (App) getActivity().getApplication();
                        app.openUrl(getActivity(), String.format("https://www.facebook.com/profile.php?id=%s", mHost.getFacebookId()));
                    }
                }
            });
        }

        mTwitterImageButton = (ImageButton) v.findViewById(R.id.twitter_button);
        if (!mHost.hasTwitterId()) {
            mTwitterImageButton.setVisibility(View.GONE);
        } else {
            mTwitterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tries the Twitter app scheme first; when no activity handles it,
                        // ActivityNotFoundException opens the web profile for the same screen
                        // name.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("twitter://user?screen_name=%s", mHost.getTwitterId()))));
                    } catch(ActivityNotFoundException anfe) {
                        App app = (App) getActivity().getApplication();
                        app.openUrl(getActivity(), String.format("https://www.twitter.com/@%s", mHost.getTwitterId()));
                    }
                }
            });
        }

        mInstagramImageButton = (ImageButton) v.findViewById(R.id.instagram_button);
        if (!mHost.hasInstagramId()) {
            mInstagramImageButton.setVisibility(View.GONE);
        } else {
            mInstagramImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tries the Instagram app scheme first; when no activity handles it,
                        // ActivityNotFoundException opens the web profile for the same username.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("instagram://user?username=%s", mHost.getInstagramId()))));
                    } catch (ActivityNotFoundException anfe) {
                        App app = (App) getActivity().getApplication();
                        app.openUrl(getActivity(), String.format("https://www.instagram.com/%s", mHost.getInstagramId()));
                    }
                }
            });
        }

        mHostBioLinkTextView = (TextView) v.findViewById(R.id.host_bio_link);
        if (!mHost.hasFullBioLinkUrl()) {
            mHostBioLinkTextView.setVisibility(View.GONE);
        } else {
            // Shows the custom link text when the host has one, and otherwise the URL itself.
            mHostBioLinkTextView.setText(mHost.hasFullBioLinkText() ? mHost.getFullBioLinkText() : mHost.getFullBioLinkUrl());
            mHostBioLinkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App app = (App) getActivity().getApplication();
                    app.openUrl(getActivity(), mHost.getFullBioLinkUrl());
                }
            });
        }

        return v;
    }
}
