package de.obvara.stage.trusted;

/**
 * TODO
 */
class PACKAGE {

}
