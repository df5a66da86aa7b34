/*
 * Builds the app's Material 3 theme from three pieces: a Poppins font family loaded from four
 * bundled font resources, a typography scale that overrides six text slots, and a light color
 * scheme that mixes Marca Color values with Claro Long constants wrapped in Color(). Jump2botTheme
 * passes the scheme and the typography to MaterialTheme, so composables read them only when called
 * inside its content. Any Typography slot or color role not set here keeps its Material 3 default.
 */
package com.fenlelia.jump2bot.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fenlelia.jump2bot.R

/** Poppins en los cuatro pesos que usa la app. */
val Poppins = FontFamily(
    Font(R.font.poppins_extralight, FontWeight.ExtraLight),
    Font(R.font.poppins_regular, FontWeight.Normal),
    Font(R.font.poppins_medium, FontWeight.Medium),
    Font(R.font.poppins_semibold, FontWeight.SemiBold),
)

/** Escala tipográfica en Poppins sobre los slots de Material 3. */
private val Tipografia = Typography(
    // 32/Medium
    displaySmall = TextStyle(
        fontFamily = Poppins,
        fontWeight = FontWeight.Medium,
        fontSize = 32.sp,
        lineHeight = 40.sp,
    ),
    // 28/Medium
    headlineMedium = TextStyle(
        fontFamily = Poppins,
        fontWeight = FontWeight.Medium,
        fontSize = 28.sp,
        lineHeight = 34.sp,
    ),
    // 24/Medium
    headlineSmall = TextStyle(
        fontFamily = Poppins,
        fontWeight = FontWeight.Medium,
        fontSize = 24.sp,
        lineHeight = 30.sp,
    ),
    // 16/Regular
    bodyLarge = TextStyle(
        fontFamily = Poppins,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
    ),
    // 15/SemiBold
    labelLarge = TextStyle(
        fontFamily = Poppins,
        fontWeight = FontWeight.SemiBold,
        fontSize = 15.sp,
        lineHeight = 20.sp,
    ),
    // 12/Regular
    bodySmall = TextStyle(
        fontFamily = Poppins,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    ),
)

/**
 * Esquema claro con los colores de `Marca` y `Claro`; los contenedores
 * de superficie quedan en blanco.
 */
private val Esquema = lightColorScheme(
    primary = Marca.Morado,
    onPrimary = Marca.Blanco,
    secondary = Marca.Fondo,
    onSecondary = Marca.Blanco,
    background = Color(Claro.PAGINA),
    onBackground = Marca.Tinta,
    surface = Marca.Blanco,
    onSurface = Marca.Tinta,
    surfaceVariant = Color(Claro.PAGINA),
    onSurfaceVariant = Color(Claro.TEXTO_SECUNDARIO),
    error = Marca.Rojo,
    onError = Marca.Blanco,
    outline = Color(Claro.BORDE),
    outlineVariant = Color(Claro.BORDE_TARJETA),
    surfaceContainerLowest = Marca.Blanco,
    surfaceContainerLow = Marca.Blanco,
    surfaceContainer = Marca.Blanco,
    surfaceContainerHigh = Marca.Blanco,
    surfaceContainerHighest = Marca.Blanco,
)

/**
 * Applies the same light scheme and Poppins typography on every call; nothing here checks the
 * system dark setting, and shapes are left at their Material defaults.
 */
@Composable
fun Jump2botTheme(content: @Composable () -> Unit) {
    // Content reads these values through MaterialTheme.colorScheme and MaterialTheme.typography;
    // because every surfaceContainer role is set to white, components that fill with those roles
    // render white rather than a tinted tone.
    MaterialTheme(colorScheme = Esquema, typography = Tipografia, content = content)
}
