/*
 * Third signup page: shows the profile picture in a circular view and offers back and submit
 * buttons. Tapping the picture starts the image cropper through the parent SignupActivity, which
 * receives its result. The activity can then push an image back either as a URL or as a Bitmap. A
 * bitmap set before the view exists is stored in mProfilePicBitmap and applied when onCreateView
 * runs. Back goes to page 2 and next calls the activity's doSignup.
 */
package com.altano.foodheroasia.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.ImageCropperActivity;
import com.altano.foodheroasia.activities.SignupActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.UUID;

public class SignupPage3Fragment extends Fragment {

    public CircleImageView mProfilePicImageView;
    protected Bitmap mProfilePicBitmap;

    protected Button mPrevButton;
    protected Button mNextButton;

    public SignupPage3Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_signup_page3, container, false);

        mProfilePicImageView = (CircleImageView) view.findViewById(R.id.profile_pic);
        // Each view is null-checked before use, so a layout lacking any of these ids still
        // inflates without a crash.
        if (mProfilePicImageView != null) {
            if (mProfilePicBitmap != null) {
                mProfilePicImageView.setImageBitmap(mProfilePicBitmap);
            }
            mProfilePicImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startImageCropper();
                }
            });
        }

        mPrevButton = (Button) view.findViewById(R.id.prev_button);
        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SignupActivity)getActivity()).gotoPage(2);
                }
            });
        }

        mNextButton = (Button) view.findViewById(R.id.next_button);
        if (mNextButton != null) {
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentActivity().doSignup();
                }
            });
        }

        return view;
    }

    public void startImageCropper() {
        Intent i = ImageCropperActivity.newIntent(
                getParentActivity(),
                getParentActivity().getSignupUser().getProfileImageUrl(),
                getParentActivity().getSignupUser()
        );
        // The request is started on the activity, so the result with request code 1 arrives in the
        // activity's onActivityResult rather than this fragment's.
        getParentActivity().startActivityForResult(i,1);
    }

    public void setProfilePicImageView(String url) {
        if (url != null) {
            Glide.with(this).load(url)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(mProfilePicImageView);
        }
    }

    /**
     * The bitmap is kept, so a view that onCreateView has not made yet shows it once it exists.
     */
    public void setProfilePicImageView(Bitmap bitmap) {
        mProfilePicBitmap = bitmap;
        if (mProfilePicImageView != null) {
            mProfilePicImageView.setImageBitmap(bitmap);
        }
    }

    public SignupActivity getParentActivity() {
        // This cast requires SignupActivity as the host; startImageCropper and the next button
        // both depend on it.
        return (SignupActivity) getActivity();
    }

}
