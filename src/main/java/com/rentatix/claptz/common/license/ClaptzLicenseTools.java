package com.rentatix.claptz.common.license;

/**
 * TODO
 */
public class ClaptzLicenseTools {

}
