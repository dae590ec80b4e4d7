package com.rentatix.claptz.common.wizard;

/**
 * TODO
 */
public class WizardStyle {

}
