package com.rentatix.security.app.validation.standard;

/**
 * TODO
 */
public class StandardCertificateValidatorFactory  {
}
