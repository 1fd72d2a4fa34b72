/*
 * A Glide bitmap transformation that scales the image up or down to fit inside the requested size,
 * centred and uncropped.
 */
package com.lannoren.appmakerstorenative.glide_transformations

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

/**
 * Fits a logo or banner inside the target, keeping its proportions.
 */
class LogoTransformation(context: Context) : BitmapTransformation(context) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.fitCenter(toTransform, pool, outWidth, outHeight)

    /**
     * Glide's cache key for this transformation. Results cached under it are reused, so a change
     * to transform needs a new id.
     */
    override fun getId() = "LogoTransformation"
}
