package de.obvara.security.audit;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.encoding.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;

/**
 * Keeps a hash chain of auditables: each digest includes the previous one, and each seal is an
 * HMAC under a random per-session key.
 */
public class AuditSession {

	/**
	 * The {@link Audit} this session is a part of. This is configured by the
	 * {@link Audit#createSession()} method and remembered here.
	 */
	private final Audit audit;

	/**
	 * The session key for this session.
	 */
	private final byte[] sessionKey;

	/**
	 * The sequence number for the next auditable.
	 */
	private int sequenceNumber;

	/**
	 * The seal of this audit session. This is updated on every call to
	 * init/record/timestamp. The method {@link #getSeal()} returns it's value.
	 */
	private byte[] seal;

	/**
	 * The {@link Mac} to be used for calculating the session seal.
	 */
	private final Mac mac;

	/**
	 * Guards init, record and timestamp so that sequence numbers, the previous digest and the seal
	 * change together.
	 */
	private Object lock = new Object();

	/**
	 * The {@link IDigester} used for calculating new digests in this session.
	 */
	private final IDigester digester;

	/**
	 * The previous digest of this session. This will be set when a new
	 * auditable created it's digest hash.
	 */
	private IDigest previousDigest;

	private byte[] separator = new byte[] { ';' };

	/**
	 * The timestamp creator that will add authority tokens to this session as
	 * required.
	 */
	private ITimestampCreator timestampCreator;

	/**
	 * Any failure creating the Mac, the digester or the timestamp creator is wrapped in an
	 * AuditException.
	 */
	protected AuditSession(Audit audit) throws AuditException {
		super();
		this.audit = audit;
		//
		this.sessionKey = audit.createSessionKey();
		try {
			this.mac = audit.createSessionMac(sessionKey);
			this.digester = audit.createSessionMessageDigest();
			this.timestampCreator = audit.createTimestampCreator();
		} catch (Exception e) {
			throw new AuditException(e);
		}
		this.sequenceNumber = 0;
	}

	/**
	 * Create the digest for the {@link IAuditable} to be used together with the
	 * getPreviousDigest() to create it's seal
	 * 
	 * @param auditable
	 * @throws IOException
	 */
	protected IDigest createAuditableDigest(IAuditable auditable)
			throws IOException {
		// The digester is shared across calls, so it is reset first; this relies on the caller
		// holding the lock.
		IDigester resultDigester = getDigester();
		resultDigester.reset();
		// The first auditable has no previous digest, so its input starts directly with the
		// command.
		if (getPreviousDigest() != null) {
			byte[] bp = getPreviousDigest().getBytes();
			resultDigester.digestUpdate(new ByteArrayInputStream(bp));
			resultDigester.digestUpdate(new ByteArrayInputStream(
					getSeparator()));
		}
		byte[] bc = auditable.getAuditCommand().getBytes(
				StandardCharsets.UTF_8);
		resultDigester.digestUpdate(new ByteArrayInputStream(bc));
		resultDigester.digestUpdate(new ByteArrayInputStream(getSeparator()));
		// The sequence number takes 4 little-endian bytes and the timestamp 8; for example
		// sequence number 1 gives 01 00 00 00.
		byte[] bs = ByteArrayTools.toBytesLittleEndian(
				auditable.getAuditSequenceNumber(), 4);
		resultDigester.digestUpdate(new ByteArrayInputStream(bs));
		resultDigester.digestUpdate(new ByteArrayInputStream(getSeparator()));
		byte[] bt = ByteArrayTools.toBytesLittleEndian(
				auditable.getAuditTimestamp(), 8);
		resultDigester.digestUpdate(new ByteArrayInputStream(bt));
		resultDigester.digestUpdate(new ByteArrayInputStream(getSeparator()));
		byte[] bm = auditable.getAuditMessage();
		resultDigester.digestUpdate(new ByteArrayInputStream(bm));
		IDigest auditableDigest = resultDigester.digestFinal();
		// Advances the chain: the next auditable and the session digest both build on this digest.
		previousDigest = auditableDigest;
		return auditableDigest;
	}

	protected byte[] createAuditableSeal(IAuditable auditable)
			throws IOException {
		return sign(createAuditableDigest(auditable));
	}

	/**
	 * @see IAuditable#getAuditSequenceNumber()
	 */
	protected int createAuditableSequenceNumber() {
		// The first auditable gets 0; the counter wraps to negative after Integer.MAX_VALUE.
		return sequenceNumber++;
	}

	/**
	 * @see IAuditable#getAuditTimestamp()
	 */
	protected long createAuditableTimestamp() {
		return System.currentTimeMillis();
	}

	protected IDigest createSessionDigest(IAuditable auditable)
			throws IOException {
		IDigester resultDigester = getDigester();
		resultDigester.reset();
		// Must run after createAuditableDigest, which sets the previous digest; otherwise this
		// throws NullPointerException.
		byte[] b = getPreviousDigest().getBytes();
		resultDigester.digestUpdate(new ByteArrayInputStream(b));
		b = auditable.getAuditSeal();
		resultDigester.digestUpdate(new ByteArrayInputStream(b));
		return resultDigester.digestFinal();
	}

	protected byte[] createSessionSeal(IAuditable auditable)
			throws IOException {
		return sign(createSessionDigest(auditable));
	}

	/**
	 * 
	 * The Audit this session is a part of.
	 * 
	 * @return The audit.
	 */
	public Audit getAudit() {
		return audit;
	}

	/**
	 * The digester currently used for calculating auditable/session digests.
	 * 
	 * @return the digester.
	 */
	protected IDigester getDigester() {
		return digester;
	}

	protected Mac getMac() {
		return mac;
	}

