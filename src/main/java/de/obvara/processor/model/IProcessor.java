package de.obvara.processor.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A processor: an object created by a factory with args, doing its work when started (a viewer,
 * a printer, an importer...). It sends a StartedEvent when started, an OkEvent when its work
 * succeeded and a StoppedEvent when stopped; a processor that finished (ok, cancelled or failed)
 * is stopped.
 * 
 * @param <T>
 *            the type of the result
 */
public interface IProcessor<T> extends IStartStop, INotificationSupport, IAttributeSupport {

	/**
	 * The args the factory created the processor with.
	 */
	public IArgs getArgs();

	/**
	 * The exception the work failed with, or null.
	 */
	public Throwable getException();

	public IFactory getFactory();

	/**
	 * The result of the work (once ok), or null.
	 */
	public T getResult();

	/**
	 * True once cancelled; such a processor is stopped.
	 */
	public boolean isCancelled();

	/**
	 * True once failed; getException() tells why.
	 */
	public boolean isFailed();

	/**
	 * True once the work succeeded; getResult() holds the result.
	 */
	public boolean isOk();

}
