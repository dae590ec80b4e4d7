package com.rentatix.security.app.validation.info;

/**
 * TODO
 */
public class SignatureInfo  {
}
