/*
 * Batch variant whose runs are TrustedBatchRun instances, shown with its own icon and a label
 * prefixed by "Trusted ".
 */
package de.obvara.batch.trusted;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.tools.functor.IArgs;

public class TrustedBatch extends Batch {

	@Override
	public BatchRun createRun(IArgs args) throws BatchException {
		// check() runs before the run is built, so if it throws a BatchException, no run is
		// created.
		check();
		return new TrustedBatchRun(this, args);
	}

	@Override
	public String getIconName() {
		return "icons/trustedbatch";
	}

	@Override
	public String getLabel() {
		return "Trusted " + super.getLabel();
	}

}
