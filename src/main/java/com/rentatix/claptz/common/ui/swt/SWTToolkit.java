package com.rentatix.claptz.common.ui.swt;

/**
 * TODO
 */
public class SWTToolkit {

}
