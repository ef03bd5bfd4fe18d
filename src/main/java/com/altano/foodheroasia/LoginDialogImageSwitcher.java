/*
 * An ImageSwitcher that carries a public array of image resource ids and a current index, though
 * no code here reads or updates either field.
 */
package com.altano.foodheroasia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;

public class LoginDialogImageSwitcher extends ImageSwitcher {

    public int[] mImageResources;
    public int mCurrentIndex;

    public LoginDialogImageSwitcher(Context context) {
        super(context);
    }

    public LoginDialogImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
