package de.obvara.swt.viewer.codeexit;

/**
 * TODO
 */
public class ArgumentDeclarationViewer {

}
