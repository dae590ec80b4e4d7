/*
 * Supplies two caching strategies for the validators: a shared one that stores nothing, and a
 * basic one that stores validation states on their targets and reuses them according to a force
 * level. Container states are kept through VSSignatureContainer. Other targets that support
 * attributes get the state as an attribute keyed by the current validation context's class and
 * arguments, so a state is found again only under an equal context.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

public class StateCachingStrategy {
	private static class BasicCachingStrategy implements IStateCachingStrategy {
		private EnumForceValidationLevel forceLevel;

		public BasicCachingStrategy(EnumForceValidationLevel forceLevel) {
			this.forceLevel = forceLevel;
		}

		/**
		 * A container's state goes through VSSignatureContainer even if the container also
		 * supports attributes; targets of neither kind are not stored.
		 */
		public void cacheState(Object target, IValidationState state) {
			if (target instanceof ISignatureContainer) {
				VSSignatureContainer.setSignatureContainerState(
						(ISignatureContainer) target,
						(IVSSignatureContainer) state);
			} else if (target instanceof IAttributeSupport) {
				((IAttributeSupport) target).setAttribute(StateKey.create(),
						state);
			}
		}

		/**
		 * With NONE a defined container state is reused but entry states are not, and with
		 * SIGNATURE_ONLY entry states are reused but container states are not. With FULL neither
		 * is reused, while other attribute targets are reused at any level.
		 */
		public IValidationState getCachedState(Object target) {
			if (target instanceof ISignatureContainer) {
				if (forceLevel == EnumForceValidationLevel.NONE) {
					IVSSignatureContainer containerState = VSSignatureContainer
							.getSignatureContainerState((ISignatureContainer) target);
					if (containerState == null
							|| containerState.isUndefined()) {
						return null;
					}
					return containerState;
				}
				return null;
			} else if (target instanceof ISignatureEntry) {
				if (forceLevel == EnumForceValidationLevel.SIGNATURE_ONLY) {
					return getReusableState((IAttributeSupport) target);
				}
				return null;
			} else if (target instanceof IAttributeSupport) {
				return getReusableState((IAttributeSupport) target);
			}
			return null;
		}

		protected IValidationState getReusableState(IAttributeSupport target) {
			IValidationState state = (IValidationState) target
					.getAttribute(StateKey.create());
			// An undefined state counts as absent, so the target is validated again.
			if (state == null || state.isUndefined()) {
				return null;
			}
			return state;
		}
	}

	/**
	 * Attribute key identifying a state by the class and arguments of the
	 * current validation context.
	 */
	private static class StateKey {
		private Class contextClass;

		private IArgs args;

		public static StateKey create() {
			IValidationContext validationContext = ValidationContext
					.getCurrent();
			return new StateKey(validationContext.getClass(),
					validationContext.getArgs());
		}

		public StateKey(Class contextClass, IArgs args) {
			super();
			this.contextClass = contextClass;
			this.args = args;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof StateKey)) {
				return false;
			}
			StateKey oKey = (StateKey) o;
			if (contextClass != oKey.contextClass) {
				return false;
			}
			// Context classes are compared by identity and arguments by equals, so a context with
			// different arguments finds no earlier state.
			if (!args.equals(oKey.args)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Both hashes are combined through a string, so keys that are equal under equals share
			// a hash.
			return (contextClass.hashCode() + "@" + args.hashCode()).hashCode();
		}
	}

	private final static IStateCachingStrategy NOCACHE = new IStateCachingStrategy() {
		public void cacheState(Object object, IValidationState state) {
			// nothing is cached
		}

		public IValidationState getCachedState(Object object) {
			return null;
		}
	};

	public static IStateCachingStrategy basic(EnumForceValidationLevel forceLevel) {
		return new BasicCachingStrategy(forceLevel);
	}

	public static IStateCachingStrategy noCache() {
		return NOCACHE;
	}
}
