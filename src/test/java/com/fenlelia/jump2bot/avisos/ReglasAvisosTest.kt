/*
 * Checks the pure notification rules with fixed inputs and no Android runtime. One test covers
 * three things: how three boolean flags choose an EstadoAvisos, how two flags choose a
 * PasoActivar, and how a state and step pair chooses a TextoAvisos. The other test covers how
 * suscripcionDe and idDeNumero treat blank or null input.
 */
package com.fenlelia.jump2bot.avisos

import com.fenlelia.jump2bot.avisos.logica.EstadoAvisos
import com.fenlelia.jump2bot.avisos.logica.PasoActivar
import com.fenlelia.jump2bot.avisos.logica.SuscripcionFcm
import com.fenlelia.jump2bot.avisos.logica.TextoAvisos
import com.fenlelia.jump2bot.avisos.logica.estadoAvisos
import com.fenlelia.jump2bot.avisos.logica.idDeNumero
import com.fenlelia.jump2bot.avisos.logica.pasoAlActivar
import com.fenlelia.jump2bot.avisos.logica.suscripcionDe
import com.fenlelia.jump2bot.avisos.logica.textoAvisos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Las reglas de los avisos: estado y texto de la tarjeta, paso al activar, suscripción y extra del aviso. */
class ReglasAvisosTest {
    @Test
    fun estadoPasoYTextoDeLaTarjeta() {
        // With the first flag false the expected state is NO_DISPONIBLE even though both other
        // flags are true, so that flag outranks the other two in the cases asserted.
        assertEquals(EstadoAvisos.NO_DISPONIBLE, estadoAvisos(false, true, true))
        assertEquals(EstadoAvisos.ACTIVADOS, estadoAvisos(true, true, true))
        assertEquals(EstadoAvisos.SIN_PERMISO, estadoAvisos(true, true, false))
        // With the second flag false the state is DESACTIVADOS here and on the next line, whatever
        // the third flag is.
        assertEquals(EstadoAvisos.DESACTIVADOS, estadoAvisos(true, false, true))
        assertEquals(EstadoAvisos.DESACTIVADOS, estadoAvisos(true, false, false))
        assertEquals(PasoActivar.REGISTRAR, pasoAlActivar(true, false))
        assertEquals(PasoActivar.PEDIR_PERMISO, pasoAlActivar(false, true))
        assertEquals(PasoActivar.ABRIR_AJUSTES, pasoAlActivar(false, false))
        assertEquals(TextoAvisos.ENCENDIDOS, textoAvisos(EstadoAvisos.ACTIVADOS, PasoActivar.REGISTRAR))
        // The same SIN_PERMISO state maps to APAGADOS or BLOQUEADOS depending on the step, so
        // textoAvisos needs both arguments.
        assertEquals(TextoAvisos.APAGADOS, textoAvisos(EstadoAvisos.SIN_PERMISO, PasoActivar.PEDIR_PERMISO))
        assertEquals(TextoAvisos.APAGADOS, textoAvisos(EstadoAvisos.DESACTIVADOS, PasoActivar.REGISTRAR))
        assertEquals(TextoAvisos.BLOQUEADOS, textoAvisos(EstadoAvisos.SIN_PERMISO, PasoActivar.ABRIR_AJUSTES))
    }

    @Test
    fun suscripcionYNumeroDelAviso() {
        assertEquals(SuscripcionFcm("tok"), suscripcionDe("tok"))
        // Whitespace-only input gives null, not a subscription with a blank token.
        assertNull(suscripcionDe(" "))
        assertEquals("n7", idDeNumero("n7"))
        assertNull(idDeNumero(null))
        assertNull(idDeNumero("  "))
    }
}
