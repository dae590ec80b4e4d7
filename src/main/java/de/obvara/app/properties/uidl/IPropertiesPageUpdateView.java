package de.obvara.app.properties.uidl;

import de.obvara.uidl.visitor.IUIDLUpdateView;

/**
 * The visitor of a properties page described in UIDL that shows the values of its scope in
 * the page's widgets.
 */
public interface IPropertiesPageUpdateView extends IUIDLUpdateView {

}
