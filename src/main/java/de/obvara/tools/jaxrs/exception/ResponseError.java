package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoError;
import de.obvara.tools.jaxrs.ServiceResponse;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Error description whenever an error is encountered within a cloud suite service
 */
@ApiModel(description = "Error description whenever an error is encountered within a cloud suite service")
@ServiceResponse
public class ResponseError {

	/**
	 * <b>_error</b>: the error detail information
	 */
	@JsonProperty("_error")
	@ApiModelProperty(value = "The error detail information")
	private DtoError error;

	/**
	 * Returns the same object that setError stored, or null if none was set. Jackson serializes it
	 * under the "_error" key, as the field annotation declares.
	 */
	public DtoError getError() {
		return this.error;
	}

	/**
	 * Nothing checks or copies the argument, so null is kept as is.
	 */
	public void setError(DtoError error) {
		this.error = error;
	}

}
