package de.obvara.processor.document.model;

/**
 * TODO
 */
public class EnumPrintArea extends de.obvara.tools.enumeration.EnumItem {

}
