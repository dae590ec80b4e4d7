package com.rentatix.claptz.common.preferences;

/**
 * TODO
 */
public interface IPreferencesPageFactory {

}
