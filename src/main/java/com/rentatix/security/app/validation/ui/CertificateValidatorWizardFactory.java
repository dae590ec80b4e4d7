package com.rentatix.security.app.validation.ui;

/**
 * TODO
 */
public class CertificateValidatorWizardFactory  {
}
