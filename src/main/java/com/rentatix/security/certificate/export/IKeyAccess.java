package com.rentatix.security.certificate.export;

/**
 * TODO
 */
public interface IKeyAccess  {
}
