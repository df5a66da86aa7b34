package com.fenlelia.jump2bot.admin.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Result for a resume effect whose pause and dispose step has no cleanup.
 */
class AvisosOnPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nada que hacer al pausar o al salir de la composición.
    }
}
