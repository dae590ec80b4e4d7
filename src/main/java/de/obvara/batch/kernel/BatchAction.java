package de.obvara.batch.kernel;

/**
 * The basic implementation of a batch action.
 * 
 */
public abstract class BatchAction extends BatchElement implements IBatchAction {

    /** */
    private IBatchActionFactory factory;

    /**
     * Subclasses pass their creating factory; it is only stored, not checked.
     */
    public BatchAction(IBatchActionFactory factory) {
        this.factory = factory;
    }
    
	/**
	 */
	public boolean begin(BatchRun run) throws BatchException {
		// Default hooks accept everything, so a subclass overrides only the phases it needs;
		// returning false from begin would stop the run.
		return true;
	}

	/**
	 */
	public void check() throws BatchException {
		// nothing by default
	}

	/**
	 */
	public void end(BatchRun run) throws BatchException {
		// nothing by default
	}

	/**
	 */
	public boolean error(BatchRun run, IBatchTarget target, Exception e) throws BatchException {
		return true;
	}

    /**
     * @return Returns the factory.
     */
    public IBatchActionFactory getFactory() {
        return factory;
    }

    /**
	 * This implementation returns a code for an abstract action.
	 * 
	 * @see IPresentationSupport#getIconName()
	 */
	public String getIconName() {
		return "icons/batchaction";
	}

	/**
	 * The displayable text for this action.
	 * 
	 * @see IPresentationSupport#getLabel()
	 */
	public String getLabel() {
		// Default label is the fully qualified class name.
		return getClass().getName();
	}

	/**
	 * Visit a target for processing.
	 * 
	 * The default implementation returns <code>true</code>.
	 * 
	 * @see IBatchAction#visit(BatchRun, IBatchTarget)
	 */
	public boolean visit(BatchRun run, IBatchTarget target) throws BatchException {
		return true;
	}

	/**
	 * Visit a target for processing.
	 * 
	 * The default implementation returns <code>true</code>.
	 * 
	 * @see IBatchAction#visit(BatchRun, IBatchTarget)
	 */
	public boolean visitAfter(BatchRun run, IBatchTarget target) throws BatchException {
		return true;
	}

	/**
	 * Visit a target for processing.
	 * 
	 * The default implementation returns <code>true</code>.
	 * 
	 * @see IBatchAction#visit(BatchRun, IBatchTarget)
	 */
	public boolean visitBefore(BatchRun run, IBatchTarget target) throws BatchException {
		return true;
	}
}
