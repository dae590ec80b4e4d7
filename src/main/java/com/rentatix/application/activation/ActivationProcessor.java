/*
 * Base for activation processors. It defines the argument keys shared by the activation wizard and
 * the processors, and reads the product key and e-mail from the processor arguments. It also wraps
 * the subclass's performActivation between progress-monitor begin and end calls.
 */
package com.rentatix.application.activation;

import de.obvara.biz.ws.server.onlineactivation.OnlineActivationException;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;

public abstract class ActivationProcessor extends CommonProcessor {
	public static final String ARG_PRODUCTKEY = "productKey";

	public static final String ARG_EMAIL = "email";

	public static final String ARG_PROTOCOL = "protocol";

	public static final String VALUE_PROTOCOL_ONLINE = "online";

	public static final String ARG_PROTOCOLPROCESSOR = "protocolProcessor";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param factory
	 */
	public ActivationProcessor(IFactory factory) {
		super(factory);
	}

	/**
	 * @see de.obvara.processor.common.CommonProcessor#basicRun()
	 */
	@Override
	protected final void basicRun() throws Exception {
		super.basicRun();
		// The progress monitor is optional, so both begin and end are guarded against null.
		if (getProgressMonitor() != null) {
			getProgressMonitor().begin(Msg.getString("ActivationProcessor.TaskBegin"), //$NON-NLS-1$
					0.0f);
		}
		try {
			// The finally block ends the monitor even when activation throws.
			performActivation();
		} finally {
			if (getProgressMonitor() != null) {
				getProgressMonitor().end();
			}
		}
		// ok() is reached only when performActivation returns normally; an exception skips it and
		// propagates out of basicRun.
		ok();
	}

	public String getEMail() {
		// Returns null when the argument is absent; getProductKey does the same.
		return ArgTools.getString(getArgs(), ARG_EMAIL, null);
	}

	public String getProductKey() {
		return ArgTools.getString(getArgs(), ARG_PRODUCTKEY, null);
	}

	protected abstract void performActivation() throws OnlineActivationException;

}
