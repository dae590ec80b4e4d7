package de.obvara.tools.component;

/**
 * A component that can be made the active one (e.g. a viewer part).
 */
public interface IActivateDeactivate {

	public void activate();

	public void deactivate();

	public boolean isActive();

}
