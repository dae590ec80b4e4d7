/*
 * Base for listeners that receive JMS messages: a subclass supplies only the connection, and this
 * class builds everything else from configured settings. configure reads the settings from an
 * element and serialize writes them back under the same names. basicStart opens the connection and
 * creates the configured number of sessions, each with its own consumer, output producer and error
 * producer. It then starts delivery, and each received message becomes a JMSEvent that runs with
 * the producers of the session that received it. basicStop closes the connection and clears it, so
 * a later basicStart can open a fresh one.
 */
package de.obvara.uls.jms;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.container.ULSRuntimeException;
import de.obvara.uls.kernel.ULSListener;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 *
 * A listener that initializes a JMS {@link Connection} and creates
 * {@link Session}s for the reception of JMS {@link Message}s.
 *
 * In addition, JMS {@link MessageProducer}s are created: one for the regular
 * output of the {@link JMSListener} and another one for error messages in
 * cases processing failed.
 */
public abstract class JMSListener extends ULSListener {

	/**
	 * Attribute and element names shared by configure and serialize, so a serialized listener can
	 * be configured again from the same element.
	 */
	private static final String SESSION_COUNT_ATTRIBUTE = "SessionCount"; //$NON-NLS-1$
	private static final String SESSION_MODE_ATTRIBUTE = "SessionMode"; //$NON-NLS-1$
	private static final String DELIVERY_MODE_ATTRIBUTE = "DeliveryMode"; //$NON-NLS-1$
	private static final String INPUT_DESTINATION_NAME_ATTRIBUTE = "InputDestinationName"; //$NON-NLS-1$
	private static final String INPUT_DESTINATION_TYPE_ATTRIBUTE = "InputDestinationType"; //$NON-NLS-1$
	private static final String OUTPUT_DESTINATION_NAME_ATTRIBUTE = "OutputDestinationName"; //$NON-NLS-1$
	private static final String OUTPUT_DESTINATION_TYPE_ATTRIBUTE = "OutputDestinationType"; //$NON-NLS-1$
	private static final String OUTPUT_MESSAGE_PROPERTIES_ELEMENT = "OutputMessageProperties"; //$NON-NLS-1$
	private static final String ERROR_DESTINATION_NAME_ATTRIBUTE = "ErrorDestinationName"; //$NON-NLS-1$
	private static final String ERROR_DESTINATION_TYPE_ATTRIBUTE = "ErrorDestinationType"; //$NON-NLS-1$
	private static final String ERROR_MESSAGE_PROPERTIES_ELEMENT = "ErrorMessageProperties"; //$NON-NLS-1$
	/**
	 * Defaults used by the constructor and as fallbacks in configure: one session, a transacted
	 * session and persistent delivery.
	 */
	private static final int DEFAULT_SESSION_COUNT = 1;
	private static final int DEFAULT_SESSION_MODE = Session.SESSION_TRANSACTED;
	private static final int DEFAULT_DELIVERY_MODE = javax.jms.DeliveryMode.PERSISTENT;

	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until basicStart succeeds, and set back to null by basicStop.
	 */
	private Connection connection;
	private int sessionCount;
	private int sessionMode;
	private int deliveryMode;
	private String inputDestinationName;
	private DestinationType inputDestinationType;
	private String outputDestinationName;
	private DestinationType outputDestinationType;
	/**
	 * Both property maps are held as private copies; their setters and getters copy on the way in
	 * and out, so callers cannot change them in place.
	 */
	private Map<String, String> outputMessageProperties;
	private String errorDestinationName;
	private DestinationType errorDestinationType;
	private Map<String, String> errorMessageProperties;

