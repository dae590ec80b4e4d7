package de.obvara.uls.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * A simple JMS message {@link IEvent} source. Each message is processed and
 * sent back as a ActiveMQ Blob message.
 * <p>
 * The output is collected in memory before the Blob message is created.
 * 
 */

public class ActiveMQBlobEvent extends ActiveMQEvent {

	/**
	 * Set only by basicCreateOutputStream, which must run before getOutputMessage reads it.
	 */
	private ByteArrayOutputStream outputStream;

	public ActiveMQBlobEvent(JMSListener listener, Message message,
			Session session, MessageProducer producer,
			MessageProducer replyToProducer) {
		super(listener, message, session, producer, replyToProducer);
	}

	@Override
	protected OutputStream basicCreateOutputStream() {
		outputStream = new ByteArrayOutputStream();
		return outputStream;
	}

	/**
	 * The whole output is copied into one array and wrapped as a stream. That stream is registered
	 * for closing by createBlobMessage.
	 */
	@Override
	protected Message getOutputMessage() throws JMSException {
		byte[] buffer = outputStream.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
		return createBlobMessage(inputStream);
	}

}
