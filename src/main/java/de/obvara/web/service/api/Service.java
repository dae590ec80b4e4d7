package de.obvara.web.service.api;

/**
 * Marker for the SOAP services of the product (published through JAX-WS / CXF).
 */
public interface Service {

}
