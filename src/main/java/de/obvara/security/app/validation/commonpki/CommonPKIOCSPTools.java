/*
 * The arguments of a validation context are copied onto an OCSP service's setters. Missing
 * arguments fall back to fixed defaults: full depth, warning on missing URL, and a zero accept
 * period. The timeouts fall back to the service's current values, so a fresh service keeps 10000
 * and 30000. Only an OCSPDepth value is applied as the depth; any other result from the enum
 * lookup leaves the depth as it was.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Configures {@link CommonPKIOCSPService}s from validation arguments.
 */
public class CommonPKIOCSPTools {

	/**
	 * Apply the OCSP arguments ("ocspDepth", "ocspWarnOnNoURL",
	 * "ocspDefaultAcceptPeriod", "httpConnectTimeout", "httpReadTimeout").
	 */
	public static void configureOCSPService(CommonPKIOCSPService service, IArgs args) {
		Object depth = ArgTools.getEnumItem(args, OCSPDepth.META,
				CommonPKIValidationContextFactory.ARG_OCSP_DEPTH, OCSPDepth.FULL);
		if (depth instanceof OCSPDepth) {
			service.setOcspDepth((OCSPDepth) depth);
		}
		service.setWarnOnNoURL(ArgTools.getBool(args,
				CommonPKIValidationContextFactory.ARG_OCSP_WARN_ON_NO_URL, true));
		service.setDefaultAcceptPeriod(ArgTools.getInt(args,
				CommonPKIValidationContextFactory.ARG_OCSP_DEFAULT_ACCEPT_PERIOD, 0));
		service.setConnectTimeout(ArgTools.getInt(args,
				CommonPKIValidationContextFactory.ARG_HTTP_CONNECT_TIMEOUT,
				service.getConnectTimeout()));
		service.setReadTimeout(ArgTools.getInt(args,
				CommonPKIValidationContextFactory.ARG_HTTP_READ_TIMEOUT, service.getReadTimeout()));
	}

	/**
	 * Only the static method is meant to be used, so instances cannot be created.
	 */
	private CommonPKIOCSPTools() {
	}

}
