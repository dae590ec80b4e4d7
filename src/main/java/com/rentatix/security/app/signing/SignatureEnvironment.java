package com.rentatix.security.app.signing;

/**
 * TODO
 */
public class SignatureEnvironment  {
}
