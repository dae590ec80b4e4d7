package de.obvara.document.location;

/**
 * An object (typically a viewer) positions in which can be kept as {@link Location}s; its
 * history of visited locations is kept by the {@link LocationManager}.
 */
public interface ILocationSupport {

	/**
	 * The history of visited locations in this object.
	 */
	public default LocationManager getLocationManager() {
		// Kept per instance under a weak key, so the history goes away once this object is
		// collected.
		return LocationManager.get(this);
	}

}
