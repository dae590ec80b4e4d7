package de.obvara.pimi.task;

/**
 * TODO
 */
public class UpdateTask {

}
