package de.obvara.directorysigner.validation;

/**
 * Marker type for states that contain other states.
 */
public interface IVSCompositeElement extends IVSSecureElement {

	// no additional contract
}
