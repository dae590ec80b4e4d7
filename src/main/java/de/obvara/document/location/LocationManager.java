package de.obvara.document.location;

/**
 * TODO
 */
public class LocationManager {

}
