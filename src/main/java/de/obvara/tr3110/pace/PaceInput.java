package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public abstract class PaceInput {
}
