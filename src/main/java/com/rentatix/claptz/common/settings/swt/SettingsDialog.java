package com.rentatix.claptz.common.settings.swt;

/**
 * TODO
 */
public class SettingsDialog {

}
