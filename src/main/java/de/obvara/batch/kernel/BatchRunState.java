/*
 * A fixed set of run states, built as EnumItem instances and compared by identity. The label comes
 * from the message bundle under "BatchRunState." plus the id, the icon name is
 * "icons/batchrunstate_" plus the id, and both tip and description return the label.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * The current state of processing
 * 
 */
public class BatchRunState extends EnumItem implements IPresentationSupport {
	@SuppressWarnings("unchecked")
	public static final EnumMeta META = EnumItem.getMeta(BatchRunState.class);

	public static final BatchRunState NEW = new BatchRunState("new");

	public static final BatchRunState RUNNING = new BatchRunState("running");

	public static final BatchRunState SUSPENDED = new BatchRunState("suspended");

	public static final BatchRunState INITIALIZED = new BatchRunState(
			"initialized");

	public static final BatchRunState FINISHED = new BatchRunState("finished");

	public static final BatchRunState ABORT_BEGIN = new BatchRunState(
			"abortbegin");

	public static final BatchRunState ABORT_TARGET = new BatchRunState(
			"aborttarget");

	public static final BatchRunState ABORT_ERROR = new BatchRunState(
			"aborterror");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public BatchRunState(String id) {
		super(id);
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public String getIconName() {
		return "icons/batchrunstate_" + getId();
	}

	@Override
	public String getLabel() {
		return Msg.getString("BatchRunState." + getId());
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * Covers the three early endings: the batch refused to begin, a target or stop() ended the
	 * loop, or an exception ended the run.
	 */
	public boolean isAborted() {
		return this == ABORT_BEGIN || this == ABORT_ERROR
				|| this == ABORT_TARGET;
	}

	public boolean isFinished() {
		return this == FINISHED;
	}

	public boolean isInitialized() {
		return this == INITIALIZED;
	}

	public boolean isNew() {
		return this == NEW;
	}

	public boolean isRunning() {
		return this == RUNNING;
	}

	public boolean isSuspended() {
		return this == SUSPENDED;
	}

}
