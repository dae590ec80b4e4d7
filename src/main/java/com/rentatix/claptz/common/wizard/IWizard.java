package com.rentatix.claptz.common.wizard;

/**
 * TODO
 */
public interface IWizard {

}