	public JMSListener() {
		super();
		this.sessionCount = DEFAULT_SESSION_COUNT;
		this.sessionMode = DEFAULT_SESSION_MODE;
		this.deliveryMode = DEFAULT_DELIVERY_MODE;

		// Default property templates are stored unresolved; this class never expands the ${...}
		// placeholders itself.
		final Map<String, String> messageProperties = new HashMap<>();
		messageProperties.put("fileName", //$NON-NLS-1$
				"${fileName}"); //$NON-NLS-1$
		setOutputMessageProperties(messageProperties);

		final Map<String, String> errorMessageProperties = new HashMap<>();
		errorMessageProperties.put("fileName", //$NON-NLS-1$
				"${fileName}"); //$NON-NLS-1$
		// The error producer's defaults add an exception entry on top of the fileName entry used
		// for regular output.
		errorMessageProperties.put("exception", //$NON-NLS-1$
				"${exception.message}"); //$NON-NLS-1$
		setErrorMessageProperties(errorMessageProperties);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		try {
			// Connection failures of any exception type are wrapped in an unchecked
			// ULSRuntimeException, so start fails instead of leaving the listener half started.
			this.connection = createConnection();
		} catch (final Exception e) {
			throw new ULSRuntimeException(Msg.getString("JMSListener.connectionFailed", e.getLocalizedMessage()), //$NON-NLS-1$
					e);
		}
		try {
			// Each session gets its own consumer and producers, because a JMS session and the
			// objects created from it are meant to be used by one thread at a time.
			for (int i = 0; i < sessionCount; i++) {
				final Session session = createSession(connection);
				final MessageConsumer messageConsumer = createConsumer(session, inputDestinationType,
						inputDestinationName);
				final MessageProducer messageProducer = createProducer(session, outputDestinationType,
						outputDestinationName);
				final MessageProducer errorMessageProducer = createProducer(session, errorDestinationType,
						errorDestinationName);

				// The lambda captures this iteration's session and producers, so a message is
				// always answered through the session that received it.
				messageConsumer.setMessageListener(
						msg -> processMessage(msg, session, messageProducer, errorMessageProducer));
			}
			// Delivery starts only after every consumer has its listener, so no message arrives
			// before all sessions are ready.
			connection.start();
		} catch (final JMSException e) {
			throw new ULSRuntimeException(
					Msg.getString("JMSListener.messageListenerInitializationFailed", e.getLocalizedMessage()), //$NON-NLS-1$
					e);
		}
	}

	@Override
	protected void basicStop() {
		// Closing the connection also closes its sessions, consumers and producers under JMS
		// rules. A close failure is only logged, and the field is cleared in either case.
		if (connection != null) {
			try {
				connection.close();
			} catch (final JMSException e) {
				Log.log(Level.WARN, "{}: failed to close JMS connection", getLabel(), e); //$NON-NLS-1$
			}
			connection = null;
		}
		super.basicStop();
	}

	@Override
	public void configure(final IElement type) throws ConfigurationException {
		super.configure(type);
		// Every setting falls back to its default when the attribute is absent. The setters
		// validate the values, so an invalid count or mode fails here with
		// IllegalArgumentException.
		setSessionCount(ElementTools.getInt(type, SESSION_COUNT_ATTRIBUTE, DEFAULT_SESSION_COUNT));
		setSessionMode(ElementTools.getInt(type, SESSION_MODE_ATTRIBUTE, DEFAULT_SESSION_MODE));
		setDeliveryMode(ElementTools.getInt(type, DELIVERY_MODE_ATTRIBUTE, DEFAULT_DELIVERY_MODE));
		setInputDestinationName(ElementTools.getString(type, INPUT_DESTINATION_NAME_ATTRIBUTE, null));
		// A missing type attribute defaults to META, which createDestination does not accept, so
		// start fails unless QUEUE or TOPIC is configured.
		setInputDestinationType(ElementTools.getEnumItem(//
				type, //
				INPUT_DESTINATION_TYPE_ATTRIBUTE, //
				DestinationType.META));
		setOutputDestinationName(ElementTools.getString(type, OUTPUT_DESTINATION_NAME_ATTRIBUTE, null));
		setOutputDestinationType(ElementTools.getEnumItem(//
				type, //
				OUTPUT_DESTINATION_TYPE_ATTRIBUTE, //
				DestinationType.META));
		// This replaces the constructor's default properties. If the element is absent,
		// getProperties returns an empty map, so the fileName default is dropped.
		setOutputMessageProperties(getProperties(type, OUTPUT_MESSAGE_PROPERTIES_ELEMENT));
		setErrorDestinationName(ElementTools.getString(type, ERROR_DESTINATION_NAME_ATTRIBUTE, null));
		setErrorDestinationType(ElementTools.getEnumItem(//
				type, //
				ERROR_DESTINATION_TYPE_ATTRIBUTE, //
				DestinationType.META));
		setErrorMessageProperties(getProperties(type, ERROR_MESSAGE_PROPERTIES_ELEMENT));
	}

	/**
	 * Called once per basicStart, and any exception it throws is wrapped by the caller.
	 */
	protected abstract Connection createConnection() throws Exception;

