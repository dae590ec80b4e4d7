/*
 * Extends the JMS event so ActiveMQ Blob messages are read and copied through their input streams.
 * Every stream given to createBlobMessage is recorded and closed in terminateFinallyFinally,
 * before the superclass's own final step runs. A failed close is logged and does not stop the
 * remaining closes.
 */
package de.obvara.uls.jms;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.BlobMessage;

/**
 * A simple JMS message {@link IEvent} source that supports ActiveMQ Blob
 * messages.
 * <p>
 * Streams handed to created Blob messages are closed when the event
 * terminates.
 * 
 */

public class ActiveMQEvent extends JMSEvent {

	/**
	 * Holds every stream handed to createBlobMessage, in creation order.
	 */
	private Collection<Closeable> toBeClosed = new ArrayList<>();

	public ActiveMQEvent(JMSListener listener, Message receivedMessage,
			Session session, MessageProducer producer,
			MessageProducer replyToProducer) {
		super(listener, receivedMessage, session, producer, replyToProducer);
	}

	@Override
	protected InputStream basicCreateInputStream(Message message)
			throws JMSException, IOException {
		// A Blob message carries its body as a stream, so the body is read from that stream rather
		// than by the superclass.
		if (message instanceof BlobMessage) {
			return ((BlobMessage) message).getInputStream();
		}
		return super.basicCreateInputStream(message);
	}

	private void closeResources() {
		for (Object object : toBeClosed) {
			try {
				((Closeable) object).close();
			} catch (IOException e) {
				Log.warn("{} failed to close resource: {}",
						new Object[]{getLabel(), object});
			}
		}
	}

	@Override
	protected Message copy(Message message) throws JMSException, IOException {
		if (message instanceof BlobMessage) {
			// Copying a Blob yields a new Blob reading from the original's stream, and that stream
			// is registered for closing as well.
			return createBlobMessage(((BlobMessage) message).getInputStream());
		}
		return super.copy(message);
	}

	protected BlobMessage createBlobMessage(InputStream inputStream)
			throws JMSException {
		toBeClosed.add(inputStream);
		return ((ActiveMQSession) getSession()).createBlobMessage(inputStream);
	}

	@Override
	protected void terminateFinallyFinally() {
		closeResources();
		super.terminateFinallyFinally();
	}

}
