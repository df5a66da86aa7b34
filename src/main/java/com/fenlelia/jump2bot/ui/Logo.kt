/*
 * Shows the app's vertical logo drawable at a fixed 76 by 120 dp, with the app name string as its
 * accessibility description.
 */
package com.fenlelia.jump2bot.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.R

/**
 * Logo de la app en su variante vertical.
 */
@Composable
fun Logo(modifier: Modifier = Modifier) {
    // The fixed size is chained after the caller's modifier, so a size the caller sets comes first
    // and constrains it.
    Image(
        painter = painterResource(R.drawable.logo_vertical),
        contentDescription = stringResource(R.string.app_name),
        modifier = modifier.size(width = 76.dp, height = 120.dp),
    )
}
