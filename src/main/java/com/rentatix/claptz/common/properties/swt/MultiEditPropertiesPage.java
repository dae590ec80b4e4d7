package com.rentatix.claptz.common.properties.swt;

/**
 * TODO
 */
public abstract class MultiEditPropertiesPage extends CommonPropertiesPage<Object> {

}
