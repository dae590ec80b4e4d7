/*
 * Builds Java values from XML-RPC markup during a SAX parse. Character data is collected between
 * any two tags and cleared at every tag, so each closing tag sees only its own text. Type tags
 * store a pending typed value; the closing value tag hands it, or the raw text when no type tag
 * appeared, to the innermost open struct or array, or to objectParsed when none is open. Struct
 * and array tags push a container that their closing tags pop, so nested values land in the right
 * parent. Tags not named in the switches, such as params, param, member or fault, are ignored.
 */
package de.obvara.tools.xmlrpc.kernel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML-RPC values with SAX: scalars, struct (as {@link LinkedHashMap}) and array (as
 * {@link ArrayList}). Each complete top-level value (a param, or the fault value) goes to
 * {@link #objectParsed(Object)}, which adds it to the request's parameters unless
 * overridden; the method name goes to the request.
 */
public class XmlRpcHandler extends DefaultHandler {

	private static final String DATE_PATTERN = "yyyyMMdd'T'HH:mm:ss";

	/** A struct being read with the name of its current member. */
	private static class StructFrame {
		final Map<String, Object> map = new LinkedHashMap<>();

		String name;
	}

	private XmlRpcRequest request;

	/**
	 * Stack of open StructFrames and ArrayLists; its top receives each finished value.
	 */
	private final Deque<Object> containers = new ArrayDeque<>();

	private final StringBuilder text = new StringBuilder();

	/**
	 * Records whether a type element closed inside the current value. It is needed because a nil
	 * value is stored as null and must not be mistaken for an untyped value.
	 */
	private boolean typed;

	private Object typedValue;

	private int valueDepth = 0;

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/**
	 * Inside a struct the value goes under the most recent name. A value read before any name
	 * element is dropped.
	 */
	private void deliver(Object value) {
		Object container = containers.peek();
		if (container instanceof StructFrame) {
			StructFrame frame = (StructFrame) container;
			if (frame.name != null) {
				frame.map.put(frame.name, value);
			}
		} else if (container instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) container;
			list.add(value);
		} else {
			objectParsed(value);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// With a namespace-aware parser the local name is set; otherwise qName is used, so both
		// parser setups match the same names.
		String name = localName == null || localName.isEmpty() ? qName : localName;
		String content = text.toString();
		switch (name) {
		case "methodName":
			if (request != null) {
				request.setMethodName(content.trim());
			}
			break;
		case "name":
			if (containers.peek() instanceof StructFrame) {
				((StructFrame) containers.peek()).name = content;
			}
			break;
		case "i4":
		case "int":
			setTyped(parseNumber(content.trim(), false));
			break;
		case "i8":
			setTyped(parseNumber(content.trim(), true));
			break;
		case "boolean":
			// Only 1 or true (in any case) gives true. 0, false, empty or any other text gives
			// false without an error.
			setTyped("1".equals(content.trim()) || "true".equalsIgnoreCase(content.trim()));
			break;
		case "double":
			try {
				setTyped(Double.valueOf(content.trim()));
			} catch (NumberFormatException e) {
				throw new SAXException("invalid double '" + content + "'");
			}
			break;
		case "string":
			setTyped(content);
			break;
		case "dateTime.iso8601":
			try {
				setTyped(new SimpleDateFormat(DATE_PATTERN).parse(content.trim()));
			} catch (ParseException e) {
				throw new SAXException("invalid date '" + content + "'");
			}
			break;
		case "base64":
			try {
				setTyped(Base64.getMimeDecoder().decode(content.trim()));
			} catch (IllegalArgumentException e) {
				throw new SAXException("invalid base64 value");
			}
			break;
		case "nil":
			setTyped(null);
			break;
		case "struct":
			// The closing struct tag pops the frame and makes its finished map the typed value.
			// The enclosing value tag then delivers it to the next container down the stack.
			setTyped(((StructFrame) containers.pop()).map);
			break;
		case "array":
			setTyped(containers.pop());
			break;
		case "value":
			valueDepth--;
			// an untyped value is a string
			deliver(typed ? typedValue : content);
			typed = false;
			typedValue = null;
			break;
		default:
			break;
		}
		// Cleared after each closing tag so that text following it is not prepended to the next
		// element's content.
		text.setLength(0);
	}

	public XmlRpcRequest getRequest() {
		return request;
	}

	/**
	 * A complete top-level value was read.
	 */
	public void objectParsed(Object object) {
		if (request != null) {
			request.addParam(object);
		}
	}

	/**
	 * An i4 or int that does not fit in 32 bits still parses, e.g. 3000000000 becomes a Long. An
	 * i8 always gives a Long, even for 5. Text outside the long range, or that is not a decimal
	 * number, fails the parse.
	 */
	private static Object parseNumber(String value, boolean wide) throws SAXException {
		try {
			long l = Long.parseLong(value);
			if (!wide && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
				return Integer.valueOf((int) l);
			}
			return Long.valueOf(l);
		} catch (NumberFormatException e) {
			throw new SAXException("invalid integer '" + value + "'");
		}
	}

	private void setTyped(Object value) {
		typed = true;
		typedValue = value;
	}

	/**
	 * Links the request back to this handler. Each side calls the other only when the link is not
	 * yet in place, which stops the mutual setter calls after one round.
	 */
	public void setRequest(XmlRpcRequest request) {
		this.request = request;
		if (request != null && request.getHandler() != this) {
			request.setHandler(this);
		}
	}

	/**
	 * Resets the per-document state so one handler can parse several documents. The request and
	 * its params are not touched, so parameters from an earlier parse remain.
	 */
	@Override
	public void startDocument() {
		containers.clear();
		text.setLength(0);
		typed = false;
		typedValue = null;
		valueDepth = 0;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		String name = localName == null || localName.isEmpty() ? qName : localName;
		switch (name) {
		case "value":
			valueDepth++;
			typed = false;
			typedValue = null;
			break;
		case "struct":
			containers.push(new StructFrame());
			break;
		case "array":
			containers.push(new ArrayList<Object>());
			break;
		default:
			break;
		}
		text.setLength(0);
	}
}
