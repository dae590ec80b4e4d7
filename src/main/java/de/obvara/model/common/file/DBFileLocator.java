/*
 * Adapts a database node to the ILocator file abstraction. A locator holds one of three addresses:
 * a path, a folder id plus child name, or a node id. getNode resolves that address anew on each
 * call and returns the NONE or FAILED sentinel instead of null. Names, the path and the directory
 * flag are cached in transient fields on first use. The first observed change time is kept in
 * lastModified so synch can flag later changes. Output is buffered in memory and stored only when
 * the stream is closed.
 */
package de.obvara.model.common.file;

import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.TrackedPersistentObject;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DBFileLocator implements ILocator, Serializable {

	/**
	 * Sentinels compared by identity; being DBFile instances, they report isFile true and isFolder
	 * false, so a missing node behaves like an empty file rather than a folder.
	 */
	private static final DBNode NONE = new DBFile();
	private static final DBNode FAILED = new DBFile();

	private String path;

	private String name;

	/**
	 * -1 marks the folder address as unused; the same holds for nodeId.
	 */
	private int folderId = -1;

	private int nodeId = -1;

	private boolean outOfSynch;

	/**
	 * Zero means no change time has been recorded yet; it is filled on the first successful
	 * getNode.
	 */
	private long lastModified = 0;

	/**
	 * Transient, so after deserialization these caches start empty and are refilled from the
	 * database.
	 */
	private transient String cachedPath;

	private transient String cachedName;

	private transient Boolean cachedDirectoryFlag;

	public DBFileLocator(DBFolder folder, String name) {
		folderId = folder.getId();
		this.name = name;
	}

	public DBFileLocator(IDBNode node) {
		nodeId = ((IdObject) node).getId();
	}

	protected DBFileLocator(int folderId, String name) {
		this.folderId = folderId;
		this.name = name;
	}

	public DBFileLocator(String path) {
		this.path = path;
	}

	protected DBFolder basicGetFolder() {
		return IdObject.selectById(DBFolder.class, folderId);
	}

	protected DBNode basicGetNode() {
		return IdObject.selectById(DBNode.class, nodeId);
	}

	@Override
	public void delete() throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public boolean exists() {
		IDBNode node = getNode();
		return (node != NONE) && (node != FAILED);
	}

	/**
	 * Returns null for files and for missing nodes, since the sentinels count as files; otherwise
	 * the child is addressed by this folder's id and the given name, and the child need not exist
	 * yet.
	 */
	@Override
	public ILocator getChild(String childName) {
		IDBNode node = getNode();
		if (node.isFile()) {
			return null;
		}
		return new DBFileLocator(((IdObject) node).getId(), childName);
	}

	@Override
	public String getFullName() {
		// Computed once per locator, so a later rename or move of the node is not reflected here.
		if (cachedPath == null) {
			cachedPath = getNode().getPath();
		}
		return cachedPath;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		IDBNode node = getNode();
		if (node.isFolder()) {
			throw new IOException("unsupported operation");
		}
		byte[] content = ((IDBFile) node).getContent();
		// Null content is read as an empty stream, not as an error.
		if (content == null) {
			content = new byte[0];
		}
		return new ByteArrayInputStream(content);
	}

	protected long getLastModified() {
		// Usually already set by getNode, which records the change time on first successful
		// resolution.
		if (lastModified == 0) {
			IDBNode node = getNode();
			if (node != null) {
				TrackedPersistentObject tpo = (TrackedPersistentObject) node;
				lastModified = tpo.getChanged().getTime();
			}
		}
		return lastModified;
	}

	@Override
	public long getLength() throws IOException {
		IDBNode node = getNode();
		if (node.isFolder()) {
			throw new IOException("unsupported operation");
		}
		return ((IDBFile) node).getLength();
	}

	@Override
	public String getLocalName() {
		if (cachedName == null) {
			cachedName = getNode().getName();
		}
		return FileTools.getBaseName(cachedName);
	}

	/**
	 * Priority is path, then folder id plus name, then node id. Any exception, for example
	 * selectRoot throwing when the root is missing, is turned into FAILED.
	 */
	public IDBNode getNode() {
		try {
			DBNode result = null;
			if (path != null) {
				result = (DBNode) DBFileSystem.get().selectByPath(getPath());
			} else if (folderId != -1) {
				result = (DBNode) basicGetFolder().getNode(name);
			} else if (nodeId != -1) {
				result = basicGetNode();
			}
			if (result == null) {
				return NONE;
			}
			if (lastModified == 0) {
				// remember the modification time seen on first access
				lastModified = result.getChanged().getTime();
			}
			return result;
		} catch (Exception e) {
			return FAILED;
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Bytes collect in memory; the node is looked up only at close, so a missing target is
		// reported then and not when the stream is opened.
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				IDBNode node = getNode();
				if (node == NONE || node == FAILED) {
					throw new IOException("node not found");
				}
				((IDBFile) node).setContent(toByteArray());
				((IdObject) node).save();
			}
		};
	}

	@Override
	public ILocator getParent() {
		// Root nodes have no parent and yield null; a parent is addressed by its node id.
		IDBFolder folder = getNode().getParent();
		if (folder != null) {
			return new DBFileLocator(folder);
		}
		return null;
	}

	protected String getPath() {
		return path;
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return null;
	}

	@Override
	public Reader getReader() throws IOException {
		IDBNode node = getNode();
		if (node.isFolder()) {
			throw new IOException("unsupported operation");
		}
		// Casts to DBFile so that getContentString decodes with the node's stored encoding, or
		// UTF-8 when none is set.
		return new StringReader(((DBFile) node).getContentString());
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		IDBNode node = getNode();
		if (node.isFolder()) {
			throw new IOException("unsupported operation");
		}
		byte[] content = ((IDBFile) node).getContent();
		if (content == null) {
			content = new byte[0];
		}
		// A null encoding falls back to the platform default charset, not to the encoding stored
		// on the node.
		if (encoding == null) {
			encoding = Charset.defaultCharset().name();
		}
		ByteArrayInputStream in = new ByteArrayInputStream(content);
		return new InputStreamReader(in, encoding);
	}

	@Override
	public String getType() {
		if (cachedName == null) {
			cachedName = getNode().getName();
		}
		return FileTools.getExtension(cachedName);
	}

	@Override
	public String getTypedName() {
		if (cachedName == null) {
			cachedName = getNode().getName();
		}
		return cachedName;
	}

	@Override
	public Writer getWriter() throws IOException {
		// Uses the platform default charset, ignoring the node's stored encoding.
		return new OutputStreamWriter(getOutputStream());
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		if (encoding == null) {
			encoding = Charset.defaultCharset().name();
		}
		return new OutputStreamWriter(getOutputStream(), encoding);
	}

	@Override
	public boolean isDirectory() {
		// Cached after the first lookup; the flag is not refreshed if the node changes type.
		if (cachedDirectoryFlag == null) {
			cachedDirectoryFlag = getNode().isFolder();
		}
		return cachedDirectoryFlag;
	}

	@Override
	synchronized public boolean isOutOfSynch() {
		synch();
		return outOfSynch;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		IDBNode node = getNode();
		if (node.isFolder()) {
			List<IDBNode> nodes = ((IDBFolder) node).getNodes();
			List<ILocator> list = new ArrayList<ILocator>(nodes.size());
			for (IDBNode child : nodes) {
				// The filter gets this locator and the child's name; accepted children are
				// addressed by node id, and a non-folder yields null.
				if (filter.accept(this, child.getName())) {
					DBFileLocator childLocator = new DBFileLocator(child);
					list.add(childLocator);
				}
			}
			return list.toArray(new ILocator[list.size()]);
		}
		return null;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void rename(String newName) throws IOException {
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void setReadOnly() {
	}

	@Override
	synchronized public void synch() {
		// Once flagged, a locator stays out of synch; there is no reset.
		if (outOfSynch) {
			return;
		}
		IDBNode node = getNode();
		if (node == null) {
			return;
		}
		TrackedPersistentObject tpo = (TrackedPersistentObject) node;
		// Compares the first change time recorded with the current one; for example, a recorded
		// 1000 against a current 2000 marks the locator out of synch and logs at TRACE.
		if (getLastModified() != tpo.getChanged().getTime()) {
			LogTools.getLogger(getClass()).log(
					Level.TRACE,
					"'" + node.getName() + "' out of synch!");
			outOfSynch = true;
		}
	}

	@Override
	public URL toURL() {
		// not supported
		return null;
	}

}