	protected MessageConsumer createConsumer(final Session session,
			final DestinationType destinationType,
			final String destinationName) throws JMSException {
		final Destination destination = createDestination(session, destinationType, destinationName);
		return session.createConsumer(destination);
	}

	private Destination createDestination(final Session session,
			final DestinationType destinationType,
			final String destinationName) throws JMSException {
		// Only QUEUE and TOPIC are mapped. Any other value, including META or null, raises a
		// JMSException, which basicStart wraps in ULSRuntimeException.
		if (destinationType == DestinationType.QUEUE)
			return session.createQueue(destinationName);
		if (destinationType == DestinationType.TOPIC)
			return session.createTopic(destinationName);
		throw new JMSException("unsupported destination type: " + destinationType); //$NON-NLS-1$
	}

	/**
	 * Override point for supplying a JMSEvent subclass. processMessage calls it once for each
	 * incoming message.
	 */
	protected JMSEvent createEvent(final Message message,
			final Session session,
			final MessageProducer messageProducer,
			final MessageProducer errorProducer) {
		return new JMSEvent(this, message, session, messageProducer, errorProducer);
	}

	protected MessageProducer createProducer(final Session session,
			final DestinationType destinationType,
			final String destinationName) throws JMSException {
		final Destination destination = createDestination(session, destinationType, destinationName);
		return session.createProducer(destination);
	}

	protected Session createSession(final Connection connection) throws JMSException {
		// The transacted flag is true only for SESSION_TRANSACTED. The mode is passed on as the
		// acknowledge mode, which JMS ignores for transacted sessions.
		return connection.createSession(sessionMode == Session.SESSION_TRANSACTED, sessionMode);
	}

	public Connection getConnection() {
		return connection;
	}

	public int getDeliveryMode() {
		return deliveryMode;
	}

	public String getErrorDestinationName() {
		return errorDestinationName;
	}

	public DestinationType getErrorDestinationType() {
		return errorDestinationType;
	}

	public Map<String, String> getErrorMessageProperties() {
		// Returns a copy so that callers cannot change the stored map.
		return new HashMap<>(errorMessageProperties);
	}

	public String getInputDestinationName() {
		return inputDestinationName;
	}

	public DestinationType getInputDestinationType() {
		return inputDestinationType;
	}

	public String getOutputDestinationName() {
		return outputDestinationName;
	}

	public DestinationType getOutputDestinationType() {
		return outputDestinationType;
	}

	public Map<String, String> getOutputMessageProperties() {
		return new HashMap<>(outputMessageProperties);
	}

