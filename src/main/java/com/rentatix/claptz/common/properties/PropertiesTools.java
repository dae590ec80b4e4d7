package com.rentatix.claptz.common.properties;

/**
 * TODO
 */
public class PropertiesTools {

}
