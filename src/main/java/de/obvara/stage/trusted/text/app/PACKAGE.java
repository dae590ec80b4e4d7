package de.obvara.stage.trusted.text.app;

/**
 * TODO
 */
class PACKAGE {

}
