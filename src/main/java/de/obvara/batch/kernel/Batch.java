package de.obvara.batch.kernel;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An executable definition for a batch.
 * 
 */
public class Batch extends BatchElement implements IElementConfigurable {

	/** */
	public static final EventType EVENT_TYPE = new EventType("Batch");

	/** */
	public static Object ATTR_ACTIONS = new Object();

	/** */
	public final static Object ATTR_CHANGED = new Object();

	/** */
	public static Object ATTR_DECLARATIONS = new Object();

	/** */
	public static Object ATTR_DESTINATIONTEMPLATES = new Object();

	/** */
	public static Object ATTR_LOCATOR = new Object();

	/** */
	public static Object ATTR_LOGFILE = new Object();

	/** */
	public static Object ATTR_LOGLEVEL = new Object();

	/** */
	public static Object ATTR_LOGPREFIX = new Object();

	/** */
	public static Object ATTR_NAME = new Object();

	/** */
	public static Object ATTR_PATH = new Object();

	/** */
	public static Object ATTR_SOURCETEMPLATES = new Object();

	/** A counter for anonymous batches */
	private static int COUNTER = 0;

	/**
	 * The default file extension for batch declarations.
	 */
	public static final String DEFAULT_EXTENSION = "batch";

	/**
	 * The default log file name (may expand).
	 */
	public final static String DEFAULT_LOGFILE = "${run.start:d}/batch.log";

	/**
	 * The default log file prefix lines.
	 */
	public final static String DEFAULT_LOGPREFIX = "*** batch run";

	/** */
	public static final String DEFAULT_PATHSTRING = "batch/default";

	/**
	 * The default path expression 
	 */
	public static final String DEFAULT_PATHTEMPLATE = "batch/${batch.name}";

