package de.obvara.web.service.common;

import javax.xml.bind.annotation.XmlType;

/**
 * The argument list of SOAP calls (a {@link Map}).
 */
@XmlType(name = "args")
public class Args extends Map {

	/**
	 * Adds nothing to Map except the XML type name "args".
	 */
	public Args() {
		super();
	}

}
