/*
 * A chain stage that writes each record as one line to a logger, then hands it on unchanged. It
 * logs only when a logger is set and enabled for the level. configure reads the level and
 * separator attributes and serialize writes them back, so a configured stage round-trips. The
 * logger comes only from setLog; without one the stage just forwards records.
 */
package de.obvara.tools.table;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Writes each record to a logger as one line of its column values (separated by the separator,
 * default ";") at the configured level (attribute "level", default INFO).
 * 
 * @param <R>
 *            the result of processing a record
 */
public class TableProcessorLog<R> extends TableProcessor<R> {

	private ILogger log;

	private Level level = Level.INFO;

	private String separator = ";"; //$NON-NLS-1$

	public TableProcessorLog() {
		super();
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		// An absent attribute keeps the current level. An unknown name fails configuration instead
		// of falling back.
		String levelName = config.attributeValue("level"); //$NON-NLS-1$
		if (levelName != null) {
			Level l = Level.parse(levelName);
			if (l == null) {
				throw new ConfigurationException("unknown log level '" + levelName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			level = l;
		}
		// The current separator is passed as the default, so without the attribute ";" or the
		// value set before stays.
		separator = config.attributeValue("separator", separator); //$NON-NLS-1$
	}

	public Level getLevel() {
		return level;
	}

	public ILogger getLog() {
		return log;
	}

	@Override
	public R process(ITableRecord record) throws TableProcessingException {
		if (log != null && log.isLoggable(level)) {
			StringBuilder sb = new StringBuilder();
			// The record's own type comes first and the type given to open is the fallback. With
			// neither, the record's toString is logged.
			ITableType type = record.getType() != null ? record.getType() : getActiveType();
			if (type != null) {
				for (ITableColumn column : type.getColumns()) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					Object value = record.get(column.getName(), null);
					// Binary values become Base64 so the line stays readable. For example, bytes
					// 1, 2, 3 give "AQID".
					if (value instanceof byte[]) {
						value = java.util.Base64.getEncoder().encodeToString((byte[]) value);
					}
					// A missing or null value gives an empty field, so a line always has one
					// separator fewer than there are columns.
					sb.append(value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
				}
			} else {
				sb.append(record);
			}
			log.log(level, sb.toString());
		}
		// Logging never changes what is passed on; the result comes from the chained stage.
		return super.process(record);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue("level", level.getName()); //$NON-NLS-1$
		element.setAttributeValue("separator", separator); //$NON-NLS-1$
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public void setLog(ILogger log) {
		this.log = log;
	}
}
