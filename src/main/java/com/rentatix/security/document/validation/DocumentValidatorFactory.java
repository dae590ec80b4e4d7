package com.rentatix.security.document.validation;

/**
 * TODO
 */
public class DocumentValidatorFactory  {
}
