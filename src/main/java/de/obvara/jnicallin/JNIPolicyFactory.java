/*
 * Wraps an existing security Policy. Anything the wrapped policy grants stays granted, and a
 * refused permission is still granted when the domain's class loader is this factory's loader or
 * has it among its parents. createPolicy returns null for a null delegate and a new proxy
 * otherwise. The proxy caches its answer for each class loader, and refresh only refreshes the
 * delegate, leaving that cache as it is.
 */
package de.obvara.jnicallin;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JNIPolicyFactory {

	/*
	 * A policy proxy delegates to the original policy but permits access from a
	 * class loader if this factory's class loader is found down the chain of
	 * parent class loaders.
	 */
	protected static class PolicyProxy extends Policy {
		private Policy delegate;

		/**
		 * Loaders whose parent chain is being walked right now; if the same loader comes back
		 * during its own check, for example through a permission check raised by getParent, it
		 * gets false instead of recursing without end.
		 */
		private Set<ClassLoader> incheck = new HashSet<ClassLoader>();

		/**
		 * Cached verdict per class loader, filled in the finally block after each walk and never
		 * cleared.
		 */
		private Map<ClassLoader, Boolean> results = new HashMap<ClassLoader, Boolean>();

		public PolicyProxy(Policy delegate) {
			super();
			this.delegate = delegate;
		}

		@Override
		public PermissionCollection getPermissions(CodeSource source) {
			return delegate.getPermissions(source);
		}

		@Override
		public PermissionCollection getPermissions(ProtectionDomain domain) {
			return delegate.getPermissions(domain);
		}

		@Override
		public boolean implies(ProtectionDomain domain, Permission permission) {
			if (delegate.implies(domain, permission)) {
				return true;
			}
			return checkClassLoader(domain.getClassLoader());
		}

		/**
		 * The lock covers only the two shared collections; the parent walk runs without it, so two
		 * threads may compute the same loader at once, and both then store the same answer.
		 */
		private boolean checkClassLoader(ClassLoader classLoader) {
			boolean locked = false;
			synchronized (this) {
				if (results.containsKey(classLoader)) {
					return results.get(classLoader).booleanValue();
				}
				if (incheck.contains(classLoader)) {
					return false;
				}
				incheck.add(classLoader);
			}
			try {
				if (classLoader == JNIPolicyFactory.class.getClassLoader()) {
					locked = true;
				} else {
					ClassLoader parentClassLoader = null;
					try {
						// If reading the parent is refused, the walk stops there, and the loader
						// is treated as not descending from this factory's loader.
						parentClassLoader = classLoader.getParent();
					} catch (SecurityException e) {
						parentClassLoader = null;
					}
					if (parentClassLoader != null) {
						locked = checkClassLoader(parentClassLoader);
					}
				}
				return locked;
			} finally {
				synchronized (this) {
					results.put(classLoader, Boolean.valueOf(locked));
					incheck.remove(classLoader);
				}
			}
		}

		@Override
		public void refresh() {
			delegate.refresh();
		}

		@Override
		public String toString() {
			return "PolicyProxy (" + delegate.toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

	}

	static public Policy createPolicy(Policy delegate) {
		if (delegate == null) {
			return null;
		}
		return new PolicyProxy(delegate);
	}

}
