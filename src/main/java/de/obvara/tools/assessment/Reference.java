/*
 * Type with no members, held by a check through setReference.
 */
package de.obvara.tools.assessment;

public class Reference {

}
