package com.rentatix.claptz.tools.ui.swt;

/**
 * TODO
 */
public class SWTStageTools {

}
