package de.obvara.batch.kernel;

/**
 * The active {@link IBatchActionOutlet}.
 * 
 */
public class BatchActionOutlet {

	/**
	 * A single process-wide slot with no synchronization; get returns null until set is called.
	 */
	static private IBatchActionOutlet ACTIVE;

	/**
	 * The active IBatchActionOutlet.
	 * 
	 * @return The active IBatchActionOutlet.
	 */
	static public final IBatchActionOutlet get() {
		return ACTIVE;
	}

	/**
	 * Set the currently active IBatchActionOutlet.
	 * 
	 * @param outlet
	 *            The IBatchActionOutlet to set as active.
	 */
	static public final void set(IBatchActionOutlet outlet) {
		ACTIVE = outlet;
	}

}
