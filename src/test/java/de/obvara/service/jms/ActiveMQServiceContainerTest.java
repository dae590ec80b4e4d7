/*
 * Checks the JMS service container against an embedded, non-persistent ActiveMQ broker that is
 * started before and stopped after each test. requestAndReply builds the listener from the example
 * in README.md on the test broker's vm URL. It sends text to q.in and reads the upper-cased reply
 * from q.out, then reads a failed request from q.err, each with its mapped properties. The other
 * test makes sending the reply fail, so the request ends on the broker's dead letter queue.
 */
package de.obvara.service.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.infoset.ElementTools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The JMS service container on an embedded ActiveMQ broker: a request message on the input queue
 * is handed to the container's service, and its result comes back on the output queue with the
 * output message properties; a failing service puts the request on the error queue. The listener
 * is the one of the README's example.
 */
public class ActiveMQServiceContainerTest {

	/** Answers the request content in upper case; "fail" fails. */
	public static class UpperService extends CommonService {
		@Override
		public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
			// The request content is taken as bytes and decoded as UTF-8.
			String text = new String((byte[]) request.getArgs().get("content"), StandardCharsets.UTF_8);
			if ("fail".equals(text)) {
				throw new ServiceException("refused");
			}
			response.setValue(text.toUpperCase());
		}
	}

	/**
	 * A reply may come as a text or a bytes message; either way it is read as a UTF-8 string.
	 */
	private static String body(Message message) throws Exception {
		if (message instanceof TextMessage) {
			return ((TextMessage) message).getText();
		}
		BytesMessage bytes = (BytesMessage) message;
		byte[] data = new byte[(int) bytes.getBodyLength()];
		bytes.readBytes(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * create=false makes every client join the broker started in startBroker instead of starting
	 * an embedded broker of its own.
	 */
	private static final String URL = "vm://jmscontainertest?create=false"; //$NON-NLS-1$

	private BrokerService broker;

	private final ActiveMQServiceContainer container = new ActiveMQServiceContainer();

	private Connection client;

	@BeforeEach
	public void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("jmscontainertest");
		// Not persistent and without JMX, so the broker writes nothing to disk and registers
		// nothing between tests.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
	}

	@AfterEach
	public void stopAll() throws Exception {
		// The client is closed first, then the container and the broker, and the container is also
		// removed from the global registry.
		if (client != null) {
			client.close();
		}
		container.stop();
		ServiceContainerRegistry.get().unregisterServiceContainer(container);
		broker.stop();
		// Waits until the broker has fully stopped, so the next test's broker of the same name
		// starts cleanly.
		broker.waitUntilStopped();
	}

	@Test
	public void requestAndReply() throws Exception {
		// the listener as the README's JMS example declares it, on the test's broker
		Matcher listener = Pattern.compile("<listener BrokerUrl=\"[^\"]*\"([^>]*)/>")
				.matcher(Files.readString(Path.of("README.md")));
		assertTrue(listener.find());
		container.configure(ElementTools.parseElement("<container id=\"jmstest\">"
				+ "<listener BrokerUrl=\"" + URL + "\"" + listener.group(1) + ">"
				+ "<OutputMessageProperties><property name=\"fileName\" value=\"${fileName}\"/></OutputMessageProperties>"
				+ "<ErrorMessageProperties><property name=\"exception\" value=\"${exception.message}\"/></ErrorMessageProperties>"
				+ "</listener>"
				+ "<service id=\"upper\" class=\"" + UpperService.class.getName() + "\"/>"
				+ "</container>"));
		container.start();
		assertTrue(container.getListener().isStarted());

		client = new ActiveMQConnectionFactory(URL).createConnection();
		client.start();
		Session session = client.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer(session.createQueue("q.in"));
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		MessageConsumer replies = session.createConsumer(session.createQueue("q.out"));
		MessageConsumer errors = session.createConsumer(session.createQueue("q.err"));

		TextMessage request = session.createTextMessage("hello jms");
		request.setStringProperty("fileName", "request.txt");
		producer.send(request);
		// Waits up to 20 seconds for the reply, and a null result fails the test.
		Message reply = replies.receive(20000);
		assertNotNull(reply, "no reply");
		assertEquals("HELLO JMS", body(reply));
		assertEquals("request.txt", reply.getStringProperty("fileName"));

		producer.send(session.createTextMessage("fail"));
		Message error = errors.receive(20000);
		assertNotNull(error, "no error message");
		// The error message carries the original request body and the message of the service's
		// exception.
		assertEquals("fail", body(error));
		assertEquals("refused", error.getStringProperty("exception"));
	}

	@Test
	public void unsentReplyLeavesRequestOnBroker() throws Exception {
		// the blob upload has no server, so the reply cannot be sent; no redelivery: straight to the DLQ
		container.configure(ElementTools.parseElement("<container id=\"jmsrollback\"><listener BrokerUrl=\"" + URL
				+ "&amp;jms.blobTransferPolicy.uploadUrl=http://127.0.0.1:18250/none/&amp;jms.redeliveryPolicy.maximumRedeliveries=0\""
				+ " InputDestinationName=\"q.in\" OutputDestinationName=\"q.out\" ErrorDestinationName=\"q.err\"/>"
				+ "<service id=\"upper\" class=\"" + UpperService.class.getName() + "\"/></container>"));
		container.start();
		client = new ActiveMQConnectionFactory(URL).createConnection();
		client.start();
		Session session = client.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createProducer(session.createQueue("q.in")).send(session.createTextMessage("hello jms"));
		// ActiveMQ.DLQ is the broker's default dead letter queue, and the request must arrive
		// there with its body unchanged.
		Message kept = session.createConsumer(session.createQueue("ActiveMQ.DLQ")).receive(20000);
		assertNotNull(kept, "request lost");
		assertEquals("hello jms", body(kept));
	}
}
