/*
 * Connects a JMS listener to an IBM MQ queue manager in client mode. configure reads host, port,
 * user, password, queue manager, channel, reconnect option, reconnect timeout and cipher spec from
 * an element's attributes, and serialize writes them back. createConnection copies these fields
 * onto a new MQConnectionFactory and opens the connection. An empty queue manager, channel or
 * cipher spec is left unset on the factory, and an empty user id opens the connection without
 * credentials. The SSL certificate and its password are only stored here: neither configure,
 * serialize nor createConnection uses them.
 */
package de.obvara.uls.jms;

import javax.jms.Connection;
import javax.jms.JMSException;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.msg.client.wmq.WMQConstants;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

/**
 * A connector using IBM MQ in client mode: host, port, queue manager and channel, optional
 * user/password, client reconnect option and timeout, and an SSL cipher spec. The SSL client
 * certificate chosen in the settings is kept with the listener; the TLS handshake uses the JVM's
 * default key store.
 */
public class IBMMQListener extends JMSListener {

	/**
	 * These attribute names are shared by configure and serialize, so renaming one stops stored
	 * settings from being read back.
	 */
	private static final String CHANNEL_NAME_ATTRIBUTE = "ChannelName"; //$NON-NLS-1$

	private static final String HOST_NAME_ATTRIBUTE = "HostName"; //$NON-NLS-1$

	private static final String PASSWORD_ATTRIBUTE = "Password"; //$NON-NLS-1$

	private static final String PORT_ATTRIBUTE = "Port"; //$NON-NLS-1$

	private static final String QUEUE_MANAGER_NAME_ATTRIBUTE = "QueueManagerName"; //$NON-NLS-1$

	private static final String RECONNECT_OPTION_ATTRIBUTE = "ReconnectOption"; //$NON-NLS-1$

	private static final String RECONNECT_TIMEOUT_ATTRIBUTE = "ReconnectTimeout"; //$NON-NLS-1$

	private static final String SSL_CIPHER_SPEC_ATTRIBUTE = "SSLCipherSpec"; //$NON-NLS-1$

	private static final String USER_ID_ATTRIBUTE = "UserId"; //$NON-NLS-1$

	/**
	 * MQ's default listener port.
	 */
	public static final int DEFAULT_PORT = 1414;

	/**
	 * Reconnect to any queue manager (MQCNO_RECONNECT).
	 */
	public static final int DEFAULT_RECONNECT_OPTION = WMQConstants.WMQ_CLIENT_RECONNECT;

	/**
	 * MQ's default reconnect timeout in seconds.
	 */
	public static final int DEFAULT_RECONNECT_TIMEOUT = 1800;

	private String channelName;

	private String hostName;

	/**
	 * Never null: setPassword maps null to Secret.EMPTY, so the code tests it with
	 * CryptoTools.isEmpty and not with a null check.
	 */
	private Secret password = Secret.EMPTY;

	private int port = DEFAULT_PORT;

	private String queueManagerName;

	/**
	 * setReconnectOption maps a null argument back to this default.
	 */
	private int reconnectOption = DEFAULT_RECONNECT_OPTION;

	private int reconnectTimeout = DEFAULT_RECONNECT_TIMEOUT;

	/**
	 * Held for callers only; no method of this class passes it to the connection factory.
	 */
	private IX509PublicKeyCertificate sslCertificate;

	private Secret sslCertificatePassword = Secret.EMPTY;

	private String sslCipherSpec;

	private String userId;

