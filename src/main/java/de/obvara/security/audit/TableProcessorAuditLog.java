/*
 * Chains three processors in a fixed order: a view, an audit processor and a log processor. Each
 * record goes through the view, which forwards to the audit processor and then to the log. The
 * view's result is handed to the inherited process. The log writes to the logger named "audit."
 * plus the logger property. Configuration and serialization go to nested "view", "audit" and "log"
 * elements.
 */
package de.obvara.security.audit;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableProcessor;
import de.obvara.tools.table.TableProcessorLog;
import de.obvara.tools.table.TableProcessorView;
import de.obvara.tools.yalf.common.LogTools;

import java.util.List;

/**
 * A convenience table processor implementation using a view, audit and logging
 * table processor
 * 
 * 
 */
public class TableProcessorAuditLog<R> extends TableProcessor<R> {

	/**
	 * the attribute name for the logger
	 */
	protected static final String ATTR_LOGGER = "logger";

	private TableProcessorView<ITableRecord> tableProcessorView;

	private TableProcessorAudit<ITableRecord> tableProcessorAudit;

	private TableProcessorLog<ITableRecord> tableProcessorLog;

	/**
	 * The constructor prefixes "audit.", so this default gives the logger name
	 * "audit.audit.common".
	 */
	private String logger = "audit.common";

	public TableProcessorAuditLog() {
		super();
		this.tableProcessorView = new TableProcessorView<ITableRecord>();
		this.tableProcessorAudit = new TableProcessorAudit<ITableRecord>();
		this.tableProcessorLog = new TableProcessorLog<ITableRecord>();
		this.tableProcessorLog.setLog(LogTools.getLogger("audit."
				+ getLogger()));
		// The chain runs view to audit to log; this class opens and closes only the view directly.
		this.tableProcessorAudit.setChainedProcessor(tableProcessorLog);
		this.tableProcessorView.setChainedProcessor(this.tableProcessorAudit);
	}

	public void addViewColumn(TableColumn column) {
		// Changes the column set of the view processor's view type.
		this.tableProcessorView.getViewType().addColumn(column);
	}

	@Override
	public void close() throws TableProcessingException {
		// Only the head of the chain is closed here; audit and log are not closed directly by this
		// class.
		getTableProcessorView().close();
		super.close();
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);

		// A nested processor is configured only when its element is present; if it is absent, its
		// current settings stay.
		IElement filter = config.element("view");
		if (filter != null) {
			getTableProcessorView().configure(filter);
		}
		IElement audit = config.element("audit");
		if (audit != null) {
			getTableProcessorAudit().configure(audit);
		}
		IElement log = config.element("log");
		if (log != null) {
			getTableProcessorLog().configure(log);
		}
	}

	public String getLogger() {
		return logger;
	}

	public TableProcessorAudit<ITableRecord> getTableProcessorAudit() {
		return tableProcessorAudit;
	}

	public TableProcessorLog<ITableRecord> getTableProcessorLog() {
		return tableProcessorLog;
	}

	public TableProcessorView<ITableRecord> getTableProcessorView() {
		return tableProcessorView;
	}

	public String getTimestampDevice() {
		return getTableProcessorAudit().getTimestampDevice();
	}

	public List<ITableColumn> getViewColumns() {
		return tableProcessorView.getViewType().getColumns();
	}

	@Override
	public void open(ITableType type) throws TableProcessingException {
		super.open(type);
		// The view is opened after super.open, with the incoming type.
		getTableProcessorView().open(type);
	}

	@SuppressWarnings("unchecked")
	@Override
	public R process(ITableRecord item) throws TableProcessingException {
		// The item first passes through the view and its chain; the view's result is cast to
		// ITableRecord and passed to the inherited process.
		return (R) super.process((ITableRecord) getTableProcessorView()
				.process(item));
	}

	public void removeViewColumn(TableColumn column) {
		this.tableProcessorView.getViewType().removeColumn(column);
	}

	@Override
	public void serialize(IElement context) throws ElementSerializationException {
		super.serialize(context);
		// All three elements are always written, under the names configure reads.
		IElement view = context.newElement("view");
		getTableProcessorView().serialize(view);
		IElement audit = context.newElement("audit");
		getTableProcessorAudit().serialize(audit);
		IElement log = context.newElement("log");
		getTableProcessorLog().serialize(log);
	}

	public void setLogger(String logger) {
		this.logger = logger;
		// The log processor's logger is replaced at once; the new name is "audit." plus the given
		// value.
		this.getTableProcessorLog().setLog(LogTools.getLogger("audit."+getLogger()));
	}

	public void setTimestampDevice(String timestampDevice) {
		getTableProcessorAudit().setTimestampDevice(timestampDevice);
	}

}