	/**
	 * The digest of the last {@link IAuditable}
	 * {@link #createAuditableDigest(IAuditable)} has been called on.
	 * 
	 * This method is used on subsequent calls to
	 * {@link #createAuditableDigest(IAuditable)} that use it to add a relation
	 * to a previous auditable.
	 * 
	 * @return The digest of the last entry. If
	 *         {@link #createAuditableDigest(IAuditable)} hasn't been called so
	 *         far, this will return null.
	 */
	protected IDigest getPreviousDigest() {
		return previousDigest;
	}

	public byte[] getSeal() {
		// Throws NullPointerException if no init, record or timestamp has succeeded yet.
		return seal.clone();
	}

	public byte[] getSeparator() {
		return separator;
	}

	public byte[] getSessionKey() {
		return sessionKey.clone();
	}

	/**
	 * The timestamp creator that will add authority tokens to this session as
	 * requested.
	 * 
	 * @return the current timestamp creator.
	 */
	protected ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	/**
	 * Initialize this session with an init operation for the given audit trail.
	 * 
	 * Every audit trail should be started by a call to this method.
	 * 
	 * @param auditable
	 *            The {@link IAuditable} to write the init entry to.
	 * 
	 * @throws AuditException
	 *             in case of auditing problems during init.
	 */
	public void init(IAuditable auditable) throws AuditException {
		synchronized (lock) {
			try {
				updateStateAuditableInit(auditable);
				updateStateSession(auditable);
			} catch (IOException e) {
				throw new AuditException(e);
			}
		}
	}

	/**
	 * Create an audit entry for the given audit trail.
	 * 
	 * @param command
	 *            The command for the audit entry.
	 * @param auditable
	 *            The {@link IAuditable} to act on.
	 * 
	 * @throws AuditException
	 *             in case of auditing problems.
	 */
	public void record(String command, IAuditable auditable)
			throws AuditException {
		synchronized (lock) {
			try {
				{
					updateStateAuditableCommand(auditable, command);
					updateStateSession(auditable);
				}
			} catch (IOException e) {
				throw new AuditException(e);
			}
		}
	}

	protected void setPreviousDigest(IDigest previousDigest) {
		this.previousDigest = previousDigest;
	}

	protected void setSeal(byte[] seal) {
		this.seal = seal;
	}

	public void setSeparator(byte[] separator) {
		this.separator = separator;
	}

	/**
	 * Set the timestamp creator to use to add timestamps to the session.
	 * 
	 * @param timestampCreator
	 *            the new timestamp creator to use.
	 */
	protected void setTimestampCreator(ITimestampCreator timestampCreator) {
		this.timestampCreator = timestampCreator;
	}

	/**
	 * doFinal resets the Mac, so it can be used again for the next seal.
	 */
	protected byte[] sign(IDigest digest) {
		return getMac().doFinal(digest.getBytes());
	}

	/**
	 * Add a timestamp to the given auditable.
	 * 
	 * A call to this method has only an effect if there is a timestamp creator
	 * configured. Otherwise nothing happens.
	 * 
	 * The timestamp is created based on the previous digest.
	 * 
	 * @param auditable
	 *            The auditable to place the timestamp issued in.
	 * 
	 * @return True if the timestamp has been issued into the auditable, false
	 *         otherwise.
	 * 
	 * @throws AuditException
	 *             in case of auditing problems.
	 */
	public boolean timestamp(IAuditable auditable) throws AuditException {
		synchronized (lock) {
			// Without a timestamp creator no entry is written and the session seal stays as it
			// was.
			if (getTimestampCreator() == null) {
				return false;
			}
			{
				updateStateAuditableTimestamp(auditable);
				try {
					updateStateSession(auditable);
					return true;
				} catch (IOException e) {
					throw new AuditException(e);
				}
			}
		}
	}

	protected void updateStateAuditableCommand(IAuditable auditable,
			String command) throws IOException {
		// Order matters: the command, timestamp and sequence number must be set before the seal,
		// because the seal digests them.
		auditable.setAuditCommand(command);
		auditable.setAuditTimestamp(createAuditableTimestamp());
		auditable.setAuditSequenceNumber(createAuditableSequenceNumber());
		auditable.setAuditSeal(createAuditableSeal(auditable));
	}

	protected void updateStateAuditableInit(IAuditable auditable)
			throws IOException {
		StringBuilder command = new StringBuilder();
		// The init command has the form I|version|digest|mac|(P|base64 session key), so the key
		// ends up inside the sealed chain.
		command.append(IAuditable.COMMAND_INIT);
		command.append("|");
		command.append(getAudit().getVersion());
		command.append("|");
		command.append(getDigester().getAlgorithmName());
		command.append("|");
		command.append(getMac().getAlgorithm());
		command.append("|");
		command.append("(");
		command.append("P");
		command.append("|");
		command.append(new String(Base64.encode(getSessionKey())));
		command.append(")");
		updateStateAuditableCommand(auditable, command.toString());
	}

	protected void updateStateAuditableTimestamp(IAuditable auditable)
			throws AuditException {
		try {
			// The timestamp covers the digest of the previous auditable; before any entry this is
			// null.
			IDigest dv = getPreviousDigest();
			PlainTimestampRequest request = new PlainTimestampRequest(dv);
			ITimestampResponse response = getTimestampCreator()
					.createTimestamp(request);
			String command = IAuditable.COMMAND_TIMESTAMP
					+ "|"
					+ new String(Base64.encode(response.getEncoded()));
			updateStateAuditableCommand(auditable, command);
		} catch (Exception e) {
			throw new AuditException(e);
		}
	}

	protected void updateStateSession(IAuditable auditable)
			throws IOException {
		setSeal(createSessionSeal(auditable));
	}

}
