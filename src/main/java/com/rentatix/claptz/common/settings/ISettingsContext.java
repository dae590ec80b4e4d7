package com.rentatix.claptz.common.settings;

/**
 * TODO
 */
public interface ISettingsContext {

}
