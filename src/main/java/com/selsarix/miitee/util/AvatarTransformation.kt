/*
 * A Glide transformation that crops a bitmap to a circle and can stroke a ring on top of it.
 * equals, hashCode and updateDiskCacheKey all use the class id, border width and color. Glide
 * therefore caches each border style separately and reuses results for equal ones.
 */
package com.selsarix.miitee.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops an avatar to a circle and rings it with a border of borderWidth dp in borderColor; a
 * width of 0 draws no border.
 */
open class AvatarTransformation(private val borderWidth: Int = 0, private val borderColor: Int = 0) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        // With no border, the crop is returned as it is.
        if (borderWidth <= 0) return circle
        val stroke = UI.dp(borderWidth.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            color = borderColor
        }
        val radius = minOf(circle.width, circle.height) / 2f
        // The radius is pulled in by half the stroke so the whole ring stays inside the bitmap: a
        // 100-pixel circle with a 6-pixel stroke is drawn at radius 47 and covers 44 to 50.
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius - stroke / 2, paint)
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key must change whenever the drawn output changes, or Glide's disk cache would
        // return bitmaps with the old border.
        messageDigest.update("$ID:$borderWidth:$borderColor".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) =
        other is AvatarTransformation && other.borderWidth == borderWidth && other.borderColor == borderColor

    /**
     * Agrees with equals: equal width and color give equal hashes.
     */
    override fun hashCode() = ID.hashCode() * 31 + borderWidth * 17 + borderColor

    private companion object {
        const val ID = "com.selsarix.miitee.util.AvatarTransformation"
    }
}
