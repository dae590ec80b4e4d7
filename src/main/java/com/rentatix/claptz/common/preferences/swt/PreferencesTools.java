package com.rentatix.claptz.common.preferences.swt;

/**
 * TODO
 */
public class PreferencesTools {

}
