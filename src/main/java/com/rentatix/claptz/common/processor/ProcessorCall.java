package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The call of a processor as edited by properties pages: the processor factory (by id or as
 * factory) and the args the processor is created with, kept in an args container.
 */
public abstract class ProcessorCall {

	protected ProcessorCall() {
		super();
	}

	/**
	 * The args holding the call (the factory and its args, as an instance spec in args form).
	 */
	public abstract IArgs getArgsContainer();

	/**
	 * The args the processor is created with (modifiable).
	 */
	public abstract IArgs getProcessorFactoryArgs();

	/**
	 * The id of the processor factory.
	 */
	@SuppressWarnings("rawtypes")
	public String getProcessorFactoryId() throws ObjectCreationException {
		// The id comes from the resolved factory, so an unknown factory throws here; null only if
		// getRealFactory returns null.
		IFactory factory = getRealFactory();
		return factory == null ? null : factory.getId();
	}

	/**
	 * The processor factory.
	 * 
	 * @throws ObjectCreationException
	 *             if the call names no factory or an unknown one
	 */
	@SuppressWarnings("rawtypes")
	public abstract IFactory getRealFactory() throws ObjectCreationException;

}
