package com.rentatix.claptz.common.settings;

/**
 * TODO
 */
public class SettingsContext implements ISettingsContext {

}
