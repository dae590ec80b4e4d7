package com.rentatix.claptz.common.preferences;

/**
 * TODO
 */
public class PreferencesPageOutlet {

}
