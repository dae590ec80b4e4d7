/*
 * Adapts a JMS BytesMessage to an OutputStream so stream writers can fill a message body; each
 * write goes straight to the message, and JMS failures are rethrown as IOException wrapping the
 * cause.
 */
package de.obvara.uls.jms;

import java.io.IOException;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

public class BytesMessageOutputStream extends OutputStream {

	private BytesMessage message;

	public BytesMessageOutputStream(BytesMessage message) {
		super();
		this.message = message;
	}

	@Override
	public void write(int b) throws IOException {
		try {
			// Only the low eight bits of b are written, as the OutputStream contract expects.
			message.writeByte((byte) b);
		} catch (JMSException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			message.writeBytes(b, off, len);
		} catch (JMSException e) {
			throw new IOException(e);
		}

	}

}
