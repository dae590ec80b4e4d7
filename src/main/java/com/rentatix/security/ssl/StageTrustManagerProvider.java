package com.rentatix.security.ssl;

/**
 * TODO
 */
public class StageTrustManagerProvider  {
}
