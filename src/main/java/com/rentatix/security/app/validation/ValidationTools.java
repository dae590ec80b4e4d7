package com.rentatix.security.app.validation;

/**
 * TODO
 */
public class ValidationTools  {
}
