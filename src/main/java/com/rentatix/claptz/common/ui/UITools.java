package com.rentatix.claptz.common.ui;

/**
 * TODO
 */
public class UITools {

}
