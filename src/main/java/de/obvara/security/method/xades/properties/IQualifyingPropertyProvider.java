package de.obvara.security.method.xades.properties;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Node;

/**
 * Writes one XAdES qualifying property into its properties container
 * (signed/unsigned, signature/data object properties).
 */
public interface IQualifyingPropertyProvider {

	/**
	 * @return <code>true</code> for a signature property, <code>false</code> for a
	 *         data object property.
	 */
	public boolean isSignatureProperty();

	/**
	 * @return <code>true</code> for a signed property.
	 */
	public boolean isSignedProperty();

	/**
	 * Write the property; <code>parent</code> creates the container on first use.
	 */
	public void marshal(XMLSignatureFactory factory, DOMSignContext context,
			Supplier<Node> parent) throws MarshalException;

}
