/*
 * Base for batch tree nodes whose child list is built lazily by createChildren and guarded by a
 * private lock. Adding or removing a child fires "nodes" and label change events. Static helpers
 * build the counterpart of a source target under a destination node. A missing path becomes an
 * undefined target and a directory is created or reused by name. A file is moved, copied or simply
 * referenced, following the destination's copySource and deleteSource flags. transfer first
 * rebuilds the chain of target ancestors under this node, then copies the target's subtree depth
 * first.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BatchNode extends BatchElement implements IBatchNode,
		IStringEvaluator {

	private final static IMessageBundle Msg = PACKAGE.Messages;
	private final static ILogger Log = PACKAGE.Log;

	/**
	 * An existing child with the same name is reused, so repeated transfers share one folder.
	 * Without copySource the new target points at the original directory. mkdirs failing on a
	 * directory that does not exist raises a BatchException.
	 */
	protected static IBatchTarget createDirectory(IBatchNode parentNode,
			IBatchTarget target, boolean copySource, boolean deleteSource)
			throws BatchException {
		IBatchTarget newTarget = parentNode.getChild(target.getName());
		if (newTarget == null) {
			File file = target.getPathResolved();
			if (copySource) {
				file = new File(parentNode.getPathResolved(), target.getName());
				if (!file.exists()) {
					if (!file.mkdirs()) {
						throw new BatchException(Msg.getString(
								"BatchNode.ErrorCreateDir", parentNode));
					}
				}
			}
			newTarget = target.createEmpty(parentNode, file);
		}
		return newTarget;
	}

	/**
	 * Without copySource the new target references the original file. With deleteSource on a
	 * writable target a rename is tried first. If the rename fails, a copy marks the result
	 * WARNING, and a failed copy marks it ERROR. Otherwise state and reason are inherited from the
	 * source target.
	 */
	protected static IBatchTarget createFile(IBatchNode parentNode,
			IBatchTarget target, boolean copySource, boolean deleteSource)
			throws BatchException {
		BatchTargetState state = target.getState();
		String reason = target.getReason();
		File source = target.getPathResolved();
		File file = source;
		if (copySource) {
			file = new File(parentNode.getPathResolved(), target.getName());
			// Keeps the destination absolute when the source is, so the equals test compares paths
			// of the same form.
			if (!file.isAbsolute() && source.isAbsolute()) {
				file = file.getAbsoluteFile();
			}
			// Same location: nothing is moved or copied.
			if (!file.equals(source)) {
				if (deleteSource && !target.isReadOnly()) {
					try {
						FileTools.renameFile(source, file);
					} catch (IOException e) {
						try {
							FileTools.copyBinaryFile(source, file);
							state = BatchTargetState.WARNING;
							reason = Msg.getString("BatchNode.ErrorMove",
									new Object[] {});
						} catch (IOException e1) {
							state = BatchTargetState.ERROR;
							reason = Msg.getString("BatchNode.ErrorCopy",
									new Object[] {});
						}
					}
				} else {
					try {
						FileTools.copyBinaryFile(source, file);
					} catch (IOException e) {
						state = BatchTargetState.ERROR;
						reason = Msg.getString("BatchNode.ErrorCopy",
								new Object[] {});
					}
				}
			}
		}
		// State and reason are applied after createEmpty, which copies the source's own values, so
		// failures from the move or copy win.
		IBatchTarget newTarget = target.createEmpty(parentNode, file);
		newTarget.setState(state);
		newTarget.setReason(reason);

		return newTarget;
	}

	/**
	 * Chooses the kind of counterpart from what the resolved path is on disk. initTarget then lets
	 * the source configure the new target, and every attachment is re-attached to it.
	 */
	protected static IBatchTarget createTarget(IBatchNode parentNode,
			IBatchTarget target, boolean copySource, boolean deleteSource)
			throws BatchException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace(
					"Creating target {} in  destination {} (copySource={}, deleteSource={})...",
					target, parentNode, copySource, deleteSource);
		}
		IBatchTarget newTarget;
		File file = target.getPathResolved();
		if (file == null || !file.exists()) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Creating undeifned target...");
			}
			newTarget = createUndefined(parentNode, target);
		} else if (file.isDirectory()) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Creating directory target...");
			}
			newTarget = createDirectory(parentNode, target, copySource,
					deleteSource);
		} else {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Creating file target...");
			}
			newTarget = createFile(parentNode, target, copySource, deleteSource);
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Initializing target {}...", newTarget);
		}
		target.initTarget(newTarget);

		List list = target.getAttachments();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			IBatchTarget attachment = (IBatchTarget) iterator.next();
			newTarget.attach(attachment);
		}
		return newTarget;
	}

	/**
	 * Reuses a same-named child if present; otherwise an empty copy keeps the original resolved
	 * path.
	 */
	protected static IBatchTarget createUndefined(IBatchNode parentNode,
			IBatchTarget target) throws BatchException {
		IBatchTarget newTarget = parentNode.getChild(target.getName());
		if (newTarget == null) {
			newTarget = target.createEmpty(parentNode, target.getPathResolved());
		}
		return newTarget;
	}

	private BatchRun run;

	private String description = "";

	/**
	 * Null means not built yet; initChildren fills it from createChildren on first access, and
	 * clearNodes resets it.
	 */
	private List<IBatchTarget> children;

	private Object lockChildren = new Object();

	public BatchNode(BatchRun run) {
		super();
		this.run = run;
	}

	/**
	 * Names are unique per node: a child whose name equals an existing one is ignored without an
	 * event.
	 */
	@Override
	public void addChild(IBatchTarget target) {
		initChildren();
		IBatchTarget duplicate = getChild(target.getName());
		if (duplicate != null) {
			return;
		}
		synchronized (lockChildren) {
			children.add(target);
		}
		triggerChanged("nodes", null, target); //$NON-NLS-1$
		triggerChanged(IPresentationSupport.ATTR_LABEL, null, null);
	}

	protected void clearNodes() {
		synchronized (lockChildren) {
			children = null;
		}
		triggerChanged("nodes", null, null); //$NON-NLS-1$
		triggerChanged(IPresentationSupport.ATTR_LABEL, null, null);
	}

	protected abstract List<IBatchTarget> createChildren();

	@Override
	protected void customizeResolver(MapResolver mapResolver) {
		super.customizeResolver(mapResolver);
		mapResolver.put("run", getRun()); //$NON-NLS-1$
		mapResolver.put("batch", getRun().getBatch()); //$NON-NLS-1$
	}

	@Override
	public void delete() throws BatchException {
		IBatchNode parent = getParent();
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	public abstract boolean exists();

	@Override
	public IBatchTarget getChild(String name) {
		initChildren();
		synchronized (lockChildren) {
			for (IBatchTarget child : children) {
				// Matching is exact and case-sensitive.
				if (child.getName().equals(name)) {
					return child;
				}
			}
			return null;
		}
	}

	@Override
	public List<IBatchTarget> getChildren() {
		initChildren();
		synchronized (lockChildren) {
			return new ArrayList<IBatchTarget>(children);
		}
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public IBatchDestination getDestination() {
		if (getParent() != null) {
			return getParent().getDestination();
		}
		return null;
	}

	/**
	 * Counts direct children only; each child must be a BatchNode or the cast fails.
	 */
	@Override
	public int getItemCount() {
		initChildren();
		int count = 0;
		synchronized (lockChildren) {
			for (IBatchTarget target : children) {
				BatchNode child = (BatchNode) target;
				if (child.isItem()) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public abstract String getName();

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public BatchRun getRun() {
		return run;
	}

	@Override
	public String getTip() {
		return getDescription();
	}

	/**
	 * Recurses into folders, which add their items but not themselves. For example, a folder
	 * holding two files plus one file beside it gives 3.
	 */
	@Override
	public int getTotalItemCount() {
		initChildren();
		int count = 0;
		synchronized (lockChildren) {
			for (IBatchTarget target : children) {
				BatchNode child = (BatchNode) target;
				if (child.isFolder()) {
					count += child.getTotalItemCount();
				} else if (child.isItem()) {
					count++;
				}
			}
		}
		return count;
	}

	protected void initChildren() {
		synchronized (lockChildren) {
			if (children == null) {
				children = createChildren();
			}
		}
	}

	protected boolean isCopySource() {
		if (getDestination() != null) {
			return getDestination().isCopySource();
		}
		return false;
	}

	protected boolean isDeleteSource() {
		if (getDestination() != null) {
			return getDestination().isDeleteSource();
		}
		return false;
	}

	/**
	 * Does not build the children, so an unbuilt list counts as empty.
	 */
	@Override
	public boolean isEmpty() {
		synchronized (lockChildren) {
			return children == null ? true : children.isEmpty();
		}
	}

	public boolean isFolder() {
		return true;
	}

	public boolean isItem() {
		return false;
	}

	@Override
	public abstract boolean isTarget();

	@Override
	public abstract void refresh();

	/**
	 * Events fire only when the target was really in the list.
	 */
	@Override
	public void removeChild(IBatchNode target) {
		initChildren();
		boolean doTrigger = false;
		synchronized (lockChildren) {
			doTrigger = children.remove(target);
		}
		if (doTrigger) {
			triggerChanged("nodes", null, target); //$NON-NLS-1$
			triggerChanged(IPresentationSupport.ATTR_LABEL, null, null);
		}
	}

	protected void setChildren(List<IBatchTarget> children) {
		synchronized (lockChildren) {
			this.children = children;
		}
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	public int size() {
		initChildren();
		synchronized (lockChildren) {
			return children.size();
		}
	}

	@Override
	public String toString() {
		return getPath();
	}

	protected IBatchTarget transfer(IBatchNode parentNode, IBatchTarget target)
			throws BatchException {
		IBatchTarget batchTarget = createTarget(parentNode, target,
				isCopySource(), isDeleteSource());
		parentNode.addChild(batchTarget);
		return batchTarget;
	}

	/**
	 * Rebuilds the target's ancestors under this node first, then copies the target and its
	 * subtree beneath the last of them.
	 */
	public IBatchTarget transfer(IBatchTarget target) throws BatchException {
		return transferTree(transferPath(target.getParent()), target);
	}

	/**
	 * Recurses to the topmost target ancestor before creating anything, so each parent exists
	 * before its child. For source chain A/B, it creates A under this node, then B under A, and
	 * returns B's counterpart.
	 */
	protected IBatchNode transferPath(IBatchNode target) throws BatchException {
		IBatchNode result = this;
		if (target != null && target.isTarget()) {
			IBatchNode parentNode = transferPath(target.getParent());
			IBatchTarget batchTarget = createTarget(parentNode,
					(IBatchTarget) target, isCopySource(), isDeleteSource());
			parentNode.addChild(batchTarget);
			result = batchTarget;
		}
		return result;
	}

	/**
	 * The source is deleted only after its children have been transferred. If that delete fails,
	 * the new counterpart is deleted too and the error rethrown.
	 */
	protected IBatchTarget transferTree(IBatchNode parentNode,
			IBatchTarget target) throws BatchException {
		IBatchTarget result = transfer(parentNode, target);
		List<IBatchTarget> children = target.getChildren();
		for (IBatchTarget child : children) {
			transferTree(result, child);
		}
		try {
			if (isDeleteSource() && !target.isReadOnly()) {
				target.delete();
			}
		} catch (RuntimeException e) {
			if (result != null) {
				result.delete();
			}
			throw e;
		} catch (BatchException e) {
			if (result != null) {
				result.delete();
			}
			throw e;
		}
		return result;
	}

}
