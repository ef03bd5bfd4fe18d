package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  The {@code ImageCropperActivity} is a Dialog Activity that is
 *  used to crop a selected/picked image. It is mainly used to crop images for a
 *  user's profile image.
 */
public class ImageCropperActivity extends BaseDialogActivity {
    /**
     * The Intent extra whose value is an URL to an image displayed
     * in the image cropper.
     */
    public static final String EXTRA_IMAGE_URL = "com.altano.foodheroasia.image_url";
    /**
     * This key is used both for the image passed in by newIntent(Uri) and for the cropped file URI
     * returned when the user has no id.
     */
    public static final String EXTRA_IMAGE_URI = "com.altano.foodheroasia.image_uri";
    /**
     * The user is passed as a Gson JSON string.
     */
    public static final String EXTRA_USER_JSON = "com.altano.foodheroasia.user";

    private static final String TAG = "ImageCropperActivity";

    protected CropImageView mCropImageView;
    protected Button mDoneButton;
    protected Button mPickImageButton;
    protected ImageButton mDismissButton;

    protected Bitmap mSourceBitmap;
    protected Bitmap mCroppedBitmap;
    protected String mImageUrl;
    protected Uri mImageUri;
    protected User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_cropper);
        super.onCreate(savedInstanceState);

        mImageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        mImageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER_JSON), User.class);

        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        // Fixed 1:1 oval crop for profile images.
        mCropImageView.setAspectRatio(1,1);
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setCropShape(CropImageView.CropShape.OVAL);

        // Without a URL or URI the picker opens at once. Cancelling it then finishes the activity,
        // because no source bitmap is set yet.
        if (mImageUrl != null) {
            setCropperImageBitmap(mImageUrl, true);
        }
        else if (mImageUri != null) {
            setCropperImageBitmap(mImageUri, true);
        }
        else {
            startImagePicker();
        }

        mDoneButton = (Button) findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get the current cropped image bitmap
                mCroppedBitmap = mCropImageView.getCroppedImage();

                // Save bitmap to storage
                final String croppedImagePath = saveBitmapToStorage(mCroppedBitmap);
                if (croppedImagePath == null) {
                    ArrayList<String> errors = new ArrayList<>();
                    errors.add("The picture could not be saved. Please try again.");
                    App.showErrorDialog(ImageCropperActivity.this, "Profile picture error", errors);
                    return;
                }

                // Scan image file to add it to the gallery
                MediaScannerConnection.scanFile(ImageCropperActivity.this, new String[]{croppedImagePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        }
                );

                // A user with an id is updated on the server first. The returned user supplies the
                // upload URL, and the saved file is then sent there.
                if (mUser.getId() != null) {
                    App.showProgressDialog(ImageCropperActivity.this);

                    // Names the upload on the update request. The response's getImageUploadUrl is
                    // used below.
                    mUser.setImageUpload("picture.jpg");

                    App.getApiService(ImageCropperActivity.this)
                            .updateUser(mUser.getId(), mUser)
                            .enqueue(new Callback<ApiService.Response<User>>() {
                                @Override
                                public void onResponse(Call<ApiService.Response<User>> call, Response<ApiService.Response<User>> response) {
                                    if (!response.isSuccessful()) {
                                        App.dismissProgressDialog();
                                        App.showResponseErrorDialog(ImageCropperActivity.this, "Profile picture error", response);
                                        return;
                                    }
                                    final User user = response.body().getData();
                                    File imageFile = new File(croppedImagePath);
                                    // The content type matches the JPEG that saveBitmapToStorage
                                    // writes.
                                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);

                                    App.getS3Service().upload(user.getImageUploadUrl(), requestBody).enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            if (!response.isSuccessful()) {
                                                App.dismissProgressDialog();
                                                App.showResponseErrorDialog(ImageCropperActivity.this, "Profile picture error", response);
                                                return;
                                            }
                                            Intent i = new Intent();
                                            // The URL is read from the user returned above.
                                            i.putExtra("com.altano.foodheroasia.profile_pic_url", user.getProfileImageUrl());
                                            setResult(RESULT_OK, i);
                                            // setResult comes before finish so the caller receives
                                            // the result.
                                            App.dismissProgressDialog();
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            App.dismissProgressDialog();
                                            App.showFailureDialog(ImageCropperActivity.this, "Profile picture error");
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Call<ApiService.Response<User>> call, Throwable t) {
                                    App.dismissProgressDialog();
                                    App.showFailureDialog(ImageCropperActivity.this, "Profile picture error");
                                }
                            });
                }
                else {
                    // A user without an id gets only the local file URI back.
                    Intent i = new Intent();
                    // Let results activity know that an image is returned
                    Uri uri = Uri.fromFile(new File(croppedImagePath));
                    i.putExtra(EXTRA_IMAGE_URI, uri);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        mPickImageButton = (Button) findViewById(R.id.pick_image_button);
        mPickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startImagePicker();
            }
        });

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Load an image into the image cropper based on a network image url.
     * @param imageUrl An image URL
     * @param setBitmapAsSource Flag that when true causes the bitmap to
     *                          be set as the source image.
     */
    public void setCropperImageBitmap(String imageUrl, final boolean setBitmapAsSource) {
        try {
            Glide.with(this)
                    .load(imageUrl)
                    .asBitmap()
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setCropperImageBitmap(resource, setBitmapAsSource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
        }
        catch (Exception e) {}
    }

    /**
     * Load an image from a URI.
     * @param imageUri An {@code Uri} of the image to be loaded.
     * @param setBitmapAsSource Flag that when true causes the bitmap to
     *                          be set as the source image.
     */
    public void setCropperImageBitmap(Uri imageUri, final boolean setBitmapAsSource) {
        try {
            Glide.with(this)
                    .load(imageUri)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setCropperImageBitmap(resource, setBitmapAsSource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
        }
        catch (Exception e) {}
    }

    /**
     * Load an image from a {@code Bitmap} into the {@code CropImageView}.
     * @param bitmap A Bitmap
     * @param setBitmapAsSource Flag that when true causes the bitmap to
     *                          be set as the source image.
     */
    public void setCropperImageBitmap(Bitmap bitmap, boolean setBitmapAsSource) {
        mCropImageView.setImageBitmap(bitmap);

        // A non-null mSourceBitmap marks that an image has been loaded. onActivityResult uses it
        // to decide whether cancelling the picker closes the activity.
        if (setBitmapAsSource) {
            mSourceBitmap = bitmap;
        }
    }

    /**
     * Save {@code Bitmap} to external public storage.
     * @param image A {@code Bitmap} object.
     * @return The system path of the file, or null if it could not be saved.
     */
    public String saveBitmapToStorage(Bitmap image) {
        String path = null;

        try {
            // The file is saved under DCIM/FoodHero in public external storage.
            File dir = Environment.getExternalStoragePublicDirectory(String.format("%s/%s", Environment.DIRECTORY_DCIM, "FoodHero"));

            boolean isDirectoryCreated = dir.exists();
            if (!isDirectoryCreated) {
                isDirectoryCreated = dir.mkdirs();
            }

            if(isDirectoryCreated) {
                // Names have one-second resolution, 14 digits. A second save within the same
                // second makes createNewFile return false, and null is returned.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String currentDateTime = sdf.format(new Date());
                File file = new File(dir.getPath(), String.format("foodhero-profile-%s.jpg", currentDateTime));
                boolean isFileCreated = file.createNewFile();

                if(isFileCreated){
                    OutputStream fOut = new FileOutputStream(file);
                    // JPEG at quality 80.
                    image.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    fOut.flush();
                    fOut.close();
                    // Also inserts the image into MediaStore images, using the file name as title
                    // and description.
                    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

                    path = file.getPath();
                }
            }
        }
        catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
        }

        return path;
    }

    /**
     * Start the Android image picker activity.
     */
    public void startImagePicker() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(Intent.createChooser(i,"Select Photo"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Successfully returned an image from the image picker
            if (requestCode == 1) {
                // A picked image replaces the current one and becomes the source bitmap.
                Uri imageUri = data.getData();
                setCropperImageBitmap(imageUri, true);
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            // Did not pick any image from image picker
            if (mSourceBitmap == null) {
                // Did not pick any image from image picker, so finish the activity
                finish();
            }
        }
    }

    /**
     * onCreate loads this URL into the cropper.
     */
    public static Intent newIntent(Context packageContext, String imageUrl, User user) {
        Intent i = new Intent(packageContext, ImageCropperActivity.class);
        i.putExtra(EXTRA_IMAGE_URL, imageUrl);
        i.putExtra(EXTRA_USER_JSON, new Gson().toJson(user));
        return i;
    }

    public static Intent newIntent(Context packageContext, Uri imageUri, User user) {
        Intent i = new Intent(packageContext, ImageCropperActivity.class);
        i.putExtra(EXTRA_IMAGE_URI, imageUri);
        i.putExtra(EXTRA_USER_JSON, new Gson().toJson(user));
        return i;
    }
}
