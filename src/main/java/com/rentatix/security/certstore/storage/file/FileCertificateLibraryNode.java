package com.rentatix.security.certstore.storage.file;

import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The root of the file based certificate library: the group tree kept in
 * <code>library.xml</code> beside the virtual keystore <code>content.vks</code> in the profile's
 * certificate store folder. The entries the certificate nodes refer to by alias live in that
 * virtual keystore.
 */
public class FileCertificateLibraryNode extends CertificateGroupNode {

	public static final String LIBRARY_FILENAME = "library.xml"; //$NON-NLS-1$

	/**
	 * Load the library from <code>file</code>; an empty library when the file is missing or
	 * unreadable. An unreadable file is left as it is by {@link #save()}.
	 */
	public static FileCertificateLibraryNode load(File file) {
		FileCertificateLibraryNode root = new FileCertificateLibraryNode(file);
		if (!file.isFile()) {
			return root;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			CertificateGroupNode parsed = (CertificateGroupNode) new CertificateGroupLibraryParser().parse(in);
			if (parsed != null) {
				for (ICertificateNode child : parsed.getChildren()) {
					// Each child is removed from the parsed root before it is added here, so it is
					// moved rather than shared.
					parsed.removeChild(child);
					root.addChild(child);
				}
			}
		} catch (IOException | RuntimeException e) {
			// RuntimeException is caught too, so a malformed file or an unexpected root type marks
			// the library unreadable instead of failing the caller.
			PACKAGE.Log.log(Level.WARN, "cannot read certificate library " + file, e); //$NON-NLS-1$
			// This flag makes save() return early, so the unreadable file is not overwritten with
			// the empty tree.
			root.unreadable = true;
		} finally {
			StreamTools.close(in);
		}
		return root;
	}

	private final File file;

	private boolean unreadable;

	public FileCertificateLibraryNode(File file) {
		super();
		this.file = file;
		// The root name is never written; save() emits only the children below a "groups" element.
		setName("library"); //$NON-NLS-1$
	}

	public File getFile() {
		return file;
	}

	/**
	 * Write the tree to the library file in the form the parser reads: a <code>groups</code> root
	 * holding <code>group</code> (name) and <code>cert</code> (name, alias) elements.
	 */
	public synchronized void save() {
		if (unreadable) {
			return;
		}
		// The mkdirs result is not checked; if the directory is still missing, opening the stream
		// fails and is logged.
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			// Opening truncates the file, so an error in the middle of writing leaves a partial
			// library.
			out = new FileOutputStream(file);
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8"); //$NON-NLS-1$
			writer.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.writeStartElement("groups"); //$NON-NLS-1$
			for (ICertificateNode child : getChildren()) {
				write(writer, child);
			}
			writer.writeEndElement();
			writer.writeEndDocument();
			// Closing the writer flushes it; the underlying stream is closed separately in
			// finally.
			writer.close();
		} catch (IOException | XMLStreamException e) {
			PACKAGE.Log.log(Level.WARN, "cannot write certificate library " + file, e); //$NON-NLS-1$
		} finally {
			StreamTools.close(out);
		}
	}

	protected void write(XMLStreamWriter writer, ICertificateNode node) throws XMLStreamException {
		if (node instanceof CertificateGroupNode) {
			writer.writeStartElement("group"); //$NON-NLS-1$
			// Null names are written as empty strings, so the element always carries the
			// attribute.
			writer.writeAttribute("name", node.getName() == null ? "" : node.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			for (ICertificateNode child : ((CertificateGroupNode) node).getChildren()) {
				write(writer, child);
			}
			writer.writeEndElement();
		} else if (node instanceof CertificateNode) {
			writer.writeStartElement("cert"); //$NON-NLS-1$
			writer.writeAttribute("name", node.getName() == null ? "" : node.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			writer.writeStartElement("alias"); //$NON-NLS-1$
			String alias = ((CertificateNode) node).getAlias();
			writer.writeCharacters(alias == null ? "" : alias); //$NON-NLS-1$
			writer.writeEndElement();
			writer.writeEndElement();
		}
	}
}
