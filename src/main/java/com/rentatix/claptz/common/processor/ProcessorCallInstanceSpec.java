/*
 * Adapts an InstanceSpec, which must not be null, to ProcessorCall by delegating the args, the
 * factory id and the factory to the spec.
 */
package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link ProcessorCall} kept in an {@link InstanceSpec}: the spec's factory and args.
 */
@SuppressWarnings("rawtypes")
public class ProcessorCallInstanceSpec extends ProcessorCall {

	private final InstanceSpec spec;

	public ProcessorCallInstanceSpec(InstanceSpec spec) {
		super();
		if (spec == null) {
			throw new IllegalArgumentException("no instance spec"); //$NON-NLS-1$
		}
		this.spec = spec;
	}

	/**
	 * The spec in args form ("factory" and "args").
	 */
	@Override
	public IArgs getArgsContainer() {
		// The container is built by the spec's toArgs on every call.
		return spec.toArgs();
	}

	public InstanceSpec getInstanceSpec() {
		return spec;
	}

	@Override
	public IArgs getProcessorFactoryArgs() {
		return spec.getArgs();
	}

	@Override
	public String getProcessorFactoryId() throws ObjectCreationException {
		// The id stored in the spec is preferred; only when it is missing is the factory resolved
		// through getRealFactory and asked for its id, which may throw ObjectCreationException.
		String id = spec.getFactoryId();
		if (id != null) {
			return id;
		}
		return super.getProcessorFactoryId();
	}

	@Override
	public IFactory getRealFactory() throws ObjectCreationException {
		return spec.getRealFactory();
	}

	@Override
	public String toString() {
		return "ProcessorCall[" + spec + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
