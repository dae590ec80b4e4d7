package de.obvara.swt.control.gedit;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import de.obvara.tools.event.INotificationSupport;

/**
 * The model a {@link GEditControl} shows and edits: its area in model coordinates and the
 * transformation from model to device coordinates. A change of the area is sent as an
 * AttributeChangedEvent of {@value #ATTR_GEDITMODELRECT}.
 */
public interface IGEditModel extends INotificationSupport {

	/**
	 * The attribute name carried by change events of the area. If getTransform returns null,
	 * EdgetCanvas falls back to its own transform.
	 */
	public static final String ATTR_GEDITMODELRECT = "gEditModelRect"; //$NON-NLS-1$

	/**
	 * The area of the model (model coordinates), or null if not known.
	 */
	public Rectangle2D getGEditModelRect();

	/**
	 * The transformation from model to device coordinates.
	 */
	public AffineTransform getTransform();

}
