package de.obvara.aaa.permission;

import de.obvara.aaa.resource.IResource;

/**
 * A permission: grants access to the resources it covers.
 */
public interface IPermission {

	/**
	 * True if this permission grants access to the resource.
	 */
	public boolean isAccessGranted(IResource resource);

}
