/*
 * Gives a view over a DSS request. It rejects a null request and, once at construction, gathers
 * the values of its AdditionalProfile elements into a set that subclasses can query.
 */
package de.obvara.ais;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.RequestBaseType;

public abstract class BaseRequestFacade<T extends RequestBaseType> {

	/**
	 * Filled only in the constructor, so elements added to the request later are not seen. It is
	 * an empty immutable set when the request has no optional inputs.
	 */
	private Set<String> additionalProfiles;

	protected final T baseRequest;

	protected BaseRequestFacade(T baseRequest) {
		super();
		if (baseRequest == null) {
			throw new IllegalArgumentException();
		}
		this.baseRequest = baseRequest;
		// initialize known additional profile elements for convenience
		initializeAdditionalProfiles();
	}

	public Set<String> getAdditionalProfiles() {
		return this.additionalProfiles;
	}

	/**
	 * Collects the values of all AdditionalProfile elements from the optional inputs.
	 */
	private void initializeAdditionalProfiles() {
		AnyType optionalInputs = baseRequest.getOptionalInputs();
		if (optionalInputs == null) {
			additionalProfiles = Collections.emptySet();
		} else {
			Set<String> values = new HashSet<String>();
			for (Object any : optionalInputs.getAny()) {
				// Matching uses the local name only, so an AdditionalProfile from any namespace
				// counts, and duplicate values collapse in the set.
				if (any instanceof JAXBElement
						&& "AdditionalProfile".equals(((JAXBElement<?>) any).getName().getLocalPart())) {
					values.add((String) ((JAXBElement<?>) any).getValue());
				}
			}
			additionalProfiles = values;
		}
	}

}