	/**
	 * Create a batch with default settings.
	 * 
	 * Default setttings are:
	 * <ul>
	 * <li>todo, ok and error destinations
	 * </ul>
	 * 
	 * @return A batch with default environment.
	 */
	public static Batch createDefault() {
		Batch batch = new Batch();

		BatchDestinationTemplate todoTemplate = batch.createDestinationTemplate(BatchDestination.DESTINATION_TODO);
		todoTemplate.setDeleteSource(false);
		batch.addDestinationTemplate(todoTemplate);

		BatchDestinationTemplate okTemplate = batch.createDestinationTemplate(BatchDestination.DESTINATION_OK);
		okTemplate.setDeleteSource(true);
		batch.addDestinationTemplate(okTemplate);

		BatchDestinationTemplate errorTemplate = batch.createDestinationTemplate(BatchDestination.DESTINATION_ERROR);
		errorTemplate.setDeleteSource(true);
		batch.addDestinationTemplate(errorTemplate);

		return batch;
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * the name of the path attribute of the batch run as a path.
	 */
	public static final String VAR_PATH = "path";

	/**
	 * the name of the name attribute of the batch run as a path.
	 */
	public static final String VAR_NAME = "name";

	/**
	 * The prefix for batch variables.
	 * 
	 */
	public static final String VARPREFIX_BATCH = "batch";

	/**
	 * The prefix for locator variables.
	 * 
	 */
	public static final String VARPREFIX_LOCATOR = "locator";

	/**
	 * All batch processing actions in the API style.
	 * 
	 */
	private List<IBatchAction> actions = new ArrayList<IBatchAction>();

	/**
	 * Indicator if this batch was changed since its creation or load.
	 * 
	 */
	private boolean changed = false;

	/**
	 * A collection of code blocks for use in variable definitions, exits and the
	 * like.
	 * 
	 */
	private IDeclarationBlock declarationBlock = new DeclarationBlock(this);

	/**
	 * A list of destination templates (physical or virtual).
	 * 
	 */
	private List<BatchDestinationTemplate> destinationTemplates = new ArrayList<BatchDestinationTemplate>();

	/** */
	private INotificationListener listenChanges = new INotificationListener() {

		public void handleEvent(Event event) {
			onChange(event);
		}
	};

	/** */
	private ILocator locator;

	/** */
	private String logFileTemplate = DEFAULT_LOGFILE;

	/** */
	private String logPrefix = DEFAULT_LOGPREFIX;

	/** the next sequence number for this batch */
	private int next = 1;

	/** the physical batch location for this batch run */
	private File file;

	/** the physical batch location for this batch run */
	private String path;

	/**
	 * The template for the batch source.
	 * 
	 */
	private String pathTemplate;

	/**
	 * A list of source templates (physical or virtual).
	 * 
	 */
	private List<BatchSourceTemplate> sourceTemplates = new ArrayList<BatchSourceTemplate>();

	/**
	 * 
	 */
	public Batch() {
		super();
		// COUNTER is static and not synchronized, so each new batch gets a distinct transient name
		// like "NewBatch0", "NewBatch1" only when constructed from one thread.
		locator = new TransientLocator("NewBatch" + COUNTER++, "batch");
		// Expands the default template right away, so path and file are set before any check; a
		// failed expansion leaves them null.
		setPathTemplate(DEFAULT_PATHTEMPLATE);
	}

	/**
	 * Add an action to this batch.
	 * 
	 * All actions are registered to listen for changes and send out notification
	 * on changes.
	 * 
	 * @param action
	 *            The action to add.
	 */
	public void addAction(IBatchAction action) {
		if (null == action) {
			throw new NullPointerException("action must not be null");
		}
		actions.add(action);
		action.addNotificationListener(AttributeChangedEvent.ID, listenChanges);
		setChanged(true);
		triggerChanged(ATTR_ACTIONS, null, null);
	}

	/**
	 * Add a declaration to the declaration block.
	 * 
	 * @param declaration
	 *            A declaration to add.
	 */
	public void addDeclaration(IDeclarationElement declaration) {
		((DeclarationBlock) declarationBlock).addDeclarationElement(declaration);
		if (declaration instanceof INotificationSupport) {
			((INotificationSupport) declaration).addNotificationListener(AttributeChangedEvent.ID, listenChanges);
		}
		setChanged(true);
		triggerChanged(ATTR_DECLARATIONS, null, null);
	}

	/**
	 * Add a destination template to this batch run.
	 * 
	 * Any existing templates with the same name are removed, as they will be
	 * replaced.
	 * 
	 * @param destinationTemplate
	 *            The destination template to add.
	 */
	public void addDestinationTemplate(BatchDestinationTemplate destinationTemplate) {
		// Replaces by name: any earlier template with the same name is dropped before the new one
		// is appended, so names stay unique in the list.
		String name = destinationTemplate.getName();
		Iterator<BatchDestinationTemplate> it = destinationTemplates.iterator();
		while (it.hasNext()) {
			BatchDestinationTemplate value = it.next();
			if (value.getName().equals(name)) {
				it.remove();
			}
		}
		destinationTemplates.add(destinationTemplate);
		// System names force the system flag on, even if the caller cleared it.
		if (isSystemDestination(name)) {
			destinationTemplate.setSystem(true);
		}
		// Registering the batch as listener means later edits to the template mark the batch
		// changed.
		destinationTemplate.addChangeListener(listenChanges);
		setChanged(true);
		triggerChanged(ATTR_DESTINATIONTEMPLATES, null, null);
	}

	/**
	 * Add a source template to this batch run.
	 * 
	 * @param sourceTemplate
	 *            The source template to add.
	 */
	public void addSourceTemplate(BatchSourceTemplate sourceTemplate) {
		// Duplicates are detected with equals, so an equal template is ignored silently, with no
		// change flag and no event.
		for (BatchSourceTemplate value : sourceTemplates) {
			if (value.equals(sourceTemplate)) {
				// no need to add a second identical source
				return;
			}
		}
		sourceTemplates.add(sourceTemplate);
		sourceTemplate.addChangeListener(listenChanges);
		setChanged(true);
		triggerChanged(ATTR_SOURCETEMPLATES, null, null);
	}

	/**
	 * Start this batch process.
	 * 
	 * @throws BatchException
	 */
	protected boolean begin(BatchRun run) throws BatchException {
		// Stops at the first action that returns false; later actions never see begin for this
		// run.
		for (IBatchAction action : actions) {
			if (!action.begin(run)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check this batch.
	 * 
	 * @throws BatchException
	 *             if there is something wrong with this batch.
	 */
	public void check() throws BatchException {
		try {
			// Path and file are recomputed on every check, relative to the profile directory, so
			// changes in variables take effect here.
			path = expand(getPathTemplate());
			file = FileTools.resolvePath(FileEnvironment.get().getProfileDir(), path);
		} catch (EvaluationException e) {
			throw new BatchException("Can't expand 'path'", e);
		}
		// Order is sources, then actions, then destinations; the first failing check aborts the
		// rest.
		for (BatchSourceTemplate sourceTemplate : sourceTemplates) {
			sourceTemplate.check();
		}
		for (IBatchAction action : actions) {
			action.check();
		}
		for (BatchDestinationTemplate destinationTemplate : destinationTemplates) {
			destinationTemplate.check();
		}
	}

	public void configure(IElement config) throws ConfigurationException {
		try {
			DeclarationIO init = new DeclarationIO();
			// Declarations without an explicit language are read as JavaScript.
			init.setDefaultLanguage("JavaScript");
			init.deserializeDeclarationBlock(getDeclarationBlock(), config);
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	protected BatchDestinationTemplate createDestinationTemplate(String name) {
		BatchDestinationTemplate destination = new BatchDestinationTemplate(this);
		destination.setName(name);
		destination.setLabel(Msg.getMessage("BatchDestination.destination." + name + ".label")); //$NON-NLS-1$ //$NON-NLS-2$
		destination.setIconName("icons/destination_" + name); //$NON-NLS-1$
		// Each destination lands under a folder named by the run start and the destination name,
		// relative to the batch directory.
		destination.setPathTemplate("${run.start:d}/${destination.name}");
		destination.setDeleteSource(true);
		destination.setCopySource(true);
		destination.setSystem(true);
		return destination;
	}

	@Override
	protected IStringEvaluator createLocalExpressionEvaluator() {
		final IStringEvaluator basicResolver = super.createLocalExpressionEvaluator();
		return new IStringEvaluator() {
			public Object evaluate(String name, IArgs args) throws EvaluationException {
				// "path" resolves to the absolute resolved batch directory; if none is resolved
				// yet, the name falls through to the inherited resolver.
				if (VAR_PATH.equals(name)) {
					File file = getPathResolved();
					if (file != null) {
						return file.getAbsolutePath();
					}
				}
				return basicResolver.evaluate(name, args);
			}
		};
	}

	/**
	 * Create a batch run from this batch.
	 * 
	 * @param args
	 *            The runtime context.
	 * @return A batch run of this batch.
	 * @throws BatchException
	 */
	public BatchRun createRun(IArgs args) throws BatchException {
		// Check first so path and file reflect the current template before the run is built.
		check();
		BatchRun run = new BatchRun(this, args);
		return run;
	}

	/**
	 * @see de.obvara.batch.kernel.BatchElement#customizeResolver(MapResolver)
	 */
	@Override
	protected void customizeResolver(MapResolver resolver) {
		super.customizeResolver(resolver);
		// Makes batch attributes reachable in expressions under the "batch" prefix, as in the
		// default template "batch/${batch.name}".
		resolver.put(VARPREFIX_BATCH, this);
	}

	/**
	 * Finish this batch process.
	 * 
	 * @throws BatchException
	 */
	protected void end(BatchRun run) throws BatchException {
		for (IBatchAction action : actions) {
			action.end(run);
		}
	}

	/**
	 * A batch processing error occurred on a specific target.
	 * 
	 * @param run
	 *            The reference to the current batch run.
	 * @param target
	 *            The target that was adressed when the error occured.
	 * @param e
	 *            The exception detailing the concrete error.
	 * @throws BatchException
	 */
	protected boolean error(BatchRun run, IBatchTarget target, Exception e) throws BatchException {
		boolean flag = true;
		for (IBatchAction action : actions) {
			// Short-circuit: once an action returns false, later actions are not asked at all.
			flag = flag && action.error(run, target, e);
		}
		return flag;
	}

	/**
	 * The list of actions registered for this batch.
	 * 
	 * @return The list of actions registered for this batch.
	 */
	public List<IBatchAction> getActions() {
		// Returns a copy; changes to it do not alter the batch or register listeners.
		return new ArrayList<IBatchAction>(actions);
	}

	/**
	 * A block of variable and code declarations for this batch.
	 * 
	 * @return A block of variable and code declarations for this batch.
	 */
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	/**
	 * Get a destination template.
	 * 
	 * Do create a new one if it is not known.
	 * 
	 * @param name
	 *            The name of the wanted destination.
	 * @return The destination template.
	 */
	public BatchDestinationTemplate getDestinationTemplate(String name) {
		for (BatchDestinationTemplate destinationTemplate : destinationTemplates) {
			if (destinationTemplate.getName().equals(name)) {
				return destinationTemplate;
			}
		}
		// An unknown name creates and registers a new template, so a lookup can change the batch
		// and mark it changed.
		BatchDestinationTemplate destination = createDestinationTemplate(name);
		addDestinationTemplate(destination);
		return destination;
	}

	/**
	 * A copy of the list of destination templates.
	 */
	public List<BatchDestinationTemplate> getDestinationTemplates() {
		return new ArrayList<BatchDestinationTemplate>(destinationTemplates);
	}

	/**
	 * 
	 */
	public String getIconName() {
		return "icons/batch"; //$NON-NLS-1$
	}

	/**
	 * 
	 */
	public String getLabel() {
		return "[" + getName() + "]";
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The name of the log file for this batch.
	 * 
	 * @return The name of the log file for this batch.
	 */
	public String getLogFileTemplate() {
		return logFileTemplate;
	}

	/**
	 * The prefix lines for this batch.
	 * 
	 * @return The prefix lines for this batch.
	 */
	public String getLogPrefix() {
		return logPrefix;
	}

	/**
	 * The name of this batch.
	 * 
	 * @return The name of this batch.
	 */
	public String getName() {
		return getLocator().getLocalName();
	}

	/**
	 * Get the next sequence number for new batch runs.
	 * 
	 * @return The next sequence number for new batch runs.
	 */
	protected int getNextSequenceNumber() {
		// Post-increment: the first run gets 1, the next 2.
		return next++;
	}

	/**
	 * The expanded path of this batch.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * The resolved (abolute) path for this batch run.
	 * 
	 * @return The resolved (abolute) path for this batch run.
	 * @see de.obvara.batch.kernel.IBatchNode#getPathResolved()
	 */
	public File getPathResolved() {
		return file;
	}

	/**
	 * @see de.obvara.batch.kernel.IBatchNode#getPathSample()
	 */
	public String getPathSample() {
		String pattern = getPathTemplate();
		// Empty or null template gives an empty sample; an expansion failure shows the raw
		// template instead of throwing.
		if (StringTools.isEmpty(pattern)) {
			return "";
		}
		try {
			return expand(pattern);
		} catch (EvaluationException e) {
			return pattern;
		}
	}

	/**
	 * The path template for the location of this batch.
	 * 
	 * @return The path template for the location of this batch.
	 */
	public String getPathTemplate() {
		return pathTemplate;
	}

	/**
	 * The list of source templates.
	 */
	public List<BatchSourceTemplate> getSourceTemplates() {
		// Unlike the other getters this returns the live list; edits through it bypass duplicate
		// checks and listeners.
		return sourceTemplates;
	}

	/**
	 * The full name of the locator, or the label if there is no locator.
	 */
	public String getTip() {
		if (getLocator() == null) {
			return getLabel();
		}
		return getLocator().getFullName();
	}

	/**
	 * Changed indicator of this batch.
	 * 
	 * A changed batch needs to be saved.
	 * 
	 * @return <code>true</code> if this batch has changed.
	 */
	public boolean isChanged() {
		// A batch without locator always counts as changed and so needs saving.
		return getLocator() == null || changed;
	}

	/**
	 * Indicator if the parameter destination name describes a system destination.
	 * 
	 * @return <code>true</code> if the name is a system destination name.
	 */
	protected boolean isSystemDestination(String name) {
		return (
			name.equals(BatchDestination.DESTINATION_SELECTED)
				|| name.equals(BatchDestination.DESTINATION_TODO)
				|| name.equals(BatchDestination.DESTINATION_OK)
				|| name.equals(BatchDestination.DESTINATION_ERROR));
	}

	/**
	 * Callback to get informed when something changed in the batch defincition.
	 * 
	 * @param event
	 */
	protected void onChange(Event event) {
		setChanged(true);
	}

	public Object perform(IFunctorCall functorCall) throws FunctorException {
		try {
			BatchRun run = createRun(functorCall.getArgs());
			run.initialize();
			return run.start();
		} catch (Exception e) {
			// Unwraps one level so a wrapped BatchException is reported directly instead of its
			// wrapper.
			if (e.getCause() instanceof BatchException) {
				throw new FunctorExecutionException(e.getCause());
			}
			throw new FunctorExecutionException(e);
		}
	}

	/**
	 * Remove an action from this batch definition.
	 * 
	 * @param action
	 *            The action to remove.
	 */
	public void removeAction(IBatchAction action) {
		if (actions.remove(action)) {
			action.removeNotificationListener(AttributeChangedEvent.ID, listenChanges);
			setChanged(true);
			triggerChanged(ATTR_ACTIONS, null, null);
		}
	}

	/**
	 * Remove a declaration from this batch declaration.
	 * 
	 * @param declaration
	 *            The declaration to remove.
	 */
	public void removeDeclaration(IDeclarationElement declaration) {
		if (((DeclarationBlock) declarationBlock).removeDeclarationElement(declaration)) {
			if (declaration instanceof INotificationSupport) {
				((INotificationSupport) declaration).removeNotificationListener(AttributeChangedEvent.ID, listenChanges);
			}
			setChanged(true);
			triggerChanged(ATTR_DECLARATIONS, null, null);
		}
	}

	/**
	 * Remove a destination template from this definition.
	 * 
	 * @param destinationTemplate
	 *            The destination template to remove.
	 */
	public void removeDestinationTemplate(BatchDestinationTemplate destinationTemplate) {
		if (destinationTemplates.remove(destinationTemplate)) {
			destinationTemplate.removeChangeListener(listenChanges);
			setChanged(true);
			triggerChanged(ATTR_DESTINATIONTEMPLATES, null, null);
		}
	}

	/**
	 * Remove a source template from this definition.
	 * 
	 * @param sourceTemplate
	 *            The template to remove.
	 */
	public void removeSourceTemplate(BatchSourceTemplate sourceTemplate) {
		if (sourceTemplates.remove(sourceTemplate)) {
			sourceTemplate.removeChangeListener(listenChanges);
			setChanged(true);
			triggerChanged(ATTR_SOURCETEMPLATES, null, null);
		}
	}

	/**
	 * Mark this batch as changed.
	 * 
	 * @param changed
	 *            The flag indicating the changed state.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
		// Fires even when the value is unchanged, including when clearing the flag.
		triggerChanged(ATTR_CHANGED, null, null);
	}

	/**
	 * Set the locator for this batch
	 * 
	 * @param locator
	 *            The locator to set.
	 */
	public void setLocator(ILocator locator) {
		// Null is replaced by a transient locator named "batch", so getLocator never returns null
		// after this call.
		if (locator == null) {
			// a locator for a transient localizable batch file
			locator = new TransientLocator("batch", "batch");
		}
		this.locator = locator;
		triggerChanged(ATTR_NAME, null, null);
		triggerChanged(ATTR_LOCATOR, null, null);
	}

	/**
	 * The name of the log file for this batch.
	 * 
	 * @param fileName
	 *            The log file name.
	 */
	public void setLogFileTemplate(String fileName) {
		// Null or empty falls back to the default log file template.
		if (StringTools.isEmpty(fileName)) {
			fileName = DEFAULT_LOGFILE;
		}
		logFileTemplate = fileName;
		setChanged(true);
		triggerChanged(ATTR_LOGFILE, null, null);
	}

	/**
	 * Set the log prefix for this batch.
	 * 
	 * @param prefix
	 *            The log prefix to set.
	 */
	public void setLogPrefix(String prefix) {
		// Only null falls back to the default; an empty prefix is kept.
		if (null == prefix) {
			prefix = DEFAULT_LOGPREFIX;
		}
		logPrefix = prefix;
		setChanged(true);
		triggerChanged(ATTR_LOGPREFIX, null, null);
	}

	/**
	 * Set the path template for this batch run.
	 * 
	 */
	public void setPathTemplate(String pathTemplate) {
		this.pathTemplate = pathTemplate;
		// On an expansion failure the previous path and file stay in place, while the template is
		// still updated.
		try {
			path = expand(getPathTemplate());
			file = FileTools.resolvePath(FileEnvironment.get().getProfileDir(), path);
		} catch (EvaluationException e) {
			// no changes
		}
		setChanged(true);
		triggerChanged(ATTR_PATH, null, null);
	}

	/**
	 * Visit a new batch target during processing.
	 * 
	 * @param run
	 *            The reference to the current batch run.
	 * @param target
	 *            The batch target being visited.
	 * @throws BatchException
	 */
	protected boolean visit(BatchRun run, IBatchTarget target) throws BatchException {
		boolean flag = true;
		for (IBatchAction action : actions) {
			flag = flag && action.visit(run, target);
		}
		return flag;
	}

	/**
	 * Visit a new batch target during processing after all actions were executed.
	 * 
	 * @param run
	 *            The reference to the current batch run.
	 * @param target
	 *            The batch target being visited.
	 * @throws BatchException
	 */
	protected boolean visitAfter(BatchRun run, IBatchTarget target) throws BatchException {
		// The combined flag is computed but true is returned regardless, so actions cannot veto
		// through visitAfter.
		boolean flag = true;
		for (IBatchAction action : actions) {
			flag = flag && action.visitAfter(run, target);
		}
		return true;
	}

	/**
	 * Visit a new batch target during processing before any action was executed.
	 * 
	 * @param run
	 *            The reference to the current batch run.
	 * @param target
	 *            The batch target being visited.
	 * @throws BatchException
	 */
	protected boolean visitBefore(BatchRun run, IBatchTarget target) throws BatchException {
		boolean flag = true;
		for (IBatchAction action : actions) {
			flag = flag && action.visitBefore(run, target);
		}
		return flag;
	}
}
