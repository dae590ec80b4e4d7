package de.obvara.tools.factory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

/**
 * The base of the configurable factories. A factory is configured from its plug-in descriptor
 * element:
 * 
 * <pre>
 * &lt;factory id="..." label="..." description="..." icon="..." tip="..."&gt;
 *   &lt;tag name="..." value="..."/&gt;
 *   &lt;args&gt;&lt;arg name="a" value="..."/&gt;&lt;arg name="b"&gt;&lt;arg name="c" value="..."/&gt;&lt;/arg&gt;&lt;/args&gt;
 *   &lt;declarations&gt;&lt;arg name="x.y" modifiers="constant" value="..."/&gt;&lt;/declarations&gt;
 * &lt;/factory&gt;
 * </pre>
 * 
 * The default args (from the descriptor and the preferences node "args") complete the args of
 * each creation; then the declarations are applied. The objects created are remembered (weakly).
 * 
 * @param <T>
 *            the type of the objects created
 */
public abstract class CommonFactory<T> implements IFactory<T>, IElementConfigurable, IPresentationSupport,
		IDeclarationSupport, IPreferencesSupport, INotificationSupport {

	/**
	 * Fall back to the current value in configure, so values set before configuration survive when
	 * the descriptor lacks the attribute.
	 */
	private String id;

	private String label;

	private String description;

	private String iconName;

	private String tip;

	/**
	 * Tags are appended without a duplicate check; hasTags compares them by equals.
	 */
	private final List<Object> tags = new ArrayList<>();

	/**
	 * Never null: setArgs replaces null with empty args.
	 */
	private IArgs args = Args.create();

	private final DeclarationBlock declarationBlock = new DeclarationBlock(this);

	/**
	 * Weak references, so remembering an object does not keep it alive; cleared entries are
	 * dropped by getInstances.
	 */
	private final List<WeakReference<T>> instances = new ArrayList<>();

	private IElement element;

	private IPreferences preferences;

	/**
	 * Created on the first listener and guarded by this; stays null while nobody listens.
	 */
	private EventDispatcher dispatcher;

	public CommonFactory() {
		super();
	}

	@Override
	public synchronized <E extends Event> void addNotificationListener(EventType<? super E> type,
			INotificationListener<E> listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	public void addTag(Object tag) {
		tags.add(tag);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Each attribute falls back to the value already set, so configure only overrides what the
		// descriptor names.
		this.element = element;
		id = element.attributeValue("id", id); //$NON-NLS-1$
		label = element.attributeValue("label", label); //$NON-NLS-1$
		description = element.attributeValue("description", description); //$NON-NLS-1$
		iconName = element.attributeValue("icon", iconName); //$NON-NLS-1$
		tip = element.attributeValue("tip", tip); //$NON-NLS-1$
		// Tags are added, not replaced, so configuring twice from the same element lists each tag
		// twice.
		for (Iterator<IElement> it = element.elementIterator("tag"); it.hasNext();) { //$NON-NLS-1$
			IElement tagElement = it.next();
			addTag(new Tag(tagElement.attributeValue("name"), tagElement.attributeValue("value"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IElement argsElement = element.element("args"); //$NON-NLS-1$
		if (argsElement != null) {
			// Descriptor args are merged into the existing defaults rather than replacing the args
			// object.
			ArgTools.putAllDeep(args, DeclarationIO.deserializeArgs(argsElement));
		}
		IElement declarations = element.element("declarations"); //$NON-NLS-1$
		if (declarations != null) {
			try {
				// Wrapped so that configure reports every failure as a ConfigurationException.
				new DeclarationIO().deserializeDeclarationBlock(declarationBlock, declarations);
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	/**
	 * The args for a creation: a copy of the given ones completed by the default args and the
	 * declarations.
	 */
	protected IArgs createInstanceArgs(IArgs callArgs) throws ObjectCreationException {
		// Copied so the caller's args are never changed by defaults or declarations; null starts
		// from empty args.
		IArgs result = callArgs == null ? Args.create() : callArgs.copy();
		// Defaults only fill absent entries, so call args win: call {a:1} with defaults {a:2, b:3}
		// gives {a:1, b:3}.
		ArgTools.putAllIfAbsentDeep(result, getArgs());
		// Declarations run after the defaults so they see the completed args; with no declarations
		// no declarator is created.
		if (declarationBlock.size() > 0) {
			try {
				new de.obvara.tools.functor.ArgumentDeclarator().apply(declarationBlock, result);
			} catch (de.obvara.tools.functor.DeclarationException e) {
				// Wrapped so creation failures surface only as ObjectCreationException.
				throw new ObjectCreationException(e);
			}
		}
		return result;
	}

	/**
	 * @return the default args of the objects created (modifiable)
	 */
	public IArgs getArgs() {
		return args;
	}

	@Override
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * @return the descriptor element the factory was configured from, or null
	 */
	public IElement getElement() {
		return element;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getId() {
		// Without an id the class name is used, the same form Outlet accepts to create a factory
		// on lookup.
		return id == null ? getClass().getName() : id;
	}

	/**
	 * @return the objects created and still alive
	 */
	public synchronized List<T> getInstances() {
		// A new list on each call; cleared references are pruned as a side effect.
		List<T> result = new ArrayList<>();
		for (Iterator<WeakReference<T>> it = instances.iterator(); it.hasNext();) {
			T instance = it.next().get();
			if (instance == null) {
				it.remove();
			} else {
				result.add(instance);
			}
		}
		return result;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * @return the preferences node of the factory, by default the node "factories/&lt;id&gt;" of
	 *         the main preferences
	 */
	public synchronized IPreferences getPreferences() {
		// Created once from getId(), so an id changed afterwards does not move the node
		// "factories/<id>".
		if (preferences == null) {
			setPreferences(PreferencesFactory.get().getMain().node("factories").node(getId())); //$NON-NLS-1$
		}
		return preferences;
	}

	public List<Object> getTags() {
		// The live list; changes to it change the factory's tags.
		return tags;
	}

	@Override
	public String getTip() {
		return tip;
	}

	/**
	 * @return true if the factory has all the tags (a text tag read as by {@link TagTools#parseTag})
	 */
	@SuppressWarnings("rawtypes")
	public boolean hasTags(Collection tags) {
		for (Object tag : tags) {
			// A String is parsed into a tag before comparison; other objects are compared as
			// given. An empty collection yields true.
			if (!this.tags.contains(tag instanceof String ? TagTools.parseTag((String) tag) : tag)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Initialize a new preferences node.
	 */
	protected void preferencesInit(IPreferences node) {
		// nothing to initialize by default
	}

	/**
	 * Take the settings from the preferences: the node "args" completes the default args.
	 */
	protected void preferencesRestore(IPreferences node) {
		// Runs on each setPreferences with a node, merging the node "args" into the current
		// defaults.
		PreferencesTools.mergeArgs(node.node("args"), getArgs()); //$NON-NLS-1$
	}

	/**
	 * Write the settings to the preferences.
	 */
	protected void preferencesStore(IPreferences node) {
		// the default args are written by the pages editing them
	}

	/**
	 * Remember an object created.
	 */
	protected synchronized void registerInstance(T instance) {
		// Null results are not recorded.
		if (instance != null) {
			instances.add(new WeakReference<>(instance));
		}
	}

	@Override
	public synchronized <E extends Event> void removeNotificationListener(EventType<? super E> type,
			INotificationListener<E> listener) {
		if (dispatcher != null) {
			dispatcher.removeNotificationListener(type, listener);
		}
	}

	public void setArgs(IArgs args) {
		// Null becomes empty args, so getArgs never returns null.
		this.args = args == null ? Args.create() : args;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Set the preferences node of the factory and restore the settings from it.
	 */
	public void setPreferences(IPreferences preferences) {
		// Assigned before init and restore so they run with the factory already pointing at the
		// node; init runs first so restore reads an initialized node.
		this.preferences = preferences;
		if (preferences != null) {
			preferencesInit(preferences);
			preferencesRestore(preferences);
		}
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getId(); //$NON-NLS-1$
	}

	/**
	 * Send an event to the listeners of the factory.
	 */
	protected void triggerEvent(Event event) {
		// The dispatcher is read under the lock but events are sent outside it, so listeners can
		// call back into the factory without holding its monitor.
		EventDispatcher d;
		synchronized (this) {
			d = dispatcher;
		}
		if (d != null) {
			d.triggerEvent(event);
		}
	}
}
