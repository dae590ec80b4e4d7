package com.rentatix.security.document.signing;

/**
 * TODO
 */
public class DocumentSignerSessionFactory  {
}
