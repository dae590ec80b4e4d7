package com.rentatix.security.method.pdf.signing.ui;

/**
 * TODO
 */
public class PDFCertificationPage  {
}
