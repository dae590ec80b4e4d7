package com.rentatix.claptz.common.wizard;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;

/**
 * The base of the wizard factories. The target factory is named by
 * {@link #getTargetFactoryId()} (or the descriptor attribute "target"); the args of a finished
 * wizard are kept in the factory's preferences node "args" and complete the args of the next
 * wizard.
 * 
 * @param <T>
 *            the type of the wizards
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonWizardFactory<T extends IWizard> extends CommonInstantiatingFactory<T>
		implements IWizardFactory<T> {

	private static final ILogger Log = LogTools.getLogger("com.rentatix.claptz.common.wizard"); //$NON-NLS-1$

	public CommonWizardFactory() {
		super();
	}

	/**
	 * Configure a wizard just created: the bindings of <code>args</code> its own args lack are
	 * added to them (subclasses complete the args, e.g. with a stored value, and call this).
	 */
	protected void basicCreateInstanceConfig(T wizard, IArgs args) throws ObjectCreationException {
		IArgs target = wizard.getArgs();
		if (target == null || args == null || target == args) {
			return;
		}
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			if (binding.getName() != null && !target.isDefined(binding.getName())) {
				target.put(binding.getName(), binding.getValue());
			}
		}
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		T wizard = super.createInstance(args);
		if (wizard != null) {
			basicCreateInstanceConfig(wizard, wizard.getArgs());
		}
		return wizard;
	}

	@Override
	public IPreferences getPreferences() {
		IPreferences preferences = super.getPreferences();
		if (preferences == null) {
			setPreferences(PreferencesFactory.get().getMain().node("factories").node(getId())); //$NON-NLS-1$
			preferences = super.getPreferences();
		}
		return preferences;
	}

	/**
	 * The type of the wizards: the type argument, else {@link IWizard}.
	 */
	@Override
	public Class<T> getResultType() {
		for (Class<?> clazz = getClass(); clazz != null && clazz != CommonWizardFactory.class; clazz = clazz
				.getSuperclass()) {
			Type type = clazz.getGenericSuperclass();
			if (type instanceof ParameterizedType
					&& ((ParameterizedType) type).getRawType() == CommonWizardFactory.class) {
				Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (argument instanceof Class) {
					return (Class<T>) argument;
				}
			}
		}
		return (Class<T>) (Class) IWizard.class;
	}

	@Override
	public IFactory getTargetFactory() {
		String id = getTargetFactoryId();
		return id == null ? null : Outlet.get().lookupFactory(id);
	}

	/**
	 * The id of the target factory: the descriptor attribute "target", else <code>null</code>.
	 */
	protected String getTargetFactoryId() {
		return getElement() == null ? null : getElement().attributeValue("target"); //$NON-NLS-1$
	}

	/**
	 * Restore the settings from the factory's preferences.
	 */
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		if (preferences != null) {
			preferencesRestore(preferences);
		}
	}

	@Override
	public void saveArgs(IArgs args) {
		if (args == null) {
			return;
		}
		IPreferences node = getPreferences().node("args"); //$NON-NLS-1$
		store(node, args, getArgs());
		try {
			node.flush();
		} catch (BackingStoreException e) {
			Log.log(Level.WARN, "args of " + getId() + " not stored", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Write the plain values (strings, numbers, booleans, enumeration items) of <code>args</code>
	 * to <code>node</code> and into the default args.
	 */
	protected void store(IPreferences node, IArgs args, IArgs defaults) {
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			String name = binding.getName();
			Object value = binding.getValue();
			if (name == null || name.isEmpty()) {
				continue;
			}
			String text = null;
			if (value instanceof String || value instanceof Number || value instanceof Boolean
					|| value instanceof Character) {
				text = String.valueOf(value);
			} else if (value instanceof EnumItem) {
				text = ((EnumItem) value).getId();
			} else if (value instanceof IArgs) {
				Object nestedDefaults = defaults == null ? null : defaults.get(name);
				store(node.node(name), (IArgs) value, nestedDefaults instanceof IArgs ? (IArgs) nestedDefaults : null);
				continue;
			}
			if (text != null) {
				node.put(name, text);
				if (defaults != null) {
					defaults.put(name, text);
				}
			}
		}
	}

}
