/*
 * Calls the named method on the generic API registered under the "Java" id, passing an empty
 * argument set, and returns its result.
 */
package com.rentatix.api.java;

import com.rentatix.api.GenericAPITools;

import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.MethodException;

public class JavaAPITools {

	static public final String API_JAVA = "Java";

	static public Object call(String method) throws MethodException {
		return GenericAPITools.getGenericAPI(API_JAVA).invoke(method,
				Args.create());
	}
}
