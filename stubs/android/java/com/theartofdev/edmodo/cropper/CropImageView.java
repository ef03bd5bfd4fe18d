package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Android-Image-Cropper library's CropImageView (outside code no registry here
 * serves): a small working replacement for ImageCropperActivity; see README. It shows the bitmap
 * with the crop area outlined in the crop shape, and getCroppedImage() returns the largest centred
 * region of the bitmap with the fixed aspect ratio (the whole bitmap when the ratio is not fixed).
 */
public class CropImageView extends ImageView {

    /** The outline drawn around the crop area. */
    public enum CropShape { RECTANGLE, OVAL }

    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixedAspectRatio;
    private CropShape mCropShape = CropShape.RECTANGLE;
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.WHITE);
        mOutlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        mCropShape = cropShape;
        invalidate();
    }

    /** The crop area cut out of the bitmap, or null when no bitmap was set. */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        RectF crop = cropRect();
        return Bitmap.createBitmap(mBitmap, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF outline = cropRect();
        getImageMatrix().mapRect(outline);
        outline.offset(getPaddingLeft(), getPaddingTop());
        if (mCropShape == CropShape.OVAL) {
            canvas.drawOval(outline, mOutlinePaint);
        } else {
            canvas.drawRect(outline, mOutlinePaint);
        }
    }

    /** The largest centred region of the bitmap with the aspect ratio, in bitmap pixels. */
    private RectF cropRect() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (mFixedAspectRatio && mAspectRatioX > 0 && mAspectRatioY > 0) {
            // Compare width / height with x / y without dividing.
            if ((long) width * mAspectRatioY > (long) height * mAspectRatioX) {
                cropWidth = (int) Math.max(1, Math.round((double) height * mAspectRatioX / mAspectRatioY));
            } else {
                cropHeight = (int) Math.max(1, Math.round((double) width * mAspectRatioY / mAspectRatioX));
            }
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new RectF(left, top, left + cropWidth, top + cropHeight);
    }
}
