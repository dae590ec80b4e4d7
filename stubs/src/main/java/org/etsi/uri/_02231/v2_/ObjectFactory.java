// Stand-in for the ETSI TS 102 231 v2 trust-service status list JAXB schema classes (object factory).
package org.etsi.uri._02231.v2_;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the schema classes and element declarations of namespace http://uri.etsi.org/02231/v2#.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The factory generated by JAXB for this schema creates every type and global element; this
	 * one creates only this type.
	 */
	public TSLSchemeInformationType createTSLSchemeInformationType() {
		return new TSLSchemeInformationType();
	}
}
