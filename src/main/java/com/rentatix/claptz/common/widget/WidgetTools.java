package com.rentatix.claptz.common.widget;

/**
 * TODO
 */
public class WidgetTools {

}
