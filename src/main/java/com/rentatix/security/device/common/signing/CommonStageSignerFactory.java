package com.rentatix.security.device.common.signing;

/**
 * TODO
 */
public class CommonStageSignerFactory  {
}
