package com.zenbefen.meshsync.feature.conflicts.presentation.binary

import androidx.compose.ui.graphics.ImageBitmap

/** Preview já decodificado com dimensões. */
class ImagePreview(val bitmap: ImageBitmap, val width: Int, val height: Int)
