package com.rentatix.claptz.common.wizard.swt;

/**
 * TODO
 */
public class ProcessorFactorySelectionTreePage {

}
