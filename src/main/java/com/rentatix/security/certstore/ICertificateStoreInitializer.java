package com.rentatix.security.certstore;

/**
 * Marks the processor that fills a new certificate store with the default certificates (looked up
 * by this result type).
 */
public interface ICertificateStoreInitializer {
}
