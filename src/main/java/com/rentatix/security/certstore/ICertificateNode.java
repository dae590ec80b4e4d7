package com.rentatix.security.certstore;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * A node in the certificate library tree: a container (group, folder, provider) or a certificate
 * or key entry.
 */
public interface ICertificateNode {

	/**
	 * The control showing and editing this node in the certificate store dialog.
	 */
	public ICertificateControl createControl(Composite parent, IShellProvider shellProvider);

	public void dispose();

	public String getDescription();

	public String getIconName();

	public String getId();

	public String getLabel();

	public String getName();

	/**
	 * Containers set this when the node is added and clear it when the node is removed.
	 */
	public ICertificateContainerNode getParent();

	public String getTip();

	/**
	 * The store dialog never imports into an immutable container.
	 */
	public boolean isImmutable();

	public void refresh();

	public void setImmutable(boolean immutable);

	public void setName(String name);

	/**
	 * The container calls this; prefer addChild() and removeChild() over calling it directly.
	 */
	public void setParent(ICertificateContainerNode parent);
}
