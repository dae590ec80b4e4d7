/*
 * Tracks the state of a signature container as the combined states of its entries, each added
 * through addEntryState and merged in with increaseState. The static pair
 * getSignatureContainerState and setSignatureContainerState keeps one state per container: on the
 * container itself as an attribute when it supports attributes, otherwise in a shared weak-keyed
 * map. The copy constructor hands off to the superclass, whose copy override here replaces the
 * entry list with the other state's entries. Internal code uses entryStates() so the lazily
 * created list is never null.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The state of a signature container: the states of its entries. The state of a container can
 * be remembered with the container, so it is validated once.
 */
public class VSSignatureContainer extends ValidationState implements IVSSignatureContainer {

	/**
	 * Attribute key under which the state is stored on containers that implement
	 * IAttributeSupport.
	 */
	private static final Attribute ATTR_STATE = new Attribute("signatureContainerState"); //$NON-NLS-1$

	/**
	 * Fallback store for containers without attributes; every access synchronizes on the map
	 * itself, since WeakHashMap is not thread-safe.
	 */
	private static final Map<ISignatureContainer, IVSSignatureContainer> STATES = new WeakHashMap<ISignatureContainer, IVSSignatureContainer>();

	/**
	 * The state remembered for the container, null if none.
	 */
	public static IVSSignatureContainer getSignatureContainerState(ISignatureContainer container) {
		if (container == null) {
			return null;
		}
		// The container's type alone picks the store, so a given container's state is only ever
		// read from and written to one of them.
		if (container instanceof IAttributeSupport) {
			return (IVSSignatureContainer) ((IAttributeSupport) container).getAttribute(ATTR_STATE);
		}
		synchronized (STATES) {
			return STATES.get(container);
		}
	}

	/**
	 * Remember the state of the container (null forgets it).
	 */
	public static void setSignatureContainerState(ISignatureContainer container, IVSSignatureContainer state) {
		if (container == null) {
			return;
		}
		if (container instanceof IAttributeSupport) {
			// A null state removes the attribute rather than storing null, matching the map branch
			// below.
			if (state == null) {
				((IAttributeSupport) container).removeAttribute(ATTR_STATE);
			} else {
				((IAttributeSupport) container).setAttribute(ATTR_STATE, state);
			}
			return;
		}
		synchronized (STATES) {
			if (state == null) {
				STATES.remove(container);
			} else {
				STATES.put(container, state);
			}
		}
	}

	/**
	 * Created on first use: the copy constructor fills it before field initializers would run.
	 */
	private List<IVSSignatureContainerEntry> entryStates;

	public VSSignatureContainer(ISignatureContainer container) {
		super(new DefaultValidationTarget(container));
	}

	public VSSignatureContainer(ISignatureContainer container, int state) {
		super(new DefaultValidationTarget(container), state);
	}

	/**
	 * A copy of <code>other</code>.
	 */
	public VSSignatureContainer(IVSSignatureContainer other) {
		super(other);
	}

	/**
	 * Null entries are ignored; each other entry is appended, duplicates included, and its state
	 * is merged into this one.
	 */
	public void addEntryState(IVSSignatureContainerEntry entryState) {
		if (entryState == null) {
			return;
		}
		entryStates().add(entryState);
		increaseState(entryState);
	}

	@Override
	protected void copy(IValidationState validationState) {
		super.copy(validationState);
		if (validationState instanceof IVSSignatureContainer) {
			// Cleared first so the copy ends up with exactly the other container's entries.
			entryStates().clear();
			// getEntryStates returns a copy of the list, so the two states share entry objects but
			// not the list.
			List<IVSSignatureContainerEntry> other = ((IVSSignatureContainer) validationState).getEntryStates();
			if (other != null) {
				entryStates().addAll(other);
			}
		}
	}

	protected List<IVSSignatureContainerEntry> entryStates() {
		if (entryStates == null) {
			entryStates = new ArrayList<IVSSignatureContainerEntry>();
		}
		return entryStates;
	}

	@Override
	public List<IVSSignatureContainerEntry> getEntryStates() {
		// A copy: callers cannot add entries behind addEntryState and so skip the state merge.
		return new ArrayList<IVSSignatureContainerEntry>(entryStates());
	}

	@Override
	public ISignatureContainer getSignatureContainer() {
		if (getValidationTarget() == null) {
			return null;
		}
		// The cast holds for targets built by the constructors here, which always wrap an
		// ISignatureContainer.
		return (ISignatureContainer) getValidationTarget().getImpl();
	}

	@Override
	public boolean isRecoverable() {
		// Only an unknown or invalid container can be recovered; a valid one answers false at
		// once.
		if (!isUnknown() && !isInvalid()) {
			return false;
		}
		// Every entry must be recoverable: with two entries, one of them not recoverable, the
		// method returns false at that entry.
		for (IVSSignatureContainerEntry entry : entryStates()) {
			if (!isRecoverable(entry)) {
				return false;
			}
		}
		// Checked after the loop because an empty list passes the loop untouched; a container with
		// no entries counts as not recoverable.
		return !entryStates().isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		for (IVSSignatureContainerEntry entry : entryStates()) {
			result.append("--- start entry state ---\n"); //$NON-NLS-1$
			result.append(indent(String.valueOf(entry)));
			result.append("--- end entry state ---\n"); //$NON-NLS-1$
		}
		return result.toString();
	}
}
