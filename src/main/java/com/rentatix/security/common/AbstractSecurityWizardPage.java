package com.rentatix.security.common;

/**
 * TODO
 */
public class AbstractSecurityWizardPage  {
}
