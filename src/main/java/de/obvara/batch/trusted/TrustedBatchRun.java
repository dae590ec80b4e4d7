/*
 * Batch run that compares two targets by delegating to the first target's locator when that
 * locator is an ITrustedLocator, and otherwise accepts the pair without any check. It also
 * supplies its own icon and a label prefixed by "Trusted ".
 */
package de.obvara.batch.trusted;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.trusted.ITrustedLocator;

import java.io.IOException;

public class TrustedBatchRun extends BatchRun {

	protected TrustedBatchRun(Batch batch, IArgs args) throws BatchException {
		super(batch, args);
	}

	@Override
	public void ensureEqual(IBatchTarget target1, IBatchTarget target2)
			throws BatchException {
		ILocator locator1 = target1.getLocator();
		ILocator locator2 = target2.getLocator();
		// Only the first locator's type is tested; the second is passed on as a plain ILocator.
		if (locator1 instanceof ITrustedLocator) {
			try {
				((ITrustedLocator) locator1).ensureEqual(locator2);
			} catch (IOException e) {
				// The IOException is wrapped, so callers only ever see BatchException from this
				// method.
				throw new BatchException(e);
			}
		}
	}

	@Override
	public String getIconName() {
		return "icons/trustedbatchrun";
	}

	@Override
	public String getLabel() {
		return "Trusted " + super.getLabel();
	}

}
