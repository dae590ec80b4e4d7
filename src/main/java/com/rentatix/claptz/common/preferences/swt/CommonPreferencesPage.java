package com.rentatix.claptz.common.preferences.swt;

/**
 * TODO
 */
public abstract class CommonPreferencesPage extends org.eclipse.jface.preference.PreferencePage {

}
