/*
 * Wraps an Android Bitmap with drawing attributes (scale, rotation, flip, anchor, alpha, tint and
 * filtering) and turns them into a Matrix when it is drawn or its matrix is read. Constructors
 * load or create the bitmap and then call reset() or copyAttributes() to set the attribute fields.
 * Setters only record values and raise the mIsTransformed flag. transform() rebuilds mMatrix from
 * those fields once per change, and draw, getMatrix and getDrawingCache call it first.
 * saveAttributes and restoreAttributes keep one snapshot of the attributes, held in a second
 * instance that has no bitmap.
 */
package com.soltavan.contactpro.ui.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MImage {

    public static final int FILTER_NONE = 1;
    public static final int FILTER_EDGE = 2;
    public static final int FILTER_BEST = 3;
    static final int NULL_BITMAP = 1;
    /**
     * Anchor bits can be OR-ed together, one horizontal and one vertical, as setAnchor(int) reads
     * each axis separately.
     */
    public final static int LEFT = 1;
    public final static int HCENTER = 2;
    public final static int RIGHT = 4;
    public final static int TOP = 8;
    public final static int VCENTER = 16;
    public final static int BOTTOM = 32;
    /**
     * Dirty flag set by every transform setter and cleared by transform(), so the matrix is only
     * rebuilt after a change.
     */
    boolean mIsTransformed;
    int mWidth;
    int mHeight;
    float mAnchorX;
    float mAnchorY;
    float mDegree;
    /**
     * Target drawn size in pixels, not a factor; transform() divides by mWidth and mHeight to get
     * the factor.
     */
    float mScaleWidth;
    float mScaleHeight;
    boolean mFlipAlongX;
    boolean mFlipAlongY;
    Bitmap mBitmap;
    Paint mPaint = new Paint();
    Matrix mMatrix = new Matrix();
    /**
     * Single snapshot slot filled by saveAttributes; a later save replaces it.
     */
    MImage mAttributes;

    MImage(int flag) {
        // used for backup/restore attributes
    }

    /**
     * The alpha argument is a percentage from 0 to 100, not 0 to 255.
     */
    public MImage(int width, int height, int color, int alpha) throws IllegalArgumentException, NullPointerException {
        if (width <= 0 || height <= 0 || alpha < 0 || alpha > 100) {
            throw new IllegalArgumentException();
        }

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (mBitmap == null) {
            throw new NullPointerException("cannot create bitmap");
        }
        if (alpha != 0) {
            // Percentage to byte: alpha 50 gives 50*255/100 = 127, shifted into the top byte over
            // the RGB of color.
            int argb = ((color & 0xFFFFFF) | (alpha * 255 / 100 << 24));
            mBitmap.eraseColor(argb);
        }
        reset();
    }

    public MImage(Resources res, int resId) throws IllegalArgumentException {
        mBitmap = BitmapFactory.decodeResource(res, resId);
        if (mBitmap == null) {
            throw new IllegalArgumentException("cannot decode file by id " + resId);
        }
        reset();
    }


    public MImage(Bitmap bitmap) throws IllegalArgumentException {
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
        mBitmap = bitmap;
        reset();
    }



    public MImage(Bitmap bitmap, boolean bCopyData) throws IllegalArgumentException {
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
    }

    public MImage(BitmapDrawable image) throws IllegalArgumentException {
        if (image == null) {
            throw new IllegalArgumentException();
        }
        mBitmap = image.getBitmap();
        reset();
    }


    /**
     * Renders the drawable into a new bitmap the size of the given rectangle; the drawable draws
     * with whatever bounds it already has.
     */
    public MImage(Drawable view, int left, int top, int right, int bottom) throws IllegalArgumentException, NullPointerException {
        if (view == null) {
            throw new IllegalArgumentException();
        }
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (mBitmap == null) {
            throw new NullPointerException("cannot create bitmap");
        }

        Canvas g = getCanvas();
        // The drawable is drawn with the canvas origin shifted by (-left, -top), so the region
        // starts at the bitmap origin.
        g.translate(-left, -top);
        view.draw(g);
        reset();
    }

    public MImage(MImage image) throws IllegalArgumentException {
        if (image == null) {
            throw new IllegalArgumentException();
        }
        // Shares the same Bitmap object, so pixel edits through either image show in both.
        mBitmap = image.mBitmap;
        copyAttributes(image);
    }

    public MImage(MImage image, boolean bCopyData) throws IllegalArgumentException {
        if (image == null) {
            throw new IllegalArgumentException();
        }
    }


    public MImage(InputStream stream) throws IllegalArgumentException {
        mBitmap = BitmapFactory.decodeStream(stream);
        if (mBitmap == null) {
            throw new IllegalArgumentException("cannot decode file from inputstream");
        }
        reset();
    }

    public MImage(String filename) throws IllegalArgumentException {
        mBitmap = BitmapFactory.decodeFile(filename);
        if (mBitmap == null) {
            throw new IllegalArgumentException("cannot decode file " + filename);
        }
        reset();
    }


    public int getWidth() {
        return mWidth;
    }


    public int getHeight() {
        return mHeight;
    }


    public float getScaleWidth() {
        return mScaleWidth;
    }


    public float getScaleHeight() {
        return mScaleHeight;
    }


    public float getRotation() {
        return mDegree;
    }


    public boolean getFlipAlongX() {
        return mFlipAlongX;
    }


    public boolean getFlipAlongY() {
        return mFlipAlongY;
    }


    public int getAlpha() {
        return mPaint.getAlpha();
    }


    public float getAnchorX() {
        return mAnchorX;
    }


    public float getAnchorY() {
        return mAnchorY;
    }


    /**
     * A null bitmap keeps the old attributes; draw then skips the bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            mBitmap = null;
        } else {
            mBitmap = bitmap;
            reset();
        }
    }

    public void setDrawable(BitmapDrawable drawable) {
        if (drawable == null) {
            mBitmap = null;
            return;
        }
        mBitmap = drawable.getBitmap();
        if (mBitmap != null) {
            reset();
        }
    }


    /**
     * Values outside 0 to 255 are clamped.
     */
    public void setAlpha(int alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        mPaint.setAlpha(alpha);
    }


    public void setRotation(float degree) {
        if (degree != mDegree) {
            mIsTransformed = true;
            mDegree = degree;
        }
    }


    public void setFlip(boolean filpAlongX, boolean flipAlongY) {
        if (filpAlongX != mFlipAlongX || flipAlongY != mFlipAlongY) {
            mIsTransformed = true;
            mFlipAlongX = filpAlongX;
            mFlipAlongY = flipAlongY;
        }
    }


    public void setScale(float scaleWidth, float scaleHeight) {
        if (scaleWidth < 0) {
            scaleWidth = -scaleWidth;
        }
        if (scaleHeight < 0) {
            scaleHeight = -scaleHeight;
        }
        if (scaleHeight != mScaleHeight || scaleWidth != mScaleWidth) {
            mIsTransformed = true;
            mScaleWidth = scaleWidth;
            mScaleHeight = scaleHeight;
        }
    }


    /**
     * Scales both sides by k from the bitmap's own size: k = 2 with mWidth 50 gives mScaleWidth
     * 100, which transform() turns back into a factor of 2.
     */
    public void setScale(float k) {
        if (k < 0) {
            k = -k;
        }
        mIsTransformed = true;
        mScaleWidth = mWidth * k;
        mScaleHeight = mHeight * k;
    }


    /**
     * Always marks the matrix dirty. On each axis the first matching bit wins, so LEFT beats
     * HCENTER and RIGHT. If no bit is given for an axis, that axis keeps its old anchor.
     */
    public void setAnchor(int anchor) {
        mIsTransformed = true;
        if ((anchor & LEFT) != 0) {
            mAnchorX = 0;
        } else if ((anchor & HCENTER) != 0) {
            mAnchorX = mWidth * 0.5f;
        } else if ((anchor & RIGHT) != 0) {
            mAnchorX = mWidth;
        }

        if ((anchor & TOP) != 0) {
            mAnchorY = 0;
        } else if ((anchor & VCENTER) != 0) {
            mAnchorY = mHeight * 0.5f;
        } else if ((anchor & BOTTOM) != 0) {
            mAnchorY = mHeight;
        }
    }


    public void setAnchor(float anchorX, float anchorY) {
        if (anchorX != mAnchorX || anchorY != mAnchorY) {
            mIsTransformed = true;
            mAnchorX = anchorX;
            mAnchorY = anchorY;
        }
    }


    /**
     * FILTER_NONE turns off both flags, FILTER_EDGE turns on only anti-aliasing, and FILTER_BEST
     * also turns on bitmap filtering.
     */
    public void setRenderQuality(int quality) {
        mPaint.setFilterBitmap(quality >= FILTER_BEST);
        mPaint.setAntiAlias(quality >= FILTER_EDGE);
    }


    /**
     * Draws with the anchor point placed at (x, y). The second translate undoes the first, so the
     * canvas is left as it was.
     */
    public void draw(Canvas g, float x, float y) {
        transform();
        g.translate(x, y);
        if (mBitmap != null && mMatrix != null) {
            g.drawBitmap(mBitmap, mMatrix, mPaint);
        }
        g.translate(-x, -y);
    }


    /**
     * Uses the caller's matrix as given and does not apply this image's own scale, rotation, flip
     * or anchor.
     */
    public void draw(Canvas g, Matrix matrix) {
        if (mBitmap != null && mMatrix != null) {
            g.drawBitmap(mBitmap, matrix, mPaint);
        }

    }


    /**
     * Does nothing when there is no bitmap. Otherwise it restores the natural size, zero rotation,
     * top-left anchor, no flip, full alpha, no tint and best quality.
     */
    public void reset() {
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
            mScaleWidth = mWidth;
            mScaleHeight = mHeight;
            mDegree = 0;
            mAnchorX = 0;
            mAnchorY = 0;
            mFlipAlongX = false;
            mFlipAlongY = false;
            mIsTransformed = false;
            mMatrix.reset();
            mPaint.setColorFilter(null);

            mPaint.setAlpha(0xFF);
            setRenderQuality(FILTER_BEST);
        }
    }

    /**
     * Copies every attribute but the bitmap. Matrix.set and Paint.set copy into this image's own
     * objects, so the two images do not share a matrix or paint afterwards.
     */
    void copyAttributes(MImage image) {
        mWidth = image.mWidth;
        mHeight = image.mHeight;
        mScaleWidth = image.mScaleWidth;
        mScaleHeight = image.mScaleHeight;
        mDegree = image.mDegree;
        mAnchorX = image.mAnchorX;
        mAnchorY = image.mAnchorY;
        mFlipAlongX = image.mFlipAlongX;
        mFlipAlongY = image.mFlipAlongY;
        mIsTransformed = image.mIsTransformed;
        mMatrix.set(image.mMatrix);
        mPaint.set(image.mPaint);
    }

    void transform() {
        if (mIsTransformed) {
            mIsTransformed = false;
            mMatrix.reset();
            // Step one mirrors the image about its own centre. mFlipAlongY mirrors x and
            // mFlipAlongX mirrors y.
            mMatrix.postScale(mFlipAlongY ? -1 : 1, mFlipAlongX ? -1 : 1, mWidth * 0.5f, mHeight * 0.5f);
            // Step two moves the anchor to the origin. After a horizontal mirror the anchor x lies
            // at mWidth - mAnchorX. For example, with mWidth 100 and anchor 0 the anchor lands at
            // 100, so the shift is 0 - 100 = -100.
            mMatrix.postTranslate(mFlipAlongY ? (mAnchorX - mWidth) : -mAnchorX, mFlipAlongX ? (mAnchorY - mHeight) : -mAnchorY);
            // Step three scales and step four rotates, both about the origin, which now holds the
            // anchor, so the image turns around its anchor.
            mMatrix.postScale(mScaleWidth / mWidth, mScaleHeight / mHeight);
            mMatrix.postRotate(mDegree);
        }
    }

    public void scaleToFit(int width, int height) {
        if (width < 0) {
            width = -width;
        }
        if (height < 0) {
            height = -height;
        }
        mIsTransformed = true;
        // Computes the bounding box of the rotated image, w*|cos| + h*|sin| by h*|cos| + w*|sin|.
        // At 90 degrees this swaps width and height.
        double r = Math.toRadians(mDegree);
        double cosr = Math.abs(Math.sin(r));
        double sinr = Math.abs(Math.cos(r));
        double wr = mWidth * sinr + mHeight * cosr;
        double hr = mWidth * cosr + mHeight * sinr;
        // Fits on the tighter side. For example, 200x100 at 0 degrees into 100x100: 100*200 >
        // 100*100, so k = 100/200 = 0.5 and the image is drawn 100x50.
        if ((height) * wr > (width) * hr) {
            setScale((float) ((width) / wr));
        } else {
            setScale((float) ((height) / hr));
        }
    }

    public final Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Bakes the current matrix into a new bitmap, or returns null if creation fails or runs out of
     * memory. The new image starts from reset(), so only alpha is carried over afterwards.
     */
    public MImage getDrawingCache() {
        transform();
        Bitmap bitmap = null;
        boolean filter = (mPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
        try {
            bitmap = (mBitmap == null) ? null : Bitmap.createBitmap(mBitmap, 0, 0, mWidth, mHeight, mMatrix, filter);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        MImage image = new MImage(bitmap);
        // Maps the source centre through the matrix to find where it sits relative to the anchor.
        // The new anchor then puts the baked image at the same spot when both are drawn at the
        // same point. Example: a 100x100 image with anchor (0,0) and no other change maps the
        // centre to (50,50), so the new anchor is (0,0).
        float center[] = new float[]{mWidth * 0.5f, mHeight * 0.5f};
        mMatrix.mapPoints(center);
        image.setAnchor(image.mWidth * 0.5f - center[0], image.mHeight * 0.5f - center[1]);
        image.setAlpha(mPaint.getAlpha());
        return image;
    }

    /**
     * Renders into an existing image, which must have a bitmap. A temporary copy, centred and
     * fitted to the cache size, is drawn into the cleared cache bitmap. The cache's attributes are
     * then reset and its anchor is set the same way as in the other getDrawingCache.
     */
    public void getDrawingCache(MImage cache) {
        if (cache != null) {
            MImage tmpImage = new MImage(this);
            tmpImage.setAnchor(HCENTER | VCENTER);
            tmpImage.scaleToFit(cache.mWidth, cache.mHeight);
            cache.mBitmap.eraseColor(0);
            Canvas g = cache.getCanvas();
            tmpImage.draw(g, cache.mWidth * 0.5f, cache.mHeight * 0.5f);
            cache.reset();
            float center[] = new float[]{mWidth * 0.5f, mHeight * 0.5f};
            mMatrix.mapPoints(center);
            cache.setAnchor(cache.mWidth * 0.5f - center[0], cache.mHeight * 0.5f - center[1]);
        }
    }

    public Canvas getCanvas() {
        // A new Canvas is built on each call. Drawing on it changes the pixels of the bitmap, and
        // of any image that shares it.
        return (mBitmap != null) ? new Canvas(mBitmap) : null;
    }


    /**
     * Returns the live Paint, so changes made by the caller affect later drawing.
     */
    public Paint getPaint() {
        return mPaint;
    }


    public void setPaint(Paint paint) {
        if (paint != null) {
            mPaint.set(paint);
        }
    }

    /**
     * Returns the live matrix after any pending rebuild. A change made by the caller lasts until
     * the next setter marks the matrix dirty.
     */
    public final Matrix getMatrix() {
        transform();
        return mMatrix;
    }

    /**
     * Returns true once a bitmap has been passed to compress, and false if there is no bitmap or
     * the file cannot be opened or closed.
     */
    public boolean savePng(final String filename) {
        try {
            FileOutputStream fileStream = new FileOutputStream(filename);
            if (null != fileStream) {
                try {
                    if (mBitmap != null) {
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
                        return true;
                    }
                } finally {
                    fileStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Quality is clamped to 0 to 100 before the JPEG is written. The return value follows the same
     * rules as savePng.
     */
    public boolean saveJpg(final String filename, int quality) {
        if (quality < 0) {
            quality = 0;
        }
        if (quality > 100) {
            quality = 100;
        }
        try {
            FileOutputStream fileStream = new FileOutputStream(filename);
            if (null != fileStream) {
                try {
                    if (mBitmap != null) {
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileStream);
                        return true;
                    }
                } finally {
                    fileStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setColorFilter(int argb) {
        // a fully transparent color removes the filter
        if (((argb >>> 24) == 0)) {
            mPaint.setColorFilter(null);
        } else {
            // SRC_ATOP paints the color only over the bitmap's non-transparent pixels, which tints
            // the shape.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_ATOP);
            mPaint.setColorFilter(colorFilter);
        }
    }

    public void saveAttributes() {
        mAttributes = new MImage(NULL_BITMAP);
        mAttributes.copyAttributes(this);
    }

    /**
     * Needs an earlier saveAttributes call, since mAttributes starts null. The snapshot stays, so
     * it can be restored more than once.
     */
    public void restoreAttributes() {
        copyAttributes(mAttributes);
    }
}
