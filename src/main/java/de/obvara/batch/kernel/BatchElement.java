package de.obvara.batch.kernel;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.expression.ContainerResolver;
import de.obvara.tools.expression.EchoResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of batch elements: holds attributes, change listeners and the expression evaluators used to
 * expand path templates.
 */
abstract public class BatchElement implements INotificationSupport,
		IAttributeSupport, IPresentationSupport, IStringEvaluator {

	/**
	 * Resolver key for the run of the batch job.
	 */
	public static final String RESOLVER_RUN = "run";

	/**
	 * Resolver key of the batch the element belongs to.
	 */
	public static final String RESOLVER_BATCH = "batch";

	public static final String RESOLVER_DESTINATION = "destination";

	public static final String RESOLVER_PROPERTIES = "properties";

	public static final String RESOLVER_TARGET = "target";

	public static final String ATTR_NODES = "nodes";

	/**
	 * SimpleDateFormat is not thread safe; all access goes through the synchronized format method.
	 */
	private static DateFormat df = new SimpleDateFormat(
			"yyyy_MM_dd-HH_mm_ss_SSS");

	synchronized static protected String format(Date date) {
		return df.format(date);
	}

	private final AttributeMap attributes = new AttributeMap();

	private EventDispatcher dispatcher;

	private IStringEvaluator localExpressionEvaluator;

	private IStringEvaluator expressionEvaluator;

	private IStringEvaluator templateEvaluator;

	public void addChangeListener(INotificationListener listener) {
		// The dispatcher is created on the first listener; before that, triggerChanged does
		// nothing.
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(AttributeChangedEvent.ID, listener);
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Create a new {@link CodeExit} with the source in string
	 * 
	 * @param string
	 * 
	 * @return A new {@link CodeExit} or null if string is empty
	 */
	public CodeExit createCodeExit(String string) {
		if (StringTools.isEmpty(string)) {
			return null;
		}
		// Returns null for null or empty source so callers can skip an unset exit.
		CodeExit codeExit = new CodeExit(new Object());
		codeExit.setType("JavaScript");
		codeExit.setSource(string);
		return codeExit;
	}

	/**
	 * Create the main expression evaluator for the element.
	 * 
	 * The default implementation will create a {@link MapResolver} and call
	 * {@link #customizeResolver(MapResolver)} on it.
	 * 
	 * The evaluator will be cached as {@link #expressionEvaluator} when
	 * accessed via {@link #getExpressionEvaluator()}.
	 * 
	 * @return The result will never be null.
	 */
	final protected IStringEvaluator createExpressionEvaluator() {
		// Built once per element and cached by getExpressionEvaluator; later resolver changes are
		// not picked up.
		MapResolver mapResolver = new MapResolver(true);
		customizeResolver(mapResolver);
		return mapResolver;
	}

	/**
	 * Create the local resolver.
	 * 
	 * @return The result will never be null.
	 */
	protected IStringEvaluator createLocalExpressionEvaluator() {
		final ReflectiveResolver reflectiveResolver = new ReflectiveResolver(
				this);
		final IStringEvaluator attributeEvaluator = new IStringEvaluator() {
			public Object evaluate(String expression, IArgs args)
					throws EvaluationException {
				return getAttribute(expression);
			}
		};
		return new ContainerResolver() {
			// Turns index syntax into dotted paths, e.g. "a[b]" becomes "a.b", before splitting on
			// the separator.
			@Override
			protected Object basicEvaluate(String expression, IArgs args)
					throws EvaluationException {
				String newExpression = expression.replace('[', '.');
				// Identity comparison is deliberate: replace returns the same instance when no '['
				// was present, so "]" is only stripped after a bracket was replaced.
				if (newExpression != expression) {
					newExpression = newExpression.replace("]", "");
				}
				// A single segment is resolved here; dotted paths go back to the container for
				// splitting.
				if (newExpression.indexOf(getSeparator()) == -1) {
					// The plain key "attributes" yields an evaluator over this element's attribute
					// map instead of a bean property.
					if ("attributes".equals(expression)) {
						return attributeEvaluator;
					}
					return reflectiveResolver.evaluate(expression, args);
				}
				return evaluate(newExpression, args);
			}
		};
	}

	/**
	 * Create the evaluator for template expressions, combining the main
	 * expression evaluator with the global {@link ExpressionEvaluator}.
	 * 
	 * @return A newly configured {@link IStringEvaluator}
	 */
	final protected IStringEvaluator createTemplateEvaluator() {
		// Creates a fresh main evaluator rather than reusing the cached one from
		// getExpressionEvaluator.
		return TaggedStringEvaluator.decorate(createExpressionEvaluator(),
				ExpressionEvaluator.get());
	}

	/**
	 * Customize the resolver map for this element.
	 * 
	 * The default implementation registers echo resolvers for the keys
	 * RESOLVER_BATCH, RESOLVER_RUN, RESOLVER_DESTINATION and RESOLVER_TARGET.
	 * 
	 * @param mapResolver
	 */
	protected void customizeResolver(MapResolver mapResolver) {
		// Echo resolvers write the placeholder back unchanged, e.g. ${run.start} stays literal
		// until a run-time resolver replaces it.
		mapResolver.put(RESOLVER_BATCH, new EchoResolver("${batch.", "}"));
		mapResolver.put(RESOLVER_RUN, new EchoResolver("${run.", "}"));
		mapResolver.put(RESOLVER_DESTINATION, new EchoResolver(
				"${destination.", "}"));
		mapResolver.put(RESOLVER_TARGET, new EchoResolver("${target.", "}"));
	}

	/*
	 * Implementation of IStringEvaluator.
	 */
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		// Created lazily on first use and kept for the element's lifetime.
		if (localExpressionEvaluator == null) {
			localExpressionEvaluator = createLocalExpressionEvaluator();
		}
		return localExpressionEvaluator.evaluate(expression, args);
	}

	/**
	 * Expand the expressions in template using the template evaluator.
	 * 
	 * @param template
	 *            The template to be evaluated.
	 * 
	 * @return The template resolved to a string
	 * 
	 * @throws EvaluationException
	 */
	public String expand(String template) throws EvaluationException {
		// Uses fresh empty args on every call; the result is cast, so the evaluator must return a
		// String.
		return (String) getTemplateEvaluator().evaluate(template, Args.create());
	}

	/**
	 * Get any attribute value.
	 * 
	 * Client data is an opaque way of attaching application data to meta
	 * objects.
	 * 
	 * @param key
	 *            The attribute to access.
	 * 
	 * @return The client data or null
	 */
	final public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * Return the text representation of a date.
	 * 
	 * The returned string can be used as a part of a file name.
	 * 
	 * @return A non-localized String representation for a date.
	 */
	protected String getDateString(Date date) {
		return format(date);
	}

	/**
	 * A longer description of the element (for UI).
	 * 
	 * Defaults to the {@link #getTip()}.
	 * 
	 */
	public String getDescription() {
		return getTip();
	}

	/**
	 * @return Returns the evaluator.
	 */
	protected IStringEvaluator getExpressionEvaluator() {
		if (expressionEvaluator == null) {
			expressionEvaluator = createExpressionEvaluator();
		}
		return expressionEvaluator;
	}

	/**
	 * The resolved path for the sample of the template.
	 * 
	 * @see #getPathSample
	 * 
	 * @return The path for the elements or
	 *         <code>null</code>
	 */
	public File getPathResolved() {
		return null;
	}

	/**
	 * The sample path of the template.
	 * 
	 * @return The sample path.
	 */
	public String getPathSample() {
		return "";
	}

	/**
	 * @return Get the default evaluator for template expressions.
	 */
	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	/**
	 * An UI tooltip for the element.
	 * 
	 * Defaults to the {@link #getLabel()}.
	 * 
	 */
	public String getTip() {
		return getLabel();
	}

	protected Object performMethod(IFunctor functor, BatchRun run,
			IBatchTarget target) throws BatchException {
		if (functor == null) {
			return null;
		}
		// The request is created with rc true; the functor may change it to signal a result back
		// through the event.
		RequestEvent event = new RequestEvent(run, Batch.EVENT_TYPE, "Exec");
		event.setTarget(target);
		event.setRc(true);
		Args args = Args.create();
		// The event is passed as a facade and, under two spellings, as the raw object for script
		// access.
		args.put("event", FacadeTools.createFacade(event));
		args.put("jevent", event);
		args.put("jEvent", event);
		try {
			return functor.perform(new FunctorCall(run, args));
		} catch (FunctorException e) {
			// Unwraps the functor failure so BatchException carries the underlying cause.
			Throwable ex = e.getCause() != null ? e.getCause() : e;
			throw new BatchException(ex);
		}
	}

	/**
	 * @see #getAttribute(Object)
	 * 
	 * @param key
	 *            The key to access the attribute
	 * 
	 * @return The attribute's old value
	 */
	final public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public void removeChangeListener(INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher
				.removeNotificationListener(AttributeChangedEvent.ID, listener);
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * @see #getAttribute(Object)
	 * 
	 * @param key
	 *            The key to access the attribute
	 * @param data
	 *            The new value of the attribute
	 * 
	 * @return The attributes old value
	 */
	final public Object setAttribute(Object key, Object data) {
		return attributes.put(key, data);
	}

	public void setDescription(String description) {
		// Only listeners are notified here; subclasses keep the actual value.
		triggerChanged(IPresentationSupport.ATTR_DESCRIPTION, null, description);
	}

	public void setIconName(String icon) {
		triggerChanged(IPresentationSupport.ATTR_ICON, null, icon);
	}

	public void setLabel(IMessage label) {
		// The new label value is not passed in the event.
		triggerChanged(IPresentationSupport.ATTR_LABEL, null, null);
	}

	public void setLabel(String label) {
		triggerChanged(IPresentationSupport.ATTR_LABEL, null, label);
	}

	/**
	 * Notify listeners of a changed tip.
	 */
	public void setTip(String tip) {
		triggerChanged(IPresentationSupport.ATTR_TIP, null, tip);
	}

	/**
	 * Trigger an change event.
	 */
	protected void triggerChanged(Object feature, Object oldValue,
			Object newValue) {
		// No listeners registered yet, so there is nothing to notify.
		if (dispatcher == null) {
			return;
		}
		AttributeChangedEvent event = new AttributeChangedEvent(this, feature,
				oldValue, newValue);
		dispatcher.triggerEvent(event);
	}

}
