/*
 * Build environments that setCountry uses to choose which URL tables to load.
 */
package com.lorvotro.micocacolaandina.client;

public enum ENVIRONMENT {
    PROD,
    QA,
    STG
}