	public IBMMQListener() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// The superclass reads its own attributes first; then each field here takes its attribute,
		// or the given default when the attribute is absent.
		super.configure(element);
		setHostName(ElementTools.getString(element, HOST_NAME_ATTRIBUTE, null));
		setPort(ElementTools.getInt(element, PORT_ATTRIBUTE, DEFAULT_PORT));
		setUserId(ElementTools.getString(element, USER_ID_ATTRIBUTE, null));
		// An absent password is read as null, and whatever toSecret returns for it passes through
		// setPassword, which turns null into Secret.EMPTY.
		setPassword(CryptoTools.toSecret(ElementTools.getString(element, PASSWORD_ATTRIBUTE, null)));
		setQueueManagerName(ElementTools.getString(element, QUEUE_MANAGER_NAME_ATTRIBUTE, null));
		setChannelName(ElementTools.getString(element, CHANNEL_NAME_ATTRIBUTE, null));
		setReconnectOption(ElementTools.getInt(element, RECONNECT_OPTION_ATTRIBUTE, DEFAULT_RECONNECT_OPTION));
		setReconnectTimeout(ElementTools.getInt(element, RECONNECT_TIMEOUT_ATTRIBUTE, DEFAULT_RECONNECT_TIMEOUT));
		setSSLCipherSpec(ElementTools.getString(element, SSL_CIPHER_SPEC_ATTRIBUTE, null));
	}

	@Override
	protected Connection createConnection() throws JMSException {
		// A new factory is built on each call, so each connection uses the fields as they are at
		// that moment.
		MQConnectionFactory factory = new MQConnectionFactory();
		// Client transport reaches the queue manager over the network at host and port, not
		// through a local binding.
		factory.setTransportType(WMQConstants.WMQ_CM_CLIENT);
		factory.setHostName(getHostName());
		factory.setPort(getPort());
		// Queue manager and channel are set only when non-empty, so otherwise the factory keeps
		// its own default.
		if (!StringTools.isEmpty(getQueueManagerName())) {
			factory.setQueueManager(getQueueManagerName());
		}
		if (!StringTools.isEmpty(getChannelName())) {
			factory.setChannel(getChannelName());
		}
		// Example: with no ReconnectOption or ReconnectTimeout attribute, configure leaves
		// WMQ_CLIENT_RECONNECT and 1800 seconds here.
		factory.setClientReconnectOptions(getReconnectOption());
		factory.setClientReconnectTimeout(getReconnectTimeout());
		// Without a cipher spec, no SSL cipher suite is set on the factory.
		if (!StringTools.isEmpty(getSSLCipherSpec())) {
			factory.setSSLCipherSuite(getSSLCipherSpec());
		}
		// Credentials are sent only with a user id; the password is read out of the Secret, with
		// null as the fallback passed to CryptoTools.getString.
		if (StringTools.isEmpty(getUserId())) {
			return factory.createConnection();
		}
		return factory.createConnection(getUserId(), CryptoTools.getString(getPassword(), null));
	}

	public String getChannelName() {
		return channelName;
	}

	public String getHostName() {
		return hostName;
	}

	public Secret getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public int getReconnectOption() {
		return reconnectOption;
	}

	public int getReconnectTimeout() {
		return reconnectTimeout;
	}

	public IX509PublicKeyCertificate getSSLCertificate() {
		return sslCertificate;
	}

	public Secret getSSLCertificatePassword() {
		return sslCertificatePassword;
	}

	public String getSSLCipherSpec() {
		return sslCipherSpec;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// These are the attributes configure reads; the SSL certificate and its password are not
		// written.
		element.setAttributeValue(HOST_NAME_ATTRIBUTE, getHostName());
		// Port, reconnect option and timeout are written as decimal strings.
		element.setAttributeValue(PORT_ATTRIBUTE, String.valueOf(getPort()));
		element.setAttributeValue(USER_ID_ATTRIBUTE, getUserId());
		// An empty password is written as null, not in its encoded form.
		element.setAttributeValue(PASSWORD_ATTRIBUTE, CryptoTools.isEmpty(getPassword()) ? null
				: getPassword().getEncoded());
		element.setAttributeValue(QUEUE_MANAGER_NAME_ATTRIBUTE, getQueueManagerName());
		element.setAttributeValue(CHANNEL_NAME_ATTRIBUTE, getChannelName());
		element.setAttributeValue(RECONNECT_OPTION_ATTRIBUTE, String.valueOf(getReconnectOption()));
		element.setAttributeValue(RECONNECT_TIMEOUT_ATTRIBUTE, String.valueOf(getReconnectTimeout()));
		element.setAttributeValue(SSL_CIPHER_SPEC_ATTRIBUTE, getSSLCipherSpec());
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setPassword(Secret password) {
		// Null becomes Secret.EMPTY, so the field never holds null.
		this.password = password == null ? Secret.EMPTY : password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}

	public void setReconnectOption(Integer reconnectOption) {
		// Null selects DEFAULT_RECONNECT_OPTION, so the field always holds a value for the
		// factory.
		this.reconnectOption = reconnectOption == null ? DEFAULT_RECONNECT_OPTION : reconnectOption;
	}

	public void setReconnectTimeout(int reconnectTimeout) {
		this.reconnectTimeout = reconnectTimeout;
	}

	public void setSSLCertificate(IX509PublicKeyCertificate sslCertificate) {
		this.sslCertificate = sslCertificate;
	}

	public void setSSLCertificatePassword(Secret sslCertificatePassword) {
		// Null becomes Secret.EMPTY, so the field never holds null.
		this.sslCertificatePassword = sslCertificatePassword == null ? Secret.EMPTY : sslCertificatePassword;
	}

	public void setSSLCipherSpec(String sslCipherSpec) {
		this.sslCipherSpec = sslCipherSpec;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
