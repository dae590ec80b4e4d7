package com.rentatix.claptz.common.preferences.swt;

/**
 * TODO
 */
public abstract class CommonPreferencesPage {

}
