package com.altano.foodheroasia;

import android.content.ContentResolver;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's gallery for the cropper's save: Robolectric's legacy graphics can't decode the
 * saved file to add it to the media store, so the insert answers as a store that keeps no copy.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {

    @Implementation
    protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
        return null;
    }
}
