package de.obvara.stage.trusted.text.check;

/**
 * TODO
 */
public class CollectMisc {

}
