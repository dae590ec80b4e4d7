/*
 * Holds one service error for JSON transport, with code and message as plain strings. The details
 * list starts out empty, so callers can add entries through getDetails without first calling a
 * setter.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.ArrayList;
import java.util.List;

/**
 * An error reported by a service: a code, a message and optional details.
 */
public class DtoError {

	private String code;

	private String message;

	/**
	 * Left out of the JSON while empty, so an error without details is written with just code and
	 * message.
	 */
	@JsonInclude(Include.NON_EMPTY)
	private List<DtoErrorDetail> details = new ArrayList<>();

	public DtoError() {
		super();
	}

	public DtoError(String code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns the list held in the field itself, so adding to it changes this error.
	 */
	public List<DtoErrorDetail> getDetails() {
		return details;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDetails(List<DtoErrorDetail> details) {
		this.details = details;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return code + ": " + message; //$NON-NLS-1$
	}

}
