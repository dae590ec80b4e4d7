package de.obvara.directorysigner.component;

import de.obvara.tools.serialize.xml.XMLSerializationContext;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers to read and write component files.
 */
public class ComponentTools {

	/**
	 * Parse a component file
	 * 
	 * @param source
	 * @return The parsed component
	 * @throws IOException
	 */
	public static CPComponent parseComponent(File source) throws IOException {
		// The source must be an existing regular file.
		if (source == null || !source.isFile()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		}
		InputStream in = null;
		try {
			in = new FileInputStream(source);
			// The stream is closed here after parsing, not by the parser.
			return parseComponent(in);
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * Parse a component from a stream
	 * 
	 * @return The parsed component
	 * @throws IOException
	 */
	public static CPComponent parseComponent(InputStream in) throws IOException {
		ComponentParser parser = new ComponentParser();
		return (CPComponent) parser.parse(in);
	}

	/**
	 * @param component
	 * @param target
	 * @throws IOException
	 */
	public static void serializeComponent(CPComponent component, File target) throws IOException {
		if (component == null) {
			throw new NullPointerException("component must not be null"); //$NON-NLS-1$
		}
		// A missing target file is allowed and gets created; an existing one is overwritten.
		if (target == null || target.isDirectory()) {
			throw new IllegalArgumentException("expected file"); //$NON-NLS-1$
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			serializeComponent(component, out);
		} finally {
			StreamTools.close(out);
		}
	}

	/**
	 * @param component
	 * @param out
	 * @throws IOException
	 */
	public static void serializeComponent(CPComponent component, OutputStream out) throws IOException {
		// The context writes to the caller's stream and does not close it.
		XMLSerializationContext context = new XMLSerializationContext(out, true);
		ComponentSerializer serializer = new ComponentSerializer(context);
		serializer.serialize(component);
	}
}
