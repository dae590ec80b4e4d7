package de.obvara.tools.attachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The attachments of the task running on the current thread: {@link #attach()} starts an empty
 * set, {@link #detach()} ends it.
 */
public class AttachmentTools {

	/**
	 * One list per thread; work handed to another thread does not see it.
	 */
	private static final ThreadLocal<List<Attachment>> CURRENT = new ThreadLocal<>();

	private AttachmentTools() {
	}

	/** Adds attachments to the current set (starting one if none is attached). */
	public static void addAttachments(Collection<Attachment> attachments) {
		List<Attachment> list = CURRENT.get();
		if (list == null) {
			list = new ArrayList<>();
			// Adding without attach starts a set that lasts until detach.
			CURRENT.set(list);
		}
		if (attachments != null) {
			list.addAll(attachments);
		}
	}

	/** Starts an empty attachment set for the current thread. */
	public static void attach() {
		// Replaces any earlier set, dropping its attachments.
		CURRENT.set(new ArrayList<>());
	}

	/** Ends the attachment set of the current thread. */
	public static void detach() {
		// remove rather than set(null), so a pooled thread keeps no entry.
		CURRENT.remove();
	}

	/** The current attachments, empty if none. */
	public static Attachment[] getAttachments() {
		List<Attachment> list = CURRENT.get();
		// Always a new array, so callers may change it.
		return list == null ? new Attachment[0] : list.toArray(new Attachment[list.size()]);
	}
}
