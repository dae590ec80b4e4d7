package com.rentatix.api.common;

import de.obvara.tools.functor.IArgs;

/**
 * Common lifecycle of an API: connect and disconnect.
 * 
 */
public interface IAPI {

	/**
	 * Implementations in this package accept a connect while already connected.
	 */
	public void connect(IArgs args) throws APIException;

	public void disconnect() throws APIException;
}
