package de.obvara.uls.mail;

/**
 * String constants that are used in the configuration of the mail listener.
 * 
 */
public interface CPropertyNames {
	public static final String NAME_PROTOCOL = "Protocol"; //$NON-NLS-1$
	public static final String NAME_HOST = "Host"; //$NON-NLS-1$
	public static final String NAME_PORT = "Port"; //$NON-NLS-1$
	public static final String NAME_USER = "User"; //$NON-NLS-1$
	public static final String NAME_PASSWORD = "Password"; //$NON-NLS-1$
	public static final String NAME_MONITORSENDER = "MonitorSender"; //$NON-NLS-1$
	public static final String NAME_MONITORSUBJECT = "MonitorSubject"; //$NON-NLS-1$
	public static final String NAME_MONITORFOLDER = "MonitorFolder"; //$NON-NLS-1$
	public static final String NAME_MESSAGELOG = "MessageLog"; //$NON-NLS-1$
	public static final String NAME_DELETEMESSAGE = "DeleteMessage"; //$NON-NLS-1$

	/**
	 * The port 110 default goes together with the pop3 default protocol; a different protocol
	 * usually needs its port set as well.
	 */
	public static final int DEFAULT_PORT = 110;
	public static final String DEFAULT_PROTOCOL = "pop3";
	/**
	 * The null sender and subject defaults leave those filters unset.
	 */
	public static final String DEFAULT_MONITORSENDER = null;
	public static final String DEFAULT_MONITORSUBJECT = null;
	public static final String DEFAULT_MONITORFOLDER = "INBOX";
	public static final boolean DEFAULT_DELETEMESSAGE = false;
}
