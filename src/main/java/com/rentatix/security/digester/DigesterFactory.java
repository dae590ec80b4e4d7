package com.rentatix.security.digester;

/**
 * TODO
 */
public class DigesterFactory  {
}
