package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A special {@link DtoError} that can be embedded in the details section of a
 * more complex base error.
 * 
 */
public class DtoErrorDetail extends DtoError {

	/**
	 * No-argument form leaves code and message unset, as required for bean-style deserialization.
	 */
	public DtoErrorDetail() {
		super();
	}

	/**
	 * Both values are passed unchanged to the base error.
	 */
	public DtoErrorDetail(String code, String message) {
		super(code, message);
	}

}
