package com.lorvotro.micocacolaandina.domain;

/**
 * An answer to one of the PIN security questions (PagoPreguntas), sent in
 * PagoBVWrapper.pRespuestasPreguntasPin. Nothing fills it yet: the wallet payment steps that
 * answer the questions are still to be written, and their fields come with them.
 */
public class PagoRespuestasPreguntas {
}
