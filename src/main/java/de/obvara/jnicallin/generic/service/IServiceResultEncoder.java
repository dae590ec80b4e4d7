/*
 * Contract for turning a service result into its transfer form. The two keys name the single entry
 * that wraps plain values and exceptions.
 */
package de.obvara.jnicallin.generic.service;

import java.io.IOException;

public interface IServiceResultEncoder {

	public static final String ARG__WRAPPED = "_wrapped"; //$NON-NLS-1$

	public static final String ARG__EXCEPTION = "_exception"; //$NON-NLS-1$

	public Object encode(Object result) throws IOException;

	public String getContentType();
}
