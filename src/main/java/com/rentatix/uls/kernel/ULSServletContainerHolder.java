/*
 * Wraps one ULSServletContainer so it can be configured from an element, started, stopped and
 * shown with a label. The first configure call creates the container, and every call turns each
 * "services" child into a generated "context" element: a docBase, a path and a web-app descriptor
 * with servlets, init-params and mappings. The container then gets the declaration followed by
 * those contexts. start and stop go to the container and then fire StartedEvent or StoppedEvent to
 * listeners registered through addNotificationListener. setClassLoader has to run before the first
 * configure, because that call hands the class loader to the new container.
 */
package com.rentatix.uls.kernel;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.uls.container.ULSServletContainer;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public class ULSServletContainerHolder implements IPresentationSupport,
		IElementConfigurable, IStartStop {

	/**
	 * Stays null until the first configure call; start, stop and isStarted treat null as
	 * unconfigured, but getId dereferences it with no check.
	 */
	private ULSServletContainer servletContainer;

	private IElement configurationElement;

	private String label;

	private boolean autoStart = true;

	private IFileEnvironment environment;

	private ClassLoader classLoader;

	/**
	 * Bound to this holder when it is built; it delivers events to the listeners registered for
	 * each event type.
	 */
	private EventDispatcher dispatcher = new EventDispatcher(this);

	public ULSServletContainerHolder() {
		super();
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Resolved against the global base directory on every call, unlike the working directory,
		// so each call's contexts take their defaults from that call's baseDir.
		String baseDirPath = element.attributeValue("baseDir", null);
		File baseDir = FileTools.resolvePath(FileEnvironment.get().getBaseDir(), baseDirPath);
		// Environment, id, autostart and label are fixed on the first configure call; later calls
		// keep the existing container and add their contexts (ULSLauncher clears them before a
		// stored element replaces the declaration).
		if (servletContainer == null) {
			String workingDirPath = element.attributeValue("workingDir", null);
			// Resolved against the profile directory, not the base directory, so a relative
			// workingDir ends up under the profile.
			File workingDir = FileTools.resolvePath(FileEnvironment.get().getProfileDir(), workingDirPath);
			File tempDir = FileEnvironment.get().getTempDir();
			File profileDir = FileEnvironment.get().getProfileDir();
			setEnvironment(new StandardFileEnvironment(baseDir, profileDir,
					tempDir, workingDir));
			String id = element.attributeValue("id", null);
			servletContainer = new ULSServletContainer();
			servletContainer.setId(id);
			servletContainer.setEnvironment(getEnvironment());
			// The class loader is read only here, so setting it after the first configure never
			// reaches the container.
			servletContainer.setContext(getClassLoader());
			
			// A missing "autostart" attribute means true.
			setAutoStart(ElementTools.getBoolean(element, "autostart", true));
			// The default label is the container id; getId is safe at this point because the
			// container was just created and given its id.
			setLabel(element.attributeValue("label", getId()));
		}
		// the contexts made of the "services" go to the container in an element of their own, so
		// the given element stays the declaration as written (the one Configure stores)
		IElement contexts = ElementFactory.get().createElement(element.getName());
		// Builds one context for each "services" child; with none, an empty contexts element is
		// still passed on.
		for (Iterator<IElement> i = element.elementIterator("services"); i
				.hasNext();) {
			IElement contextElement = i.next();
			fillContextElement(baseDir, contexts.newElement("context"),
					contextElement);
		}
		// The declaration goes in first and the generated contexts second.
		servletContainer.configure(element);
		servletContainer.configure(contexts);
	}

	/**
	 * Returns a perform snippet for the named child: its "class" attribute wins over a nested
	 * perform element, and the result is null if neither exists. For example, <init class='a.B'/>
	 * gives "<perform type='Functor' source='a.B'/>".
	 */
	protected String createFunctorCode(IElement parent, String name) {
		IElement e = parent.element(name);
		if (e == null) {
			return null;
		}
		String value = e.attributeValue("class", null);
		if (!StringTools.isEmpty(value)) {
			return "<perform type='Functor' source='" + value + "'/>";
		}
		IElement p = e.element("perform");
		if (p == null) {
			return null;
		}

		return p.asXML();
	}

	protected void fillContextElement(File baseDir, IElement contextElement,
			IElement element) {
		// docBase defaults to the absolute baseDir, and path and display name default to its last
		// segment: a baseDir of /x/shop with no attributes gives path "shop" and display name
		// "shop".
		contextElement.setAttributeValue("docBase", element.attributeValue(
				"docBase", baseDir.getAbsolutePath()));
		String name = baseDir.getName();
		contextElement.setAttributeValue("path", element.attributeValue("path",
				name));
		IElement descriptor = contextElement.newElement("web-app");
		String label = element.attributeValue("name", name);
		descriptor.newElement("display-name").setText(label);
		// Each "service" becomes a servlet with its name and class, and a servlet-mapping.
		for (Iterator<IElement> i = element.elementIterator("service"); i
				.hasNext();) {
			IElement serviceElement = i.next();
			String servletName = serviceElement.attributeValue("name", null);
			String servletClass = serviceElement.attributeValue("class", null);
			IElement servletElement = descriptor.newElement("servlet");
			servletElement.newElement("servlet-name").setText(servletName);
			servletElement.newElement("servlet-class").setText(servletClass);
			// simple properties
			for (Iterator<IElement> p = serviceElement
					.elementIterator("property"); p.hasNext();) {
				IElement property = p.next();
				// Each "property" becomes an init-param, with its value put in CDATA so markup in
				// it stays text.
				IElement initParamElement = servletElement
						.newElement("init-param");
				initParamElement.newElement("param-name").setText(
						property.attributeValue("name", null));
				ElementTools.setCDATA(
						initParamElement.newElement("param-value"), property
								.attributeValue("value", null));
			}
			// The optional children init, destroy, error and method map to the init-params
			// initFunctor, destroyFunctor, errorFunctor and serviceFunctor, each holding the
			// snippet as CDATA.
			String code = createFunctorCode(serviceElement, "init");
			if (code != null) {
				IElement initParamElement = servletElement
						.newElement("init-param");
				initParamElement.newElement("param-name").setText("initFunctor");
				ElementTools.setCDATA(
						initParamElement.newElement("param-value"), code);
			}				
			code = createFunctorCode(serviceElement, "destroy");
			if (code != null) {
				IElement initParamElement = servletElement
						.newElement("init-param");
				initParamElement.newElement("param-name").setText("destroyFunctor");
				ElementTools.setCDATA(
						initParamElement.newElement("param-value"), code);
			}
			code = createFunctorCode(serviceElement, "error");
			if (code != null) {
				IElement initParamElement = servletElement
						.newElement("init-param");
				initParamElement.newElement("param-name").setText("errorFunctor");
				ElementTools.setCDATA(
						initParamElement.newElement("param-value"), code);
			}				
			code = createFunctorCode(serviceElement, "method");
			if (code != null) {
				IElement initParamElement = servletElement
						.newElement("init-param");
				initParamElement.newElement("param-name").setText("serviceFunctor");
				ElementTools.setCDATA(
						initParamElement.newElement("param-value"), code);
			}
			
			

			IElement mappingElement = descriptor.newElement("servlet-mapping");
			mappingElement.newElement("servlet-name").setText(servletName);
			mappingElement.newElement("url-pattern").setText("/*");
		}
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public IElement getConfigurationElement() {
		return configurationElement;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public IFileEnvironment getEnvironment() {
		return environment;
	}

	@Override
	public String getIconName() {
		return null;
	}

	public String getId() {
		return servletContainer.getId();
	}

	@Override
	public String getLabel() {
		// With no label set, the container id is used.
		if (label == null) {
			return getId();
		}
		return label;
	}

	public ULSServletContainer getServletContainer() {
		return servletContainer;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	@Override
	public boolean isStarted() {
		// Returns false before the first configure.
		return (getServletContainer() != null)
				&& getServletContainer().isStarted();
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setConfigurationElement(IElement configurationElement) {
		this.configurationElement = configurationElement;
	}

	public void setEnvironment(IFileEnvironment environment) {
		this.environment = environment;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void start() {
		if (getServletContainer() == null) {
			return;
		}
		getServletContainer().start();
		// The event fires only after the container's start returns, so if start throws, no
		// StartedEvent is sent.
		triggerEvent(new StartedEvent(this));
	}

	@Override
	public void stop() {
		if (getServletContainer() == null) {
			return;
		}
		getServletContainer().stop();
		// Same as start: StoppedEvent follows a normal return from the container's stop.
		triggerEvent(new StoppedEvent(this));
	}

	@Override
	public boolean stopRequested(Set stopSet) {
		// Agrees to stop whatever the stop set contains.
		return true;
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

}
