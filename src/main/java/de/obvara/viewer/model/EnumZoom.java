package de.obvara.viewer.model;

/**
 * TODO
 */
public class EnumZoom extends de.obvara.tools.enumeration.EnumItem {

}