	/**
	 * Reads property children into a fresh map, and an absent element yields an empty map. A
	 * missing name or value becomes "". With duplicate names the later entry wins: name="a"
	 * value="1" followed by name="a" value="2" gives {a=2}.
	 */
	private Map<String, String> getProperties(final IElement type,
			final String elementName) {
		final HashMap<String, String> result = new HashMap<>();
		final IElement propertiesElement = type.element(elementName);
		if (propertiesElement != null) {
			propertiesElement.elementIterator("property") //$NON-NLS-1$
					.forEachRemaining(el -> result.put(
							el.attributeValue("name", ""), //$NON-NLS-1$ //$NON-NLS-2$
							el.attributeValue("value", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	public int getSessionCount() {
		return sessionCount;
	}

	public int getSessionMode() {
		return sessionMode;
	}

	/**
	 * Runs one message through a freshly created event. Only RuntimeException is caught and
	 * logged, so a failing event does not escape into the JMS provider's listener callback.
	 */
	public void processMessage(
			final Message message,
			final Session session,
			final MessageProducer messageProducer,
			final MessageProducer errorProducer) {
		final JMSEvent event = createEvent(message, session, messageProducer, errorProducer);
		try {
			event.run();
		} catch (final RuntimeException e) {
			Log.warn("{}: internal error in event handling", getLabel(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the inverse of getProperties: one property child with name and value attributes per
	 * map entry. Entry order follows the HashMap, so it is not fixed.
	 */
	private void putProperties(final IElement type,
			final String elementName,
			final Map<String, String> properties) {
		final IElement propertiesElement = type.newElement(elementName);
		properties.forEach((k, v) -> {
			final IElement propertyElement = propertiesElement
					.newElement("property"); //$NON-NLS-1$
			propertyElement.setAttributeValue("name", k); //$NON-NLS-1$
			propertyElement.setAttributeValue("value", v); //$NON-NLS-1$
		});
	}

	@Override
	public void serialize(final IElement type) throws ElementSerializationException {
		super.serialize(type);
		ElementTools.putNumber(type, SESSION_COUNT_ATTRIBUTE, getSessionCount());
		ElementTools.putNumber(type, SESSION_MODE_ATTRIBUTE, getSessionMode());
		ElementTools.putNumber(type, DELIVERY_MODE_ATTRIBUTE, getDeliveryMode());
		type.setAttributeValue(INPUT_DESTINATION_NAME_ATTRIBUTE, getInputDestinationName());
		// toId turns an unset type into a null attribute value instead of failing.
		type.setAttributeValue(INPUT_DESTINATION_TYPE_ATTRIBUTE, toId(getInputDestinationType()));
		type.setAttributeValue(OUTPUT_DESTINATION_NAME_ATTRIBUTE, getOutputDestinationName());
		type.setAttributeValue(OUTPUT_DESTINATION_TYPE_ATTRIBUTE, toId(getOutputDestinationType()));
		putProperties(type, OUTPUT_MESSAGE_PROPERTIES_ELEMENT, getOutputMessageProperties());
		type.setAttributeValue(ERROR_DESTINATION_NAME_ATTRIBUTE, getErrorDestinationName());
		type.setAttributeValue(ERROR_DESTINATION_TYPE_ATTRIBUTE, toId(getErrorDestinationType()));
		putProperties(type, ERROR_MESSAGE_PROPERTIES_ELEMENT, getErrorMessageProperties());
	}

	public void setDeliveryMode(final int deliveryMode) {
		// Only the two JMS delivery modes are accepted, and any other number is rejected.
		if (deliveryMode != javax.jms.DeliveryMode.NON_PERSISTENT && //
				deliveryMode != javax.jms.DeliveryMode.PERSISTENT)
			throw new IllegalArgumentException(
					"deliveryMode must be one of DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT: " //$NON-NLS-1$
							+ deliveryMode);
		this.deliveryMode = deliveryMode;
	}

	public void setErrorDestinationName(final String errorDestinationName) {
		this.errorDestinationName = errorDestinationName;
	}

	public void setErrorDestinationType(final DestinationType errorDestinationType) {
		this.errorDestinationType = errorDestinationType;
	}

	public void setErrorMessageProperties(final Map<String, String> errorMessageProperties) {
		// A null map makes the HashMap copy constructor throw NullPointerException.
		this.errorMessageProperties = new HashMap<>(errorMessageProperties);
	}

	public void setInputDestinationName(final String inputDestinationName) {
		this.inputDestinationName = inputDestinationName;
	}

	public void setInputDestinationType(final DestinationType inputDestinationType) {
		this.inputDestinationType = inputDestinationType;
	}

	public void setOutputDestinationName(final String outputDestinationName) {
		this.outputDestinationName = outputDestinationName;
	}

	public void setOutputDestinationType(final DestinationType outputDestinationType) {
		this.outputDestinationType = outputDestinationType;
	}

	public void setOutputMessageProperties(final Map<String, String> outputMessageProperties) {
		this.outputMessageProperties = new HashMap<>(outputMessageProperties);
	}

	public void setSessionCount(final int sessionCount) {
		// Zero and negative counts are rejected, so basicStart always creates at least one
		// session.
		if (sessionCount <= 0)
			throw new IllegalArgumentException("sessionCount must be >= 0: " + sessionCount); //$NON-NLS-1$
		this.sessionCount = sessionCount;
	}

	public void setSessionMode(final int sessionMode) {
		// Accepts the three JMS acknowledge modes and SESSION_TRANSACTED; createSession derives
		// the transacted flag from this value.
		if (sessionMode != Session.AUTO_ACKNOWLEDGE && //
				sessionMode != Session.CLIENT_ACKNOWLEDGE && //
				sessionMode != Session.DUPS_OK_ACKNOWLEDGE && //
				sessionMode != Session.SESSION_TRANSACTED)
			throw new IllegalArgumentException(
					"sessionMode must be one of: Session.AUTO_ACKNOWLEDGE, Session.CLIENT_ACKNOWLEDGE, Session.DUPS_OK_ACKNOWLEDGE, or Session.SESSION_TRANSACTED: " //$NON-NLS-1$
							+ sessionMode);
		this.sessionMode = sessionMode;
	}

	private String toId(final EnumItem enumItem) {
		return enumItem == null ? null : enumItem.getId();
	}

}
