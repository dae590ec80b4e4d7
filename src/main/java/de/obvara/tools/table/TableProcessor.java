package de.obvara.tools.table;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * A stage in a chain of table processors: {@link #open(ITableType)}, then
 * {@link #process(ITableRecord)} for each record, then {@link #close()}. The base passes
 * everything on to the chained processor (with {@link #getChainedType()} as type) and returns
 * its result, or the record itself at the end of the chain.
 * 
 * @param <R>
 *            the result of processing a record
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TableProcessor<R> implements IElementConfigurable, IElementSerializable {

	// Raw type: the chained processor may have another result type, and its result is cast to R
	// unchecked.
	private TableProcessor chainedProcessor;

	private ITableType activeType;

	public TableProcessor() {
		super();
	}

	public void close() throws TableProcessingException {
		// Cleared before closing the chain, so isOpen() is false even if the chained close throws.
		activeType = null;
		if (chainedProcessor != null) {
			chainedProcessor.close();
		}
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		// nothing to configure in the base
	}

	/**
	 * @return the type given to {@link #open(ITableType)}, null when closed
	 */
	public ITableType getActiveType() {
		return activeType;
	}

	public TableProcessor getChainedProcessor() {
		return chainedProcessor;
	}

	/**
	 * @return the type the chained processor is opened with; the active type by default
	 */
	protected ITableType getChainedType() {
		return activeType;
	}

	public boolean isOpen() {
		return activeType != null;
	}

	public void open(ITableType type) throws TableProcessingException {
		// Set before opening the chain, so getChainedType() overrides can read the active type.
		this.activeType = type;
		if (chainedProcessor != null) {
			chainedProcessor.open(getChainedType());
		}
	}

	public R process(ITableRecord record) throws TableProcessingException {
		if (chainedProcessor != null) {
			// Unchecked cast; a mismatching R fails only where the caller uses the result.
			return (R) chainedProcessor.process(record);
		}
		// At the end of the chain the record itself is the result, so R must fit the record.
		return (R) record;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// nothing to write in the base
	}

	public void setChainedProcessor(TableProcessor chainedProcessor) {
		this.chainedProcessor = chainedProcessor;
	}
}
