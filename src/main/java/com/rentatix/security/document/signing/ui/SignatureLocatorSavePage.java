package com.rentatix.security.document.signing.ui;

/**
 * TODO
 */
public class SignatureLocatorSavePage  {
}
