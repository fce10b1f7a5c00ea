/*
 * Decodes an image version's bytes for its card on the desktop: Skia reads the encoded picture and
 * draws it scaled down so that its longest side fits the size the view model asks for.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.binary

import androidx.compose.ui.graphics.toComposeImageBitmap
import kotlin.math.roundToInt
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import org.jetbrains.skia.Surface

/**
 * The preview keeps the picture's own width and height for display; bytes that Skia cannot decode
 * give null, so the card shows no preview.
 */
fun decodeImagePreview(bytes: ByteArray, maxSide: Int): ImagePreview? {
    val image = try {
        Image.makeFromEncoded(bytes)
    } catch (_: IllegalArgumentException) {
        return null
    }
    val scale = maxSide.toFloat() / maxOf(image.width, image.height)
    val scaled = if (scale >= 1f) {
        image
    } else {
        val width = (image.width * scale).roundToInt().coerceAtLeast(1)
        val height = (image.height * scale).roundToInt().coerceAtLeast(1)
        val surface = Surface.makeRasterN32Premul(width, height)
        surface.canvas.drawImageRect(
            image,
            Rect.makeWH(image.width.toFloat(), image.height.toFloat()),
            Rect.makeWH(width.toFloat(), height.toFloat()),
            SamplingMode.LINEAR,
            null,
            true,
        )
        surface.makeImageSnapshot()
    }
    return ImagePreview(scaled.toComposeImageBitmap(), image.width, image.height)
}
