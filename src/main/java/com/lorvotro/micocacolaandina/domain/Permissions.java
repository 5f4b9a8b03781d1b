/*
 * Gathers string keys as public constants so that other code can name menu entries and payment
 * options through one symbol instead of repeating literals. The class has no state and no methods,
 * and each member is a compile-time constant String.
 */
package com.lorvotro.micocacolaandina.domain;

/**
 * No instance is needed; the constants are read statically, for example Permissions.MENU_SALDO,
 * which yields "MenuSaldo".
 */
public class Permissions {

    // Constantes para permisos
    public static final String MENU_SALDO = "MenuSaldo";
    /**
     * The Java name and the key text do not always match: this constant holds "Boton_Flotante",
     * and MENU_DESCUENTOS holds "MenuCombos", so search by the string value when tracing a key.
     */
    public static final String MENU_NUEVO_PEDIDO = "Boton_Flotante";
    public static final String MENU_TICKETS = "Menu_MisTickets";
    public static final String MENU_ALERTAS = "MenuAlertasYAvisos";
    public static final String MENU_PERFIL = "MenuPerfil";
    public static final String MENU_CONCURSOS = "MenuCampanias";
    public static final String MENU_ENCUESTAS = "MenuEncuesta";
    public static final String MENU_MANUALES = "MenuManuales";
    public static final String MENU_PROMOCIONES = "MenuPromociones";
    public static final String MENU_DESCUENTOS = "MenuCombos";
    public static final String MENU_PEDIDO_SUGERIDO = "Menu_PedidoSugerido";
    public static final String MENU_PEDIDOS = "MenuPedidos";
    public static final String MENU_PAGOS = "MenuPagos";
    public static final String MENU_PRE_PEDIDOS = "MenuPrePedidos";
    public static final String MENU_CAPACITACION = "MenuCapacitacion";
    /**
     * Keys differ in spelling style, with or without an underscore after Menu and with other
     * prefixes such as this one. A new or edited key must therefore be copied character for
     * character, because String equals is case-sensitive.
     */
    public static final String MENU_WABI = "MostrarMenuWabi";
    public static final String MENU_INTEGRACION_ALTSCORE = "IntegracionAltScore";
    public static final String MENU_TPOS_INI_VOLVER = "TPosINI_BotonVolver";
    public static final String MENU_CONTACTO = "MenuContact";
    public static final String MENU_NOTICIAS = "MenuNoticias";
    public static final String MENU_PAGOS_DIGITALES = "Menu_PortalPagosDigitales";
    public static final String MENU_MIS_RECOMPENSAS = "Menu_IntegracionMET";
    /**
     * These five keys share the B2BRegional suffix.
     */
    public static final String MENU_CCTC_B2B = "CocaColaEnTuCasaB2BRegional";
    public static final String MENU_MIS_DESCUENTOS_B2B = "MisDescuentosB2BRegional";
    public static final String MENU_COMBOS_DIGITALES_B2B = "CombosDigitalesB2BRegional";
    public static final String MENU_MIS_BONIFICACIONES_B2B = "MisBonificacionesB2BRegional";
    public static final String MENU_GESTOR_DOCUMENTAL_B2B = "GestorDocumentalB2BRegional";
    /**
     * The PERMITIR_ constants, down to PERMITIR_CABAL_CREDITO, hold one key per card option rather
     * than a menu entry, even though they sit in the same class.
     */
    public static final String PERMITIR_AGREGAR_TARJETA_DEBITO = "PermitirAgregarTarjetaDebito";
    public static final String PERMITIR_AGREGAR_TARJETA_CREDITO = "PermitirAgregarTarjetaCredito";
    public static final String PERMITIR_VISA_DEBITO = "PermitirVisaDebito";
    public static final String PERMITIR_VISA_CREDITO = "PermitirVisaCredito";
    public static final String PERMITIR_MASTERCARD_DEBITO = "PermitirMastercardDebito";
    public static final String PERMITIR_MASTERCARD_CREDITO = "PermitirMastercardCredito";
    public static final String PERMITIR_MAESTRO_DEBITO = "PermitirMaestroDebito";
    public static final String PERMITIR_AMEX = "PermitirAmex";
    public static final String PERMITIR_NARANJA_CREDITO = "PermitirNaranjaCredito";
    public static final String PERMITIR_CABAL_DEBITO = "PermitirCabalDebito";
    public static final String PERMITIR_CABAL_CREDITO = "PermitirCabalCredito";
    public static final String MENU_AHORROS = "Menu_MisAhorros";
    /**
     * The Menu_HotSale keys form a family: the bare key plus four keys that extend it with a
     * suffix.
     */
    public static final String MENU_HOT_SALE = "Menu_HotSale";
    public static final String MENU_HOT_SALE_MIS_DATOS = "Menu_HotSale_MisDatos";
    public static final String MENU_HOT_SALE_ENTREGAR = "Menu_HotSale_EntregarProductos";
    public static final String MENU_HOT_SALE_RECIBIR = "Menu_HotSale_RecibirProductos";
    public static final String MENU_HOT_SALE_HISTORIAL = "Menu_HotSale_HistorialEntregas";
    public static final String MENU_QRC_PROMOCIONES = "MenuQRCPromociones";
    public static final String MENU_SCAN_QR_PAGOS = "Menu_PagoScanQR";
    public static final String MENU_VISITA_PLANTA = "Menu_VisitaPlanta";
    public static final String MENU_CONCURSO_EXTERNO = "MenuConcursoExterno";

}
