/*
 * Wraps content in a Material 3 light colour scheme with the orange as primary and the light grey
 * as background.
 */
package com.example.hanwha.subAct.qr.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val mainOrange = Color(0xFFF37321)
val backgroundColor = Color(0xFFF4F4F4)

@Composable
fun HanwhaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = mainOrange, background = backgroundColor),
        content = content
    )
}
