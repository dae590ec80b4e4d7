package com.rentatix.security.method.pdf.validation;

/**
 * TODO
 */
public class PDFSignatureContainerValidatorFactory  {
}
