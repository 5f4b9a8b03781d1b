/*
 * Build targets; setCountry maps TERMINAL_POS_INI to the title and version suffixes.
 */
package com.lorvotro.micocacolaandina.client;

public enum TargetPlatform {
    APP_MCC,
    TERMINAL_POS_INI
}
