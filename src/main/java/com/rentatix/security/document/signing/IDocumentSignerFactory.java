package com.rentatix.security.document.signing;

/**
 * TODO
 */
public interface IDocumentSignerFactory  {
}
