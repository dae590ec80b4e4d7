/*
 * Defines the target states as EnumItem constants registered in META; each supplies an icon name
 * and uses its label as tip and description.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Translated enum for {@link BatchTarget} states.
 * 
 */
public class BatchTargetState extends EnumItem implements IPresentationSupport {

	/**
	 * Declared before the constants, so it is initialized first in static order.
	 */
	public static final EnumMeta<BatchTargetState> META = getMeta(BatchTargetState.class);

	public static final BatchTargetState UNKNOWN = new BatchTargetState(
			"unknown");

	public static final BatchTargetState INITIAL = new BatchTargetState(
			"initial");

	/**
	 * Indicates that a batch action did not make any changes.
	 */
	public static final BatchTargetState UNCHANGED = new BatchTargetState(
			"unchanged");

	public static final BatchTargetState OK = new BatchTargetState("ok");

	public static final BatchTargetState OK_WARNING = new BatchTargetState(
			"ok_warning");

	public static final BatchTargetState ERROR = new BatchTargetState("error");

	public static final BatchTargetState WARNING = new BatchTargetState(
			"warning");

	/**
	 * The constructor is public, so further states can be created, and getNextDestination in
	 * BatchTarget routes any of them to "error".
	 */
	public BatchTargetState(String name) {
		super(name);
	}

	public String getIconName() {
		// INITIAL has no icon; every other state builds its icon name from its id.
		if (this == BatchTargetState.INITIAL) {
			return null;
		}
		return "icons/batchtargetstate_" + getId();
	}

	public String getDescription() {
		return getTip();
	}

	public String getTip() {
		return getLabel();
	}

}
