package com.rentatix.security.method.pdf.signing;

/**
 * TODO
 */
public class CommonSignatureDecorator  {
}
