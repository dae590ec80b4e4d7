package com.rentatix.claptz.common.properties.swt;

/**
 * TODO
 */
public abstract class CommonPropertiesPage<T> extends org.eclipse.jface.preference.PreferencePage {

}
