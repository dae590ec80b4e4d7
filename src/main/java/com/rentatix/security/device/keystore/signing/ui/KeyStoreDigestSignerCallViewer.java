package com.rentatix.security.device.keystore.signing.ui;

/**
 * TODO
 */
public class KeyStoreDigestSignerCallViewer  {
}
