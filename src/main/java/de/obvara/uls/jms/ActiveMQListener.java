/*
 * JMS listener that connects to an ActiveMQ broker at a configured URL and chooses the event type
 * for each received message. configure reads BrokerUrl, which defaults to null, and
 * SendBlobMessages, which defaults to true, and serialize writes both back. createConnection
 * builds a new connection factory for the URL on every call. createEvent returns an
 * ActiveMQBlobEvent when blob sending is on, which collects the output in memory and sends it as a
 * Blob message; otherwise it returns a plain ActiveMQEvent.
 */
package de.obvara.uls.jms;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * A connector using ActiveMQ.
 * <p>
 */
public class ActiveMQListener extends JMSListener {

	private static final String BROKER_URL_ATTRIBUTE = "BrokerUrl"; //$NON-NLS-1$

	private static final String SEND_BLOB_MESSAGES_ATTRIBUTE = "SendBlobMessages"; //$NON-NLS-1$

	private static final boolean DEFAULT_SEND_BLOB_MESSAGES = true;

	private String brokerUrl;

	/**
	 * True by default, so a listener that was never configured still sends Blob replies.
	 */
	private boolean sendBlobMessages = DEFAULT_SEND_BLOB_MESSAGES;

	public ActiveMQListener() {
		super();
	}

	public String getBrokerUrl() {
		return brokerUrl;
	}

	public void setBrokerUrl(String brokerUrl) {
		this.brokerUrl = brokerUrl;
	}

	public boolean isSendBlobMessages() {
		return sendBlobMessages;
	}

	public void setSendBlobMessages(boolean sendBlobMessages) {
		this.sendBlobMessages = sendBlobMessages;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing BrokerUrl attribute leaves the URL null.
		setBrokerUrl(ElementTools.getString(element, BROKER_URL_ATTRIBUTE,
				null));
		setSendBlobMessages(ElementTools.getBoolean(element,
				SEND_BLOB_MESSAGES_ATTRIBUTE, DEFAULT_SEND_BLOB_MESSAGES));
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue(BROKER_URL_ATTRIBUTE, getBrokerUrl());
		ElementTools.putBoolean(element, SEND_BLOB_MESSAGES_ATTRIBUTE,
				isSendBlobMessages());
	}

	@Override
	protected Connection createConnection() throws JMSException {
		// No factory is cached; each connection gets a fresh one.
		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory();
		cf.setBrokerURL(getBrokerUrl());
		return cf.createConnection();
	}

	@Override
	protected JMSEvent createEvent(Message receivedMessage, Session session,
			MessageProducer producer, MessageProducer replyToProducer) {
		// The flag is read for every received message, so changing it affects the next event
		// created.
		if (isSendBlobMessages()) {
			return new ActiveMQBlobEvent(this, receivedMessage, session,
					producer, replyToProducer);
		} else {
			return new ActiveMQEvent(this, receivedMessage, session, producer,
					replyToProducer);
		}
	}

}
