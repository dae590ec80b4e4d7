/*
 * Exposes a map supplied by the caller as a script object. Property reads, writes, deletes,
 * presence checks and id listings go straight to the map. Each map access synchronizes on the map,
 * so scripts sharing it see consistent contents. Names not in the map fall back to the inherited
 * lookup, but writes always go into the map.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;

import java.util.Map;

import org.mozilla.javascript.Scriptable;

/**
 * The "global" object of document scripts: variables shared by all documents of the session,
 * kept in a map.
 */
public class JSSGlobal extends JSSObject {

	private static final long serialVersionUID = 1L;

	public static JSSGlobal create(Map<String, Object> values) {
		return new JSSGlobal(values);
	}

	private final Map<String, Object> values;

	protected JSSGlobal(Map<String, Object> values) {
		super();
		this.values = values;
	}

	@Override
	public void delete(String name) {
		// The lock is on the map itself, so other code holding the same map can synchronize with
		// it.
		synchronized (values) {
			values.remove(name);
		}
	}

	@Override
	public Object get(String name, Scriptable start) {
		synchronized (values) {
			if (values.containsKey(name)) {
				return values.get(name);
			}
		}
		// Runs outside the lock; names missing from the map are resolved by the superclass.
		return super.get(name, start);
	}

	@Override
	public String getClassName() {
		return "JSSGlobal"; //$NON-NLS-1$
	}

	@Override
	public Object[] getIds() {
		synchronized (values) {
			// Only map keys are listed, so superclass properties are not enumerated.
			return values.keySet().toArray();
		}
	}

	@Override
	public Object getImpl() {
		return values;
	}

	@Override
	public boolean has(String name, Scriptable start) {
		synchronized (values) {
			if (values.containsKey(name)) {
				return true;
			}
		}
		return super.has(name, start);
	}

	@Override
	protected void publish() {
		// the variables are the properties
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		// The start object is ignored, and every write lands in the shared map.
		synchronized (values) {
			values.put(name, value);
		}
	}
}
