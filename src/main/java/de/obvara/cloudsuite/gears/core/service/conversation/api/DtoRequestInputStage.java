package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stage in which the service asks the client for input: an optional message and the
 * values it asks for (by name, with their defaults); the client answers with an acknowledge
 * carrying the values.
 */
public class DtoRequestInputStage extends DtoReplyStage {

	/**
	 * Handed to the superclass in the constructor to mark this kind of stage.
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:RequestInput"; //$NON-NLS-1$

	@JsonInclude(Include.NON_NULL)
	private String message;

	/**
	 * Keys are the value names, values their defaults; insertion order is kept and an empty map is
	 * left out of the JSON.
	 */
	@JsonInclude(Include.NON_EMPTY)
	private Map<String, Object> inputs = new LinkedHashMap<>();

	public DtoRequestInputStage() {
		super(SCHEME);
	}

	public Map<String, Object> getInputs() {
		return inputs;
	}

	public String getMessage() {
		return message;
	}

	public void setInputs(Map<String, Object> inputs) {
		this.inputs = inputs;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
