/*
 * Exposes an includes filter, an excludes filter and a threshold of a scripted service as bean
 * properties: each setter declares a value under a fixed key, and the matching getter reads that
 * key's default value from the declaration block.
 */
package de.obvara.security.service.certificate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.common.DeclarationTools;

public class MonitorCertificatesService extends ScriptedService {
	public MonitorCertificatesService() {
		super();
	}

	public MonitorCertificatesService(IFactory factory) {
		super(factory);
	}

	public String getExcludes() {
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "filter.excludes", Args.create());
	}

	public String getIncludes() {
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "filter.includes", Args.create());
	}

	public Number getThreshold() {
		return DeclarationTools.getDeclarationDefaultValueAsInt(
				getDeclarationBlock(), "threshold", Args.create());
	}

	/**
	 * Each getter and its setter must use the same key string, or a stored value is never read
	 * back.
	 */
	public void setExcludes(String excludes) {
		declare("filter.excludes", excludes);
	}

	public void setIncludes(String includes) {
		declare("filter.includes", includes);
	}

	public void setThreshold(int threshold) {
		declare("threshold", threshold);
	}

}
