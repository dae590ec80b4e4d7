package de.obvara.security.audit;

/**
 * An entity to be managed by an {@link Audit}.
 * 
 * An auditable has all information needed to build a link in the audit trail.
 * This consists of a command, a message, a sequence number, a timestamp and a
 * seal that chains the entry to the previous entries of the audit trail.
 */
public interface IAuditable {

	/**
	 * Single-letter command codes; an init command looks like "I|1.0|...".
	 */
	public static final String COMMAND_INIT = "I";
	public static final String COMMAND_HEARTBEAT = "H";
	public static final String COMMAND_DATA = "D";
	public static final String COMMAND_CLOSE = "C";
	public static final String COMMAND_TIMESTAMP = "T";

	/**
	 * The keyword for the command to issue that defines the semantic of the
	 * current auditable.
	 * 
	 * The command and the {@link #getAuditMessage()} together define the
	 * current state/action associated with this auditable. Usually the command
	 * is used for a control flow command and the message for the command
	 * arguments.
	 * 
	 * @return Returns the command.
	 */
	public String getAuditCommand();

	/**
	 * An opaque message to be logged by the current audit trail. This is
	 * defined by the class implementing the {@link IAuditable}.
	 * 
	 * @return Returns the message.
	 */
	public byte[] getAuditMessage();

	/**
	 * The seal of the block.
	 * 
	 * This seal of the block is a MAC over the digest of the previous entry,
	 * the command, <code>getAuditSequenceNumber()</code>,
	 * <code>getAuditTimestamp()</code> and <code>getAuditMessage()</code>.
	 * 
	 * @return The seal value of the block.
	 */
	public byte[] getAuditSeal();

	/**
	 * An incrementing integer number to be assigned when this block is written
	 * to the session.
	 * 
	 * @return The sequence number for this block.
	 */
	public int getAuditSequenceNumber();

	/**
	 * The time the entry has been generated in milliseconds since January 1,
	 * 1970 UTC.
	 * 
	 * @return The timestamp value of this entry.
	 */
	public long getAuditTimestamp();

	public void setAuditCommand(String command);

	public void setAuditSeal(byte[] seal);

	public void setAuditSequenceNumber(int sequenceNumber);

	public void setAuditTimestamp(long timestamp);

}
