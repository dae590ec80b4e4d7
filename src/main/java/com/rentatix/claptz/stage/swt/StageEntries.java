package com.rentatix.claptz.stage.swt;

import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.ITool;
import com.rentatix.application.tool.ToolStack;
import com.rentatix.application.tool.ToolTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.IActionHandler;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IAction;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The menus and tool bar entries of the stage window as the instruments declare them:
 *
 * <pre>
 * &lt;extension point="com.rentatix.claptz.stage.menus"&gt;
 *   &lt;menu id="..." label="..."&gt;
 *     &lt;action class="..." .../&gt;        an original action, configured with its element
 *     &lt;functor class="..." .../&gt;       a functor, configured with its element
 *     &lt;factory id="..."&gt;&lt;arg name="..." value="..."/&gt;&lt;/factory&gt;
 *     &lt;tool class="..." [default="true"]/&gt;
 *     &lt;named name="..."/&gt;              a named PDF action (its handler)
 *     &lt;separator/&gt;
 *   &lt;/menu&gt;
 *   &lt;status class="..."/&gt;            a status shown in the tool bar (its singleton: a
 *                                       presentation with a mouse listener for its actions)
 * &lt;/extension&gt;
 * </pre>
 *
 * Each entry may have <code>label</code> (a message key), <code>shortcut</code> ("Ctrl+P",
 * "PageDown") and <code>toolbar="true"</code> (also in the tool bar). Entries are performed with
 * the window in the args ({@value ApplicationTools#ARG_APPLICATIONWINDOW}), the request event
 * targeting the window's subject ({@value EventTools#ARG_JEVENT}), the subject's document
 * ("document") and the window's component ("component"). Menus with the same id are merged.
 */
public class StageEntries {

	/**
	 * A menu: its entries in declaration order (a null action is a separator).
	 */
	public static class StageMenu {

		/**
		 * Entries with a null action are separators, kept in place.
		 */
		private final List<StageEntry> entries = new ArrayList<>();

		private final String id;

		private final String label;

		public StageMenu(String id, String label) {
			this.id = id;
			this.label = label;
		}

		public List<StageEntry> getEntries() {
			return entries;
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * One entry: its action (null for a separator), where it is shown and its shortcut.
	 */
	public static class StageEntry {

		private final IAction action;

		private final IElement element;

		public StageEntry(IAction action, IElement element) {
			this.action = action;
			this.element = element;
		}

		public IAction getAction() {
			return action;
		}

		public IElement getElement() {
			return element;
		}

		public String getLabel() {
			// The label is the action's label, else the element's label attribute, else the action
			// id. A separator without a label has none.
			String label = action == null ? null : action.getLabel();
			if (label == null) {
				label = element.attributeValue("label", null); //$NON-NLS-1$
			}
			return label == null && action != null ? action.getId() : label;
		}

		public String getShortcut() {
			return element.attributeValue("shortcut", null); //$NON-NLS-1$
		}

		public boolean isDefaultTool() {
			// Only tool entries can be the default, and only with default="true".
			return action instanceof ToolEntry && "true".equals(element.attributeValue("default", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public boolean isToolbar() {
			return "true".equals(element.attributeValue("toolbar", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Performs a factory by id with the window's document: a wizard factory runs its wizard, any
	 * other factory is performed (as the original callers do).
	 */
	public static class FactoryEntry extends Action {

		private final String factoryId;

		public FactoryEntry(String factoryId) {
			// The factory id also serves as the action id.
			super(factoryId);
			this.factoryId = factoryId;
		}

		public IArgs createArgs(IFunctorCall call) {
			IArgs args = Args.create();
			IArgs callArgs = call == null ? null : call.getArgs();
			if (callArgs != null) {
				// Only these three call args are passed on, and only when they are non-null.
				for (String key : new String[] { "document", "component", ApplicationTools.ARG_APPLICATIONWINDOW }) { //$NON-NLS-1$ //$NON-NLS-2$
					if (callArgs.get(key) != null) {
						args.put(key, callArgs.get(key));
					}
				}
			}
			IElement element = getElement();
			if (element != null) {
				for (Iterator<IElement> it = element.elementIterator("arg"); it.hasNext();) { //$NON-NLS-1$
					IElement arg = it.next();
					String value = arg.attributeValue("value", null); //$NON-NLS-1$
					// "true" and "false" become Booleans, and other values stay strings:
					// value="true" gives Boolean.TRUE, value="1" gives "1". A repeated name keeps
					// the last value.
					args.put(arg.attributeValue("name"), //$NON-NLS-1$
							"true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return args;
		}

		public String getFactoryId() {
			return factoryId;
		}

		/**
		 * Enabled when the factory is there and, unless the entry says
		 * <code>document="none"</code>, the window shows a document.
		 */
		@Override
		public boolean isEnabled(IFunctorCall call) {
			// Disabled while the Outlet has no factory with this id.
			if (Outlet.get().lookupFactory(factoryId) == null) {
				return false;
			}
			// Without an element, the entry needs a document.
			boolean needsDocument = getElement() == null
					|| !"none".equals(getElement().attributeValue("document", null)); //$NON-NLS-1$ //$NON-NLS-2$
			return !needsDocument || (call != null && call.getArgs() != null && call.getArgs().get("document") != null); //$NON-NLS-1$
		}

		@Override
		public Object perform(IFunctorCall call) throws FunctorException {
			IArgs args = createArgs(call);
			// Wizard factories run through their wizard, and other factories are performed
			// directly.
			if (Outlet.get().lookupFactory(factoryId) instanceof IWizardFactory) {
				return WizardTools.processWizardFactoryId(factoryId, args);
			}
			return FunctorTools.perform(factoryId, args);
		}
	}

	/**
	 * Performs a configured functor (e.g. a page effect functor).
	 */
	public static class FunctorEntry extends Action {

		private final IFunctor<?> functor;

		public FunctorEntry(IFunctor<?> functor) {
			// The action id is the functor's class name, so two functors of one class share it.
			super(functor.getClass().getName());
			this.functor = functor;
		}

		public IFunctor<?> getFunctor() {
			return functor;
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			IApplicationWindow window = ApplicationTools.getApplicationWindow(call == null ? null : call.getArgs());
			// Enabled only when the window shows a document processor.
			return window != null && window.getSubject() instanceof IDocumentProcessor;
		}

		@Override
		public Object perform(IFunctorCall call) throws FunctorException {
			return functor.perform(call);
		}
	}

	/**
	 * Runs the handler of a named PDF action (NextPage, Print ...) on the window's subject.
	 */
	public static class NamedEntry extends Action {

		private final String name;

		public NamedEntry(String name) {
			super(name);
			this.name = name;
		}

		protected IActionHandler getHandler() {
			// The handler is looked up on each call, never kept.
			return com.rentatix.application.pdf.action.common.NameHandlerRegistry.get()
					.lookupActionHandler(COSName.constant(name));
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			IApplicationWindow window = ApplicationTools.getApplicationWindow(call == null ? null : call.getArgs());
			return getHandler() != null && window != null && window.getSubject() instanceof IDocumentProcessor;
		}

		@Override
		public Object perform(IFunctorCall call) throws FunctorException {
			IApplicationWindow window = ApplicationTools.getApplicationWindow(call == null ? null : call.getArgs());
			IActionHandler handler = getHandler();
			if (handler == null || window == null) {
				return null;
			}
			try {
				// The trigger event's source is the window's subject.
				handler.process(new TriggerEvent(window.getSubject(), null), null);
			} catch (Exception e) {
				throw new FunctorExecutionException(e);
			}
			return null;
		}
	}

	/**
	 * Makes a tool the window's current one; checked while it is.
	 */
	public static class ToolEntry extends Action {

		private final Class<? extends ITool> toolClass;

		public ToolEntry(Class<? extends ITool> toolClass) {
			super(toolClass.getName());
			this.toolClass = toolClass;
		}

		/**
		 * Make the tool current: a tool of its class already on the window's stack comes to the
		 * top, else a new one is started.
		 */
		public ITool activate(IApplicationWindow window) throws FunctorException {
			ToolStack stack = ToolStack.get(window);
			CommonTool current = stack.getCurrent();
			// Classes must match exactly; a subclass of the tool class does not count.
			if (current != null && current.getClass() == toolClass) {
				return current;
			}
			try {
				// Other instances of the class on the stack are stopped before a fresh one is
				// activated.
				for (CommonTool tool : stack.getTools()) {
					if (tool.getClass() == toolClass) {
						tool.stop();
					}
				}
				return ToolTools.activateTool(toolClass, window);
			} catch (Exception e) {
				throw new FunctorExecutionException(e);
			}
		}

		public Class<? extends ITool> getToolClass() {
			return toolClass;
		}

		@Override
		public boolean isChecked(IFunctorCall call) {
			IApplicationWindow window = ApplicationTools.getApplicationWindow(call == null ? null : call.getArgs());
			CommonTool current = window == null ? null : ToolStack.get(window).getCurrent();
			return current != null && current.getClass() == toolClass;
		}

		@Override
		public Object perform(IFunctorCall call) throws FunctorException {
			IApplicationWindow window = ApplicationTools.getApplicationWindow(call == null ? null : call.getArgs());
			return window == null ? null : activate(window);
		}
	}

	private static final ILogger Log = LogTools.getLogger(StageEntries.class);

	public static final String XP_MENUS = "com.rentatix.claptz.stage.menus"; //$NON-NLS-1$

	/**
	 * The args of a call of an entry from <code>window</code>.
	 */
	public static IArgs createCallArgs(IApplicationWindow window) {
		IArgs args = Args.create();
		args.put(ApplicationTools.ARG_APPLICATIONWINDOW, window);
		IApplicationSubject subject = window == null ? null : window.getSubject();
		// The event is made even for a null window, so ARG_JEVENT is always set.
		RequestEvent event = new RequestEvent(window);
		event.setTarget(subject);
		args.put(EventTools.ARG_JEVENT, event);
		if (window != null && window.getComponent() != null) {
			args.put("component", window.getComponent()); //$NON-NLS-1$
		}
		// "document" is set only for a document processor that has a document, and "processor"
		// only for an IProcessor.
		if (subject instanceof IDocumentProcessor) {
			IDocument document = ((IDocumentProcessor) subject).getDocument();
			if (document != null) {
				args.put("document", document); //$NON-NLS-1$
			}
		}
		if (subject instanceof IProcessor) {
			args.put("processor", subject); //$NON-NLS-1$
		}
		return args;
	}

	@SuppressWarnings("unchecked")
	protected static IAction createEntryAction(IElement element, ClassLoader loader) throws Exception {
		String kind = element.getName();
		IAction action;
		if ("separator".equals(kind)) { //$NON-NLS-1$
			// A separator has no action; StageEntry keeps the null.
			return null;
		} else if ("factory".equals(kind)) { //$NON-NLS-1$
			action = new FactoryEntry(element.attributeValue("id")); //$NON-NLS-1$
		} else if ("named".equals(kind)) { //$NON-NLS-1$
			action = new NamedEntry(element.attributeValue("name")); //$NON-NLS-1$
		} else if ("tool".equals(kind)) { //$NON-NLS-1$
			// The class is loaded and initialized with the declaring instrument's loader.
			action = new ToolEntry((Class<? extends ITool>) Class.forName(element.attributeValue("class"), true, loader)); //$NON-NLS-1$
		} else {
			Class<?> clazz = Class.forName(element.attributeValue("class"), true, loader); //$NON-NLS-1$
			Object object;
			try {
				// A no-arg constructor is tried first, then one taking an Object, given null.
				object = clazz.getConstructor().newInstance();
			} catch (NoSuchMethodException e) {
				// actions made for an owner (ShowSignedVersionAction): the state comes with the call
				object = clazz.getConstructor(Object.class).newInstance((Object) null);
			}
			if ("functor".equals(kind)) { //$NON-NLS-1$
				// The functor gets the element itself. The FunctorEntry wrapping it is configured
				// below, if it accepts configuration.
				if (object instanceof IElementConfigurable) {
					((IElementConfigurable) object).configure(element);
				}
				action = new FunctorEntry((IFunctor<?>) object);
			} else {
				action = (IAction) object;
			}
		}
		// Entries of every kind that are IElementConfigurable get their element here.
		if (action instanceof IElementConfigurable) {
			((IElementConfigurable) action).configure(element);
		}
		return action;
	}

	/**
	 * The menus declared in <code>registry</code>, in instrument load order; entries that can
	 * not be created are logged and left out.
	 */
	public static List<StageMenu> readMenus(InstrumentRegistry registry) {
		List<StageMenu> menus = new ArrayList<>();
		for (IExtension extension : registry.getExtensions(XP_MENUS)) {
			// Classes come from the providing instrument's loader, else from this class's loader.
			ClassLoader loader = extension.getProvider() == null ? StageEntries.class.getClassLoader()
					: extension.getProvider().getClassLoader();
			for (Iterator<IElement> it = extension.getElement().elementIterator("menu"); it.hasNext();) { //$NON-NLS-1$
				IElement menuElement = it.next();
				String id = menuElement.attributeValue("id"); //$NON-NLS-1$
				StageMenu menu = null;
				for (StageMenu candidate : menus) {
					// Menus with equal ids merge, in first-declared order. A menu without an id
					// never merges.
					if (candidate.getId() != null && candidate.getId().equals(id)) {
						menu = candidate;
					}
				}
				if (menu == null) {
					// The label defaults to the id.
					menu = new StageMenu(id, menuElement.attributeValue("label", id)); //$NON-NLS-1$
					menus.add(menu);
				}
				// Every child element is an entry. Any kind not named above is loaded from its
				// class attribute.
				for (Iterator<IElement> entries = menuElement.elementIterator(); entries.hasNext();) {
					IElement element = entries.next();
					try {
						menu.getEntries().add(new StageEntry(createEntryAction(element, loader), element));
					} catch (Exception | LinkageError e) {
						Log.log(Level.WARN, "menu entry <" + element.getName() + "> of " + extension //$NON-NLS-1$ //$NON-NLS-2$
								+ " left out: " + e); //$NON-NLS-1$
					}
				}
			}
		}
		return menus;
	}

	/**
	 * The status objects declared in <code>registry</code> (<code>&lt;status class="..."/&gt;</code>,
	 * the class's singleton <code>get()</code>); those that can not be had are logged and left out.
	 */
	public static List<Object> readStatus(InstrumentRegistry registry) {
		List<Object> result = new ArrayList<>();
		for (IExtension extension : registry.getExtensions(XP_MENUS)) {
			ClassLoader loader = extension.getProvider() == null ? StageEntries.class.getClassLoader()
					: extension.getProvider().getClassLoader();
			for (Iterator<IElement> it = extension.getElement().elementIterator("status"); it.hasNext();) { //$NON-NLS-1$
				String className = it.next().attributeValue("class"); //$NON-NLS-1$
				try {
					// get() is static, hence the null receiver.
					result.add(Class.forName(className, true, loader).getMethod("get").invoke(null)); //$NON-NLS-1$
				} catch (Exception | LinkageError e) {
					Log.log(Level.WARN, "status " + className + " of " + extension + " left out: " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		return result;
	}

	private StageEntries() {
		super();
	}
}
