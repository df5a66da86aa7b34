package com.fenlelia.jump2bot.receptor;

public final class R {
  private R() {}

  /** Identificadores de los textos del receptor. */
  public static final class string {
    public static int receptor_abrir_ajustes = 2131558677;
    public static int receptor_aceptar = 2131558678;
    public static int receptor_ahora_no = 2131558679;
    public static int receptor_apartados = 2131558680;
    public static int receptor_bateria_aviso = 2131558681;
    public static int receptor_bateria_boton = 2131558682;
    public static int receptor_cancelar = 2131558683;
    public static int receptor_codigo = 2131558684;
    public static int receptor_consentimiento_adonde = 2131558685;
    public static int receptor_consentimiento_cuanto = 2131558686;
    public static int receptor_consentimiento_que = 2131558687;
    public static int receptor_consentimiento_quien = 2131558688;
    public static int receptor_desvincular = 2131558689;
    public static int receptor_desvincular_pregunta = 2131558690;
    public static int receptor_elegir_sim = 2131558691;
    public static int receptor_error_codigo_invalido = 2131558692;
    public static int receptor_error_demasiados_intentos = 2131558693;
    public static int receptor_error_escaner = 2131558694;
    public static int receptor_error_inesperado = 2131558695;
    public static int receptor_error_mal_escrito = 2131558696;
    public static int receptor_error_sin_conexion = 2131558697;
    public static int receptor_escanear = 2131558698;
    public static int receptor_estado_titulo = 2131558699;
    public static int receptor_faltan_permisos = 2131558700;
    public static int receptor_leer_sms_aviso = 2131558701;
    public static int receptor_leer_sms_boton = 2131558702;
    public static int receptor_linea_activa = 2131558703;
    public static int receptor_linea_desvinculada = 2131558704;
    public static int receptor_pedir_de_nuevo = 2131558705;
    public static int receptor_pendientes = 2131558706;
    public static int receptor_presentacion = 2131558707;
    public static int receptor_presentacion_titulo = 2131558708;
    public static int receptor_privacidad = 2131558709;
    public static int receptor_prueba_ayuda = 2131558710;
    public static int receptor_prueba_confirmada = 2131558711;
    public static int receptor_prueba_esperando = 2131558712;
    public static int receptor_prueba_listo = 2131558713;
    public static int receptor_prueba_saltar = 2131558714;
    public static int receptor_prueba_sin_llegar = 2131558715;
    public static int receptor_prueba_titulo = 2131558716;
    public static int receptor_quitar = 2131558717;
    public static int receptor_quitar_pregunta = 2131558718;
    public static int receptor_rcs_aviso = 2131558719;
    public static int receptor_se_pierden = 2131558720;
    public static int receptor_sim = 2131558721;
    public static int receptor_titulo = 2131558722;
    public static int receptor_ultimo_sms = 2131558723;
    public static int receptor_ultimo_sms_ninguno = 2131558724;
    public static int receptor_vincular = 2131558725;
    public static int receptor_vincular_ayuda = 2131558726;
    public static int receptor_vincular_otra = 2131558727;
    public static int receptor_volver_a_vincular = 2131558728;
    public static int acerca_de_ver_completa = 2131558729;
    public static int permisos_aceptar = 2131558730;
    public static int permisos_rechazar = 2131558731;
    public static int receptor_atras = 2131558732;
    public static int receptor_bateria_permitir = 2131558733;
    public static int receptor_faltan_permisos_ajustes = 2131558734;
    public static int receptor_leer_sms_ajustes = 2131558735;
    public static int receptor_leer_sms_permitir = 2131558736;
    public static int receptor_prueba_ajustes = 2131558737;
    public static int receptor_prueba_cerrar = 2131558738;
    public static int receptor_vincular_escanear = 2131558739;

    private string() {}
  }
}
