package de.obvara.cwt.image;

import org.w3c.dom.Document;

/**
 * The metadata of an image container as a DOM.
 */
public interface IImageMetadata {

	/**
	 * The whole metadata tree as one W3C DOM document.
	 */
	public Document getDocument();

}
