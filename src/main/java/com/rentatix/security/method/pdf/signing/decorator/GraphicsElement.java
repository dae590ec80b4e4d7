package com.rentatix.security.method.pdf.signing.decorator;

/**
 * TODO
 */
public class GraphicsElement  {
}
