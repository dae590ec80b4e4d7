package com.rentatix.application.pdf.undo;

import de.obvara.pdf.cos.COSDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.attribute.Attribute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The undo session of a PDF document: before a change, the editing code sets a
 * {@link Synchpoint} (a snapshot of the document's state under a label); rolling a synchpoint
 * back restores that state. The session keeps the synchpoints of the document, the latest last,
 * up to {@link #getMaxSynchpoints()}.
 */
public class DocumentSession {

	private static final Attribute ATTR_SESSION = new Attribute(DocumentSession.class.getName());

	public static final int DEFAULT_MAX_SYNCHPOINTS = 20;

	/**
	 * The session of the document, created on first use.
	 */
	public static DocumentSession get(COSDocument document) {
		// Locking on the document makes two first calls for the same document share one session
		// rather than each storing its own.
		synchronized (document) {
			DocumentSession session = (DocumentSession) document.getAttribute(ATTR_SESSION);
			if (session == null) {
				session = new DocumentSession(document);
				document.setAttribute(ATTR_SESSION, session);
			}
			return session;
		}
	}

	private COSDocument document;

	private int maxSynchpoints = DEFAULT_MAX_SYNCHPOINTS;

	private final List<Synchpoint> synchpoints = new ArrayList<Synchpoint>();

	protected DocumentSession(COSDocument document) {
		this.document = document;
	}

	/**
	 * The document's state now (its complete serialization).
	 */
	protected byte[] createSnapshot() throws IOException {
		// Each synchpoint holds a full serialized copy, so memory grows with document size times
		// getMaxSynchpoints().
		return getDocument().write(false);
	}

	public synchronized COSDocument getDocument() {
		return document;
	}

	public int getMaxSynchpoints() {
		return maxSynchpoints;
	}

	/**
	 * The synchpoints, the latest last.
	 */
	public synchronized List<Synchpoint> getSynchpoints() {
		// The copy lets callers iterate while synchpoints are added or rolled back.
		return Collections.unmodifiableList(new ArrayList<Synchpoint>(synchpoints));
	}

	public synchronized boolean isUndoable() {
		return !synchpoints.isEmpty();
	}

	/**
	 * The document was replaced by a restored one: the session moves over to it.
	 */
	protected synchronized void rebind(COSDocument restored) {
		if (restored == document) {
			return;
		}
		// Detached from the old document, so a later get() on it starts a new, empty session.
		document.setAttribute(ATTR_SESSION, null);
		document = restored;
		restored.setAttribute(ATTR_SESSION, this);
	}

	/**
	 * Forgets the synchpoint and all later ones (they are rolled back with it).
	 */
	protected synchronized void removeFrom(Synchpoint synchpoint) {
		int index = synchpoints.indexOf(synchpoint);
		if (index >= 0) {
			// Drops the synchpoint and every later one in one step; an unknown synchpoint leaves
			// the list unchanged.
			synchpoints.subList(index, synchpoints.size()).clear();
		}
	}

	public void setMaxSynchpoints(int maxSynchpoints) {
		// At least 1, so zero or a negative value still keeps the latest synchpoint. A lower limit
		// trims the list only at the next synchpoint().
		this.maxSynchpoints = Math.max(1, maxSynchpoints);
	}

	/**
	 * Records the document's current state under the label, before the viewer's user changes
	 * it. A document that can not be written gets no synchpoint (null).
	 */
	public Synchpoint synchpoint(IViewer viewer, String label) {
		byte[] snapshot;
		try {
			// The snapshot is written outside the session lock, since writing a large document can
			// take a while.
			snapshot = createSnapshot();
		} catch (IOException | RuntimeException e) {
			return null;
		}
		Synchpoint synchpoint = new Synchpoint(this, viewer, label, snapshot);
		synchronized (this) {
			synchpoints.add(synchpoint);
			// The oldest go first: with the default 20, the 21st synchpoint drops the first.
			while (synchpoints.size() > maxSynchpoints) {
				synchpoints.remove(0);
			}
		}
		return synchpoint;
	}

	/**
	 * Rolls the latest synchpoint back; false when there is none.
	 */
	public boolean undo() {
		Synchpoint last;
		synchronized (this) {
			if (synchpoints.isEmpty()) {
				return false;
			}
			last = synchpoints.get(synchpoints.size() - 1);
		}
		// Runs outside the lock; rollback takes it itself through removeFrom and rebind.
		return last.rollback();
	}
}
