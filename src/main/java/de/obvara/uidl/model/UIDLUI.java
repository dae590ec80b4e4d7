/*
 * Root of a UIDL description, holding one top component and its listeners; accept passes the whole
 * root to the visitor's UI method.
 */
package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

import java.util.ArrayList;
import java.util.List;

public class UIDLUI {

	private UIDLComponent component;
	
	/**
	 * Starts as an empty list, so reading listeners before setListeners yields none instead of
	 * null.
	 */
	private List<UIDLListener> listeners = new ArrayList<>();
	
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromUI(this);
	}

	public UIDLComponent getComponent() {
		return component;
	}

	public List<UIDLListener> getListeners() {
		return listeners;
	}

	public void setComponent(UIDLComponent component) {
		this.component = component;
	}

	public void setListeners(List<UIDLListener> listeners) {
		this.listeners = listeners;
	}

}
