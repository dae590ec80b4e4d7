package de.obvara.security.smartcard.app.common;

/**
 * A certificate application reading the card holder certificates bound to it by the card info
 * (with their CA and attribute certificates).
 */
public class GenericExtractCertificateApp extends AbstractExtractCertificateApp {
}
