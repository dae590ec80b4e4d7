package com.rentatix.instrument.fieldlist;

/**
 * FieldList Menu context.
 */
public class FieldListContext {

}
