package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

/**
 * An artifact a service produced (for example a rendered page of a viewer): its name, kind and
 * the document holding it.
 */
public class DtoArtifact {

	private String name;

	/**
	 * Unlike the name, which is always written (null included), the type and the document are left
	 * out of the JSON when null.
	 */
	@JsonInclude(Include.NON_NULL)
	private String type;

	@JsonInclude(Include.NON_NULL)
	private TransportDocument document;

	public DtoArtifact() {
		super();
	}

	public DtoArtifact(String name, String type, TransportDocument document) {
		super();
		this.name = name;
		this.type = type;
		this.document = document;
	}

	public TransportDocument getDocument() {
		return document;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

}
