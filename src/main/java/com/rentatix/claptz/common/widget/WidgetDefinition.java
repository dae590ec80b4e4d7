package com.rentatix.claptz.common.widget;

/**
 * TODO
 */
public class WidgetDefinition implements IWidgetDefinition {

}
