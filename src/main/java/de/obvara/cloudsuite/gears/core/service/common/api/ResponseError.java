package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * The error response of this service layer, based on the generic JAX-RS
 * error response.
 */
public class ResponseError extends de.obvara.tools.jaxrs.exception.ResponseError {

}
