/*
 * Reads validation states from XML and writes them back as XML through JAXB. Each call builds a
 * fresh JAXBContext from the same context path, so no state is shared between calls. deserialize
 * reads from a locator's stream, and serialize returns a new in-memory locator holding indented
 * XML.
 */
package de.obvara.security.app.validation.io;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Reads and writes validation states as XML through JAXB bound to the
 * de.obvara.security.standard.validation package.
 */
public class ValidationStateSerializer {

	private static final ILogger Log = PACKAGE.Log;

	public ValidationStateSerializer() {
		super();
	}

	public IValidationState deserialize(ILocator contentLocator)
			throws JAXBException, IOException, EvaluationException {
		// The path is kept identical to the one in serialize, so both directions bind the same
		// classes.
		StringBuilder contextPath = new StringBuilder();
		contextPath.append("de.obvara.security.standard.validation:");
		JAXBContext jaxbContext = JAXBContext
				.newInstance(contextPath.toString());
		Unmarshaller buffer = jaxbContext.createUnmarshaller();
		InputStream in = contentLocator.getInputStream();
		try {
			// The root object is cast, so XML with another root type fails with a
			// ClassCastException, and the stream is still closed.
			return (IValidationState) buffer.unmarshal(in);
		} finally {
			StreamTools.close(in);
		}
	}

	@SuppressWarnings("deprecation")
	public ILocator serialize(IValidationState validationState)
			throws JAXBException, IOException, EvaluationException {
		StringBuilder contextPath = new StringBuilder();
		contextPath.append("de.obvara.security.standard.validation:");
		JAXBContext jaxbContext = JAXBContext
				.newInstance(contextPath.toString());
		Marshaller buffer = jaxbContext.createMarshaller();
		buffer.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		ILocator content = new ByteArrayLocator(null, "state.xml");
		OutputStream out = content.getOutputStream();
		try {
			buffer.marshal(validationState, out);
		} finally {
			// The stream is closed even when marshal throws; the exception then propagates and no
			// locator is returned.
			StreamTools.close(out);
		}
		return content;
	}
}
