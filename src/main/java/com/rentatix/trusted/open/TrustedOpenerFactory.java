/*
 * Factory registered under ID that builds a new TrustedOpener on each request and passes itself as
 * that opener's factory; the call arguments play no part in construction.
 */
package com.rentatix.trusted.open;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Factory creating a {@link TrustedOpener}
 */
public class TrustedOpenerFactory extends CommonProcessorFactory {

	/**
	 * The factory id
	 */
	public static final String ID = "com.rentatix.trusted.open.TrustedOpenerFactory";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.processor.common.CommonProcessorFactory#basicCreateInstance
	 * (de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected CommonProcessor basicCreateInstance(IArgs pArgs) {
		return new TrustedOpener(this);
	}
}
