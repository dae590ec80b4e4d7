package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.file.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An concrete destination for a specific batch run.
 * 
 */
public class BatchDestination extends BatchNode implements IBatchDestination {

	/** */
	public static final String DESTINATION_SELECTED = "selected"; //$NON-NLS-1$

	/** */
	public static final String DESTINATION_TODO = "todo"; //$NON-NLS-1$

	/** */
	public static final String DESTINATION_OK = "ok"; //$NON-NLS-1$

	/** */
	public static final String DESTINATION_ERROR = "error"; //$NON-NLS-1$

	/** */
	private BatchDestinationTemplate template;

	/** */
	private File file;

	/** */
	private String path;

	/**
	 * 
	 */
	public BatchDestination(BatchRun run, BatchDestinationTemplate template) throws BatchException {
		super(run);
		this.template = template;
		// Order matters: createFile reads the path field, so path must be set first.
		path = createPath();
		file = createFile();
	}

	@Override
	protected List<IBatchTarget> createChildren() {
		return new ArrayList<IBatchTarget>();
	}

	protected File createFile() {
		File batchDir = getRun().getBatch().getPathResolved();
		// Null when the batch directory is not resolved or the template has no path; such a
		// destination has no physical folder.
		if (batchDir == null) {
			return null;
		}
		String path = getPath();
		if (path == null) {
			return null;
		}
		return FileTools.resolvePath(batchDir, path);
	}

	protected String createPath() throws BatchException {
		String pattern = getTemplate().getPathTemplate();
		// An empty or null template yields a virtual destination with no path.
		if ((pattern == null) || (pattern.length() == 0)) {
			return null;
		}
		try {
			return expand(pattern);
		} catch (EvaluationException e) {
			throw new BatchException("Can't expand 'path' for '" + getName() + "'", e);
		}
	}

	@Override
	protected void customizeResolver(MapResolver resolver) {
		super.customizeResolver(resolver);
		resolver.put("destination", this);
	}

	/**
	 * @throws BatchException
	 */
	@Override
	public void delete() throws BatchException {
		// A null file means there is no physical folder. If the folder exists but cannot be
		// deleted, the node is kept.
		File path = getPathResoplved();
		if ((path != null) && path.exists()) {
			if (!getPathResoplved().delete()) {
				return;
			}
		}
		super.delete();
	}

	/**
	 * This node exists
	 */
	public boolean exists() {
		return true;
	}

	/**
	 * This node is a destination
	 */
	public IBatchDestination getDestination() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.tools.presentation.IPresentationSupport#getIconName()
	 */
	public String getIconName() {
		return getTemplate().getIconName();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.tools.presentation.IPresentationSupport#getLabel()
	 */
	public String getLabel() {
		// The label shows the total item count, for example "OK [3]".
		return getTemplate().getLabel() + " [" + getTotalItemCount() + "]";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.batch.kernel.IBatchDestination#getName()
	 */
	public String getName() {
		return getTemplate().getName();
	}

	/**
	 * Destinations have no os oriented parent - they "belong to the batch run".
	 * 
	 * @see de.obvara.batch.kernel.IBatchNode#getParent()
	 */
	public IBatchNode getParent() {
		return null;
	}

	public String getPath() {
		return path;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IBatchNode#getPathResolved()
	 */
	public File getPathResolved() {
		return file;
	}

	public File getPathResoplved() {
		return file;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.batch.kernel.IBatchNode#getPathSample()
	 */
	public String getPathSample() {
		String pathName = getPath();
		if (pathName == null) {
			return ""; //$NON-NLS-1$
		}
		return pathName;
	}

	/**
	 * The template of this destination.
	 */
	public BatchDestinationTemplate getTemplate() {
		return template;
	}

	/**
	 * Delegate to template, requires a path.
	 * 
	 * @see de.obvara.batch.kernel.IBatchDestination#isCopySource()
	 */
	public boolean isCopySource() {
		// Copying requires a path, so virtual destinations never receive copies.
		return getTemplate().isCopySource() && (getPath() != null);
	}

	/**
	 * True if the destination template says so.
	 * 
	 * @see de.obvara.batch.kernel.IBatchDestination#isDeleteSource()
	 */
	public boolean isDeleteSource() {
		return getTemplate().isDeleteSource();
	}

	/**
	 * Delegate to template
	 * 
	 * @see de.obvara.batch.kernel.IBatchDestination#isSystem()
	 */
	public boolean isSystem() {
		return getTemplate().isSystem();
	}

	/**
	 * A destination is not a target.
	 * 
	 * @see de.obvara.batch.kernel.IBatchNode#isTarget()
	 */
	public boolean isTarget() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// Children that no longer exist are dropped from this node; the rest refresh themselves.
		for (IBatchTarget child : getChildren()) {
			if (!child.exists()) {
				removeChild(child);
			} else {
				child.refresh();
			}
		}
	}

	/**
	 * 
	 */
	public String toString() {
		return "[" + getName() + "] / " + getPath();
	}

	/**
	 * Transfer a transferable form of the target into this destination.
	 * 
	 * @see de.obvara.batch.kernel.IBatchNode#transfer(IBatchTarget)
	 */
	public IBatchTarget transfer(IBatchTarget visitable) throws BatchException {
		// The target converts itself to a form suited to this destination before the base transfer
		// runs.
		return super.transfer(visitable.createTransferable(this));
	}

}
