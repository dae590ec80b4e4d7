/*
 * Abstract value source evaluated against a scope: it can be read, written or performed, and its
 * class is stored as "@type" in JSON.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.obvara.tools.functor.IArgs;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public abstract class UIDLModel {

	public abstract Object getValue(UIDLScope scope);

	public abstract void perform(UIDLScope scope, IArgs args);

	public abstract void setValue(UIDLScope scope, Object value);

}
