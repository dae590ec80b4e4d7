package com.rentatix.claptz.common.widget;

/**
 * TODO
 */
public interface IWidgetDefinition {

}
