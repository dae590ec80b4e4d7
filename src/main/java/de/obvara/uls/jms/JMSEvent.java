package de.obvara.uls.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.kernel.ULSEvent;

/**
 * A received JMS message as ULS event. The message body (bytes or text) is the request content;
 * the response written by the servlet becomes the output message sent to the output destination,
 * with the listener's output message properties (templates over the received message's
 * properties, "${fileName}"). A failed event sends a copy of the received message to the error
 * destination with the error message properties ("${exception.message}"). A transacted session
 * is committed after the reply (or error message) is sent.
 */
public class JMSEvent extends ULSEvent {

	protected static final ILogger Log = PACKAGE.Log;

	private final MessageProducer errorProducer;

	private OutputStream outputStream;

	private final MessageProducer producer;

	private final Message receivedMessage;

	private final Session session;

	public JMSEvent(JMSListener listener, Message receivedMessage, Session session, MessageProducer producer,
			MessageProducer errorProducer) {
		super(listener);
		this.receivedMessage = receivedMessage;
		this.session = session;
		this.producer = producer;
		this.errorProducer = errorProducer;
	}

	/**
	 * The body of the message as stream.
	 */
	protected InputStream basicCreateInputStream(Message message) throws JMSException, IOException {
		if (message instanceof BytesMessage) {
			BytesMessage bytesMessage = (BytesMessage) message;
			// Reset puts the message into read mode at the start of the body. The body is then
			// read in full even if it was read before, e.g. by copy or an earlier attempt.
			bytesMessage.reset();
			byte[] body = new byte[(int) bytesMessage.getBodyLength()];
			bytesMessage.readBytes(body);
			return new ByteArrayInputStream(body);
		}
		if (message instanceof TextMessage) {
			String text = ((TextMessage) message).getText();
			// Text is encoded as UTF-8; null text gives an empty body.
			return new ByteArrayInputStream(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
		}
		// Any other message type gives an empty body.
		return new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * The stream the response is written to; by default collected in memory for
	 * {@link #getOutputMessage()}.
	 */
	protected OutputStream basicCreateOutputStream() throws JMSException {
		return new ByteArrayOutputStream();
	}

	protected void commit() {
		try {
			// Only a transacted session is committed. A failure is logged, not thrown, so
			// termination goes on.
			if (session.getTransacted()) {
				session.commit();
			}
		} catch (JMSException e) {
			Log.warn("{} commit failed: {}", this, e.getMessage()); //$NON-NLS-1$
		}
	}

	private void rollback() {
		try {
			if (session.getTransacted()) {
				session.rollback();
			}
		} catch (JMSException e) {
			Log.warn("{} rollback failed: {}", this, e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * A new message of the session with the body and properties of the message.
	 */
	protected Message copy(Message message) throws JMSException, IOException {
		// The copy is always a bytes message; a text body becomes its UTF-8 bytes.
		BytesMessage copy = session.createBytesMessage();
		try (InputStream in = basicCreateInputStream(message)) {
			copy.writeBytes(in.readAllBytes());
		}
		for (Enumeration<?> names = message.getPropertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			copy.setObjectProperty(name, message.getObjectProperty(name));
		}
		return copy;
	}

	@Override
	protected InputStream createInputStream() throws IOException {
		try {
			return basicCreateInputStream(receivedMessage);
		} catch (JMSException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	protected ULSServletRequest createRequest() {
		return new JMSServletRequest(this);
	}

	@Override
	protected ULSServletResponse createResponse() {
		return new JMSServletResponse(this);
	}

	/**
	 * The request URI of the message: the listener's URI prefix (or "/") and the input
	 * destination name.
	 */
	protected String createURI() {
		// Prefix "/mq" and destination "IN.Q" give "/mq/IN.Q"; with neither, the URI is "/".
		String prefix = getURIPrefix() == null ? "" : getURIPrefix(); //$NON-NLS-1$
		String destination = getEventSource().getInputDestinationName();
		return prefix + "/" + (destination == null ? "" : destination); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected JMSListener getEventSource() {
		return (JMSListener) super.getEventSource();
	}

	/**
	 * The output message: the collected response as bytes message.
	 */
	protected Message getOutputMessage() throws JMSException {
		BytesMessage message = session.createBytesMessage();
		// Only an in-memory stream is copied. If nothing was written, or the stream is of another
		// type, the output message has an empty body.
		if (outputStream instanceof ByteArrayOutputStream) {
			message.writeBytes(((ByteArrayOutputStream) outputStream).toByteArray());
		}
		return message;
	}

	/**
	 * The stream the response goes to (created once).
	 */
	public synchronized OutputStream getOutputStream() throws IOException {
		// The stream is created once; synchronized so concurrent callers share the same stream.
		if (outputStream == null) {
			try {
				outputStream = basicCreateOutputStream();
			} catch (JMSException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return outputStream;
	}

	public Message getReceivedMessage() {
		return receivedMessage;
	}

	public Session getSession() {
		return session;
	}

	protected void send(MessageProducer target, Message message, Map<String, String> properties)
			throws JMSException {
		// With no producer nothing is sent and no exception is thrown, so the callers treat it as
		// sent and commit.
		if (target == null) {
			return;
		}
		Args args = createPropertyArgs();
		IStringEvaluator evaluator = TemplateEvaluator.get();
		for (Map.Entry<String, String> property : properties.entrySet()) {
			Object value;
			try {
				value = evaluator.evaluate(property.getValue(), args);
			} catch (EvaluationException e) {
				// A template that fails to evaluate is set as given, and a null result becomes "".
				value = property.getValue();
			}
			message.setStringProperty(property.getKey(), value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
		}
		// Only the delivery mode comes from the listener; priority and time to live are the JMS
		// defaults.
		target.send(message, getEventSource().getDeliveryMode(), Message.DEFAULT_PRIORITY,
				Message.DEFAULT_TIME_TO_LIVE);
	}

	/**
	 * The values the message property templates see: the received message's properties and
	 * "exception".
	 */
	protected Args createPropertyArgs() {
		Args result = Args.create();
		try {
			// Values are read as strings for the templates. If reading fails, the args hold only
			// "exception".
			for (Enumeration<?> names = receivedMessage.getPropertyNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				result.put(name, receivedMessage.getStringProperty(name));
			}
		} catch (JMSException e) {
			// no properties
		}
		result.put("exception", getException()); //$NON-NLS-1$
		return result;
	}

	@Override
	protected void terminateProcessedError() throws IOException {
		super.terminateProcessedError();
		boolean sent = false;
		try {
			// The error destination gets a copy of the received message, not the servlet's output.
			send(errorProducer, copy(receivedMessage), getEventSource().getErrorMessageProperties());
			sent = true;
		} catch (JMSException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			// Commit only after a successful send. Otherwise the rollback of a transacted session
			// leaves the received message for redelivery.
			if (sent) {
				commit();
			} else {
				rollback();
			}
		}
	}

	@Override
	protected void terminateProcessedSuccess() throws IOException {
		super.terminateProcessedSuccess();
		boolean sent = false;
		try {
			send(producer, getOutputMessage(), getEventSource().getOutputMessageProperties());
			sent = true;
		} catch (JMSException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			if (sent) {
				commit();
			} else {
				rollback();
			}
		}
	}

	@Override
	protected void writeEvent(OutputStream out) throws IOException {
		try (InputStream in = createInputStream()) {
			// Only the message body is written; properties are not.
			in.transferTo(out);
		}
	}
}
