/*
 * Holds the stream a serializer writes to or a deserializer reads from; each public constructor
 * sets one of them and leaves the other null.
 */
package de.obvara.tools.serialize;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a serializer writes to (or a deserializer reads from).
 */
public class SerializationContext {

	private final InputStream inputStream;

	private final OutputStream outputStream;

	public SerializationContext(InputStream inputStream) {
		this(inputStream, null);
	}

	public SerializationContext(OutputStream outputStream) {
		this(null, outputStream);
	}

	/**
	 * Lets subclasses set both streams or neither; nothing is checked for null.
	 */
	protected SerializationContext(InputStream inputStream, OutputStream outputStream) {
		super();
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}
}
