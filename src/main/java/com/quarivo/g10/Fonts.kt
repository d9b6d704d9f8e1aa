/*
 * Defines top-level Compose font families, each wrapping exactly one font resource tagged with its
 * weight. Because every family holds a single face, text asking one of them for another weight
 * still draws with that one file.
 */
package com.quarivo.g10

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

val remSemiBold = FontFamily(Font(R.font.rem_semibold, FontWeight.SemiBold))

val vazirmatnRegular = FontFamily(Font(R.font.vazirmatn_regular, FontWeight.Normal))

val vazirmatnBold = FontFamily(Font(R.font.vazirmatn_bold, FontWeight.Bold))

val vazirmatnMedium = FontFamily(Font(R.font.vazirmatn_medium, FontWeight.Medium))

val vazirmatnLight = FontFamily(Font(R.font.vazirmatn_light, FontWeight.Light))

val vazirmatnBlack = FontFamily(Font(R.font.vazirmatn_black, FontWeight.Black))

val vazirmatnExtraBold = FontFamily(Font(R.font.vazirmatn_extra_bold, FontWeight.ExtraBold))

val vazirmatnExtraLight = FontFamily(Font(R.font.vazirmatn_extra_light, FontWeight.ExtraLight))

/**
 * Shares the SemiBold weight with remSemiBold but loads a different resource file.
 */
val vazirmatnSemiBold = FontFamily(Font(R.font.vazirmatn_semi_bold, FontWeight.SemiBold))

val vazirmatnThin = FontFamily(Font(R.font.vazirmatn_thin, FontWeight.Thin))
