/*
 * Wraps every record that passes through so that an audit session can stamp it with a command,
 * sequence number, timestamp and seal before it goes to the chained processor. open builds an
 * AuditType whose columns surround the base columns with the audit fields, creates a session from
 * the Audit and starts a heartbeat every minute. It then emits a first record and, if the session
 * supplies one, a timestamp record. process tags data records "D", the heartbeat emits "H", and
 * close emits "C" plus an optional timestamp before it clears the session and type. One lock
 * orders all these emissions.
 */
package de.obvara.security.audit;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableProcessor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Append audit information to a table.
 * 
 * 
 */
public class TableProcessorAudit<R> extends TableProcessor<R> {

	/**
	 * See {@link IAuditable}. The audit information is stored in flat form in
	 * the wrapped record.
	 * 
	 * 
	 */
	class AuditableRecord implements IAuditable, ITableRecord {

		/**
		 * The wrapped record; the audit setters write into it, so audit values sit flat beside the
		 * data columns.
		 */
		private final ITableRecord item;
		/**
		 * Built once in the constructor, so values put into the wrapped record afterwards,
		 * including audit fields, do not change it.
		 */
		private final byte[] message;

		public AuditableRecord(ITableRecord item) {
			super();
			this.item = item;
			this.message = createMessage(item);
		}

		protected byte[] createMessage(ITableRecord item) {
			StringBuilder sb = new StringBuilder();
			// the message is built from the columns of the active type only,
			// joined by the session separator
			for (ITableColumn column : getActiveType().getColumns()) {
				// The separator goes only between values: values "x" and "y" give "x", separator,
				// "y". getAuditSession() must be non-null here, so records can only be built
				// between open and close.
				if (sb.length() > 0) {
					sb.append(new String(getAuditSession().getSeparator()));
				}
				// Each column is read with a null default and passed through
				// StringTools.safeString before it is appended.
				sb.append(StringTools.safeString(item.get(column.getName(),
						null)));
			}
			// The joined text is encoded as UTF-8.
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}

		public Object get(String key, Object theDefault) {
			return item.get(key, theDefault);
		}

		public String getAuditCommand() {
			return (String) get(colCommand.getName(), "");
		}

		public byte[] getAuditMessage() {
			return message;
		}

		public byte[] getAuditSeal() {
			return (byte[]) get(colSeal.getName(), null);
		}

		public int getAuditSequenceNumber() {
			// The cast unboxes, so a stored value must be an Integer or it throws
			// ClassCastException.
			return (int) get(colSequenceNumber.getName(), 0);
		}

		public long getAuditTimestamp() {
			// The stored value must be a Long; an Integer stored here would fail the cast.
			return (long) get(colTimestamp.getName(), 0L);
		}

		/**
		 * Reports the enclosing processor's audit type, not the wrapped record's type.
		 */
		public ITableType getType() {
			return auditType;
		}

		public void put(String key, Object value) {
			// Generic writes are rejected; audit values go in only through the typed setters,
			// which write to the wrapped record.
			throw new IllegalStateException();
		}

		public void setAuditCommand(String command) {
			this.item.put(colCommand.getName(), command);
		}

		public void setAuditSeal(byte[] seal) {
			this.item.put(colSeal.getName(), seal);
		}

		public void setAuditSequenceNumber(int sequenceNumber) {
			this.item.put(colSequenceNumber.getName(), sequenceNumber);
		}

		public void setAuditTimestamp(long timestamp) {
			this.item.put(colTimestamp.getName(), timestamp);
		}
	}

	/**
	 * Row meta data for tables beeing audited.
	 * 
	 * 
	 */
	class AuditType implements ITableType {

		private final ITableType baseType;
		private final List<ITableColumn> columns;

		public AuditType(ITableType baseType) {
			super();
			this.baseType = baseType;
			// Column order: command, sequence number, timestamp, then the base columns, and the
			// seal last.
			this.columns = createColumns();
		}

		protected List<ITableColumn> createColumns() {
			List<ITableColumn> result = new ArrayList<ITableColumn>();
			result.add(colCommand);
			result.add(colSequenceNumber);
			result.add(colTimestamp);
			result.addAll(baseType.getColumns());
			result.add(colSeal);
			return result;
		}

		public ITableRecord createRecord() {
			// Every record from this type is already wrapped, which lets the create methods below
			// cast the result to AuditableRecord.
			return new AuditableRecord(baseType.createRecord());
		}

		public List<ITableColumn> getColumns() {
			return columns;
		}

		public String getId() {
			return baseType.getId();
		}

	}

	private final TableColumn colTimestamp;

	private final TableColumn colSequenceNumber;

	private final TableColumn colCommand;

	private final TableColumn colSeal;

	private AuditSession auditSession;

	private Audit audit;

	private AuditType auditType;

	private ScheduledExecutorService executor;

	/**
	 * Heartbeat period in minutes; open uses it as both the initial delay and the rate.
	 */
	private static final long DELAY = 1L;

	private final Runnable heartbeat = new Runnable() {

		public void run() {
			try {
				// The exception is caught here because a task that throws under
				// scheduleAtFixedRate is never run again.
				onHeartbeat();
			} catch (TableProcessingException e) {
				// ignore
			}
		}
	};

	private Future<?> heartbeatFuture;

	/**
	 * Serialises data, heartbeat, opening and closing records, so the session and the chained
	 * processor handle them one at a time.
	 */
	private final Object lock = new Object();

	public TableProcessorAudit() {
		super();
		this.colCommand = new TableColumn("auditCommand");
		this.colTimestamp = new TableColumn("auditTimestamp");
		this.colSequenceNumber = new TableColumn("auditSequenceNumber");
		this.colSeal = new TableColumn("auditSeal");
		setAudit(Audit.createNew("DEFAULT"));
	}

	@Override
	public void close() throws TableProcessingException {
		// Future heartbeats are cancelled before the closing record is written.
		if (this.heartbeatFuture != null) {
			this.heartbeatFuture.cancel(false);
			this.heartbeatFuture = null;
		}
		if (this.executor != null) {
			this.executor.shutdownNow();
			this.executor = null;
		}
		try {
			synchronized (lock) {
				// The closing record uses command "C". A timestamp record follows only when the
				// session produces one.
				AuditableRecord record = createAuditableRecord("C");
				getChainedProcessor().process(record);
				AuditableRecord timestamp = createTimestampRecord();
				if (timestamp != null) {
					getChainedProcessor().process(timestamp);
				}
			}
			// Cleared only after the closing records; if the audit throws, type and session stay
			// set and super.close is skipped.
			this.auditType = null;
			setSession(null);
		} catch (AuditException e) {
			throw new TableProcessingException(e);
		}
		super.close();
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		IElement audit = config.element("audit");
		if (audit != null) {
			getAudit().configure(audit);
		}
	}

	protected AuditableRecord createAuditableRecord(String command)
			throws TableProcessingException, AuditException {
		// open must have run first, or getAuditType() is null.
		AuditableRecord record = (AuditableRecord) getAuditType().createRecord();
		getAuditSession().record(command, record);
		return record;
	}

	protected AuditableRecord createFirstRecord() throws TableProcessingException, AuditException {
		AuditableRecord record = (AuditableRecord) getAuditType().createRecord();
		// The session's init fills in the first record of a session, in place of record.
		getAuditSession().init(record);
		return record;
	}

	protected AuditableRecord createTimestampRecord()
			throws TableProcessingException, AuditException {
		AuditableRecord record = (AuditableRecord) getAuditType().createRecord();
		// The session decides whether to fill in a timestamp; on false this returns null and
		// callers skip forwarding.
		if (getAuditSession().timestamp(record)) {
			return record;
		}
		return null;
	}

	protected Audit getAudit() {
		return audit;
	}

	protected AuditSession getAuditSession() {
		return auditSession;
	}

	public AuditType getAuditType() {
		return auditType;
	}

	protected ITableType getChainedType() {
		// The audit type is reported as the chained type in place of the incoming type.
		return auditType;
	}

	public String getTimestampDevice() {
		return getAudit().getTimestampDevice();
	}

	protected void onHeartbeat() throws TableProcessingException {
		try {
			synchronized (lock) {
				AuditableRecord record = createAuditableRecord("H");
				getChainedProcessor().process(record);
			}
		} catch (AuditException e) {
			throw new TableProcessingException(e);
		}
	}

	@Override
	public void open(ITableType type) throws TableProcessingException {
		try {
			// The type and session are set before the heartbeat is scheduled, because a heartbeat
			// needs both.
			this.auditType = new AuditType(type);
			setSession(getAudit().createSession());

			// One worker thread from a ThreadTools daemon factory named "audit heartbeat" runs the
			// heartbeat.
			this.executor = new ScheduledThreadPoolExecutor(1,
					ThreadTools.newThreadFactoryDaemon("audit heartbeat"));
			this.heartbeatFuture = this.executor.scheduleAtFixedRate(
					this.heartbeat, DELAY, DELAY, TimeUnit.MINUTES);

			// The opening records are emitted only after super.open has returned.
			super.open(type);

			synchronized (lock) {
				AuditableRecord first = createFirstRecord();
				getChainedProcessor().process(first);
				AuditableRecord timestamp = createTimestampRecord();
				if (timestamp != null) {
					getChainedProcessor().process(timestamp);
				}
			}
		} catch (Exception e) {
			throw new TableProcessingException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public R process(ITableRecord record) throws TableProcessingException {
		try {
			synchronized (lock) {
				// Wrapping first captures the message from the incoming values before the session
				// adds the audit fields.
				AuditableRecord auditRecord = new AuditableRecord(record);
				// "D" marks a data record; the chained processor's result is returned through an
				// unchecked cast to R.
				getAuditSession().record("D", auditRecord);
				return (R) getChainedProcessor().process(auditRecord);
			}
		} catch (Exception e) {
			throw new TableProcessingException(e);
		}
	}

	@Override
	public void serialize(IElement config) throws ElementSerializationException {
		super.serialize(config);
		// Audit settings are nested under "audit", the name configure reads.
		IElement audit = config.newElement("audit");
		getAudit().serialize(audit);
	}

	protected void setAudit(Audit audit) {
		this.audit = audit;
	}

	protected void setSession(AuditSession session) {
		this.auditSession = session;
	}

	public void setTimestampDevice(String timestampDevice) {
		getAudit().setTimestampDevice(timestampDevice);
	}

}
