package de.obvara.security.device.gears.app.signature;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeTools;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.string.StringTools;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A signer configuration preset.
 * <p>
 * A preset offers preconfigured values for a subset of signer configuration
 * arguments. It can be used to group settings so that a signer instance
 * can easily be configured by applying these presets.
 * <p>
 * These presets can be used by a user interface to offer presets for user
 * selection or they can be set by an operator of the application to offer
 * product or customer specific presets.
 * <p>
 * It is possible to create a string representation for a preset and create a
 * preset from that string.
 */
@BeanComponent(role = GearsSignerPresets.BEAN_ROLE_GEARSSIGNERPRESETS)
public class GearsSignerPresets implements IElementConfigurable, IElementSerializable {

	/**
	 * Attribute key under which the original preset string is kept on an args object, so it can be
	 * written back unchanged instead of being regenerated.
	 */
	static final private Attribute ATTR_STRING = new Attribute("string");

	static public final String BEAN_ROLE_GEARSSIGNERPRESETS = "gearsSignerPresets";

	/**
	 * An argument object that can be used when creating a Signer object but also
	 * serves as a equivalent string notation of the preset information. This string
	 * is used when serializing, produces a corresponding argument object and can be
	 * created again from an argument object.
	 * 
	 * @param string
	 * @return An {@link IArgs} instance representing a defined string.
	 */
	static public IArgs getArgs(String string) {
		// Null or empty input yields an empty args object, never null.
		if (StringTools.isEmpty(string)) {
			return Args.create();
		}
		IArgs args;
		try {
			// A string the converter rejects is reported as IllegalArgumentException, so callers
			// such as the string setters need no checked exception handling.
			args = Converter.asArgs(string);
		} catch (ConverterException e) {
			throw new IllegalArgumentException(e);
		}
		// Keeps the source string on the parsed args so getString returns exactly what was
		// configured.
		AttributeTools.setAttribute(args, ATTR_STRING, string);
		return args;
	}

	/**
	 * The pre-configured (product or customer) preset for signer configuration.
	 * 
	 * @return The pre-configured (product or customer) preset for signer
	 *         configuration.
	 * 
	 */
	static public GearsSignerPresets getDefault() {
		// Returns null, not an empty Optional, when no preset with the id "gears-presets-default"
		// is registered.
		return lookupPresetsById("gears-presets-default").isPresent()
				? lookupPresetsById("gears-presets-default").get() : null;
	}

	/**
	 * The set of all preset definitions that are registered in the runtime
	 * environment.
	 * 
	 * @return The set of all preset definitions that are registered in the runtime
	 *         environment.
	 * 
	 */
	static public Collection<GearsSignerPresets> getRegisteredPresets() {
		return BeanContainer.get().lookupBeans(BEAN_ROLE_GEARSSIGNERPRESETS, GearsSignerPresets.class);
	}

	/**
	 * The preferred string associated with {@code args}. Either return the
	 * preserved original string or create a new string from the args object.
	 * 
	 * @param args
	 * @return The preferred string associated with {@code args}. Either return the
	 *         preserved original string or create a new string from the args object.
	 */
	static public String getString(IArgs args) {
		if (args == null) {
			return "";
		}
		// The preserved string wins over a rebuilt one, so formatting and ordering from the
		// configuration survive serialization.
		String attribute = (String) AttributeTools.getAttribute(args, ATTR_STRING);
		if (attribute != null) {
			return attribute;
		}
		return ArgTools.toArgString(args);
	}

	/**
	 * Find the preset by its id.
	 * 
	 * @param id
	 * @return Find the preset by its id.
	 */
	static public Optional<GearsSignerPresets> lookupPresetsById(String id) {
		// Any match is returned; if several registered presets share an id, which one is found is
		// not defined.
		return getRegisteredPresets().stream().filter((presets) -> id.equals(presets.getId())).findAny();
	}

	/**
	 * Find the preset by its name.
	 * 
	 * @param predicate
	 * @param name
	 * @return Find the preset by its name.
	 */
	static public Optional<GearsSignerPresets> lookupPresetsByName(Predicate<GearsSignerPresets> predicate,
			String name) {
		// The predicate narrows the candidates before the name is compared; a null name throws
		// NullPointerException once a candidate reaches the name check.
		return getRegisteredPresets().stream().filter(predicate).filter((p) -> name.equals(p.getName())).findAny();
	}

	/**
	 * Find the preset by its name.
	 * 
	 * @param name
	 * @return Find the preset by its name.
	 */
	static public Optional<GearsSignerPresets> lookupPresetsByName(String name) {
		return getRegisteredPresets().stream().filter((p) -> name.equals(p.getName())).findAny();
	}

	private String beanId;

	private String description;

	private String name;

	private String preferredHashAlgorithmName;

	private IArgs signerArgs;

	private String signerConfiguration;

	private IArgs signerOptions;

	public GearsSignerPresets() {
	}

	/**
	 * Apply the preset settings to {@code args}, replacing any setting that is
	 * different.
	 * 
	 * @param args Augment this instance of the preset settings.
	 */
	public void apply(IArgs args) {
		// Deep put: nested values in args are overwritten by the preset's values where keys
		// collide.
		ArgTools.putAllDeep(args, toSignerArgs());
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Only the bean id is read from the element; the other properties are not taken from it
		// here.
		this.beanId = element.attributeValue("bean-id", null);
	}

	/**
	 * An optional description of the preset.
	 * 
	 * @return An optional description of the preset.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * The id/var of the preset. This is used to find the preset when registered as
	 * a managed bean.
	 * 
	 * @return The id/var of the preset.
	 */
	public String getId() {
		// The id is assigned lazily and then fixed, so register and serialize see the same id, but
		// an unconfigured preset gets a new random id in every run.
		if (this.beanId == null) {
			this.beanId = UUID.randomUUID().toString();
		}
		return this.beanId;
	}

	/**
	 * The name of the preset to identify it.
	 * 
	 * @return The name of the preset to identify it
	 */
	public String getName() {
		return name;
	}

	/**
	 * The name of the preferred hash algorithm to use during signature generation.
	 * 
	 * @return The name of the preferred hash algorithm.
	 */
	public String getPreferredHashAlgorithmName() {
		return preferredHashAlgorithmName;
	}

	/**
	 * The argument object that can be used when creating a Signer object.
	 * 
	 * @return The argument object that can be used when creating a Signer object.
	 */
	public IArgs getSignerArgs() {
		if (signerArgs == null) {
			return null;
		}
		// Returns a new args object so callers can change the result without altering the preset;
		// the preserved string attribute is carried over so getString still yields the original
		// text.
		IArgs args = new ArgsBuilder().putAll(signerArgs).getArgs();
		AttributeTools.setAttribute(args, ATTR_STRING, AttributeTools.getAttribute(signerArgs, ATTR_STRING));
		return args;
	}

	/**
	 * An id/var of the desired signature configuration.
	 * 
	 * @return An id/var of the desired signature configuration.
	 */
	public String getSignerConfiguration() {
		return signerConfiguration;
	}

	/**
	 * The argument object that can be used when creating a Signer object.
	 * 
	 * @return The argument object that can be used when creating a Signer object.
	 */
	public IArgs getSignerOptions() {
		if (signerOptions == null) {
			return null;
		}
		// Same copy as in getSignerArgs, applied to the options.
		IArgs args = new ArgsBuilder().putAll(signerOptions).getArgs();
		AttributeTools.setAttribute(args, ATTR_STRING, AttributeTools.getAttribute(signerOptions, ATTR_STRING));
		return args;
	}

	public boolean isDefault() {
		// Identity comparison: only the registered default instance itself counts, not an equal
		// copy.
		return GearsSignerPresets.getDefault() == this;
	}

	/**
	 * Merge the preset settings into {@code args}. Any existing entry will not be
	 * overwritten
	 * 
	 * @param args
	 */
	public void merge(IArgs args) {
		// Unlike apply, entries already present in args are kept and only missing ones are filled
		// in.
		ArgTools.putAllIfAbsentDeep(args, toSignerArgs());
	}

	/**
	 * Register this preset into the runtime environment. The id is used as the
	 * var for the {@link BeanContainer}.
	 * 
	 * @see BeanContainer
	 */
	public void register() {
		// getId is called so that a preset without an id receives one before registration.
		BeanContainer.get().registerBean(this.getId(), null, this);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		IElement property;

		element.setName("object");
		// getId may generate the id here, so serializing a preset also fixes its id.
		element.setAttributeValue("bean-id", this.getId());
		element.setAttributeValue("class", getClass().getName());

		property = element.newElement("property");
		property.setAttributeValue("name", "name");
		// The name is always written, even when null or empty, unlike the optional properties
		// below.
		property.setAttributeValue("value", getName());
		if (!StringTools.isEmpty(getDescription())) {
			property = element.newElement("property");
			property.setAttributeValue("name", "description");
			property.setAttributeValue("value", getDescription());
		}
		if (!StringTools.isEmpty(getPreferredHashAlgorithmName())) {
			property = element.newElement("property");
			property.setAttributeValue("name", "preferredHashAlgorithmName");
			property.setAttributeValue("value", getPreferredHashAlgorithmName());
		}
		if (!StringTools.isEmpty(getSignerConfiguration())) {
			property = element.newElement("property");
			property.setAttributeValue("name", "signerConfiguration");
			property.setAttributeValue("value", getSignerConfiguration());
		}
		// Empty options are left out; the string form prefers the preserved original text.
		if (getSignerOptions() != null && getSignerOptions().size() > 0) {
			property = element.newElement("property");
			property.setAttributeValue("name", "signerOptions");
			property.setAttributeValue("value", getString(getSignerOptions()));
		}
		if (getSignerArgs() != null && getSignerArgs().size() > 0) {
			property = element.newElement("property");
			property.setAttributeValue("name", "signerArgs");
			property.setAttributeValue("value", getString(getSignerArgs()));
		}
	}

	/**
	 * An optional description of the preset.
	 * 
	 * @param description The optional description of the preset.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The name of the preset to identify it.
	 * 
	 * @param name The name of the preset to identify it
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name of the preferred hash algorithm to use during signature generation.
	 * 
	 * @param preferredHashAlgorithmName
	 */
	public void setPreferredHashAlgorithmName(String preferredHashAlgorithmName) {
		this.preferredHashAlgorithmName = preferredHashAlgorithmName;
	}

	/**
	 * The argument object that can be used when creating a Signer object.
	 * 
	 * @param signerArgs The argument object that can be used when creating a Signer
	 *                   object.
	 */
	public void setSignerArgs(IArgs signerArgs) {
		this.signerArgs = signerArgs;
	}

	/**
	 * Create an argument object from {@code string} and set it as the signer
	 * args.
	 * 
	 * @param string
	 * @see #setSignerArgs(IArgs)
	 */
	public void setSignerArgs(String string) {
		this.signerArgs = getArgs(string);
	}

	/**
	 * Set the signer options from an argument object.
	 * 
	 * @param signerOptions
	 */
	public void setSignerConfiguration(IArgs signerOptions) {
		this.signerOptions = signerOptions;
	}

	/**
	 * An id/var of the desired signature configuration.
	 * 
	 * @param signerConfiguration
	 */
	public void setSignerConfiguration(String signerConfiguration) {
		this.signerConfiguration = signerConfiguration;
	}

	/**
	 * The argument object that can be used when creating a Signer object.
	 * 
	 * @param signerOptions The argument object that can be used when creating a
	 *                      Signer object.
	 */
	public void setSignerOptions(IArgs signerOptions) {
		this.signerOptions = signerOptions;
	}

	/**
	 * Create an argument object from {@code string} and set it as the signer
	 * options.
	 * 
	 * @param string
	 * @see #setSignerOptions(IArgs)
	 */
	public void setSignerOptions(String string) {
		this.signerOptions = getArgs(string);
	}

	/**
	 * The argument object built from the preset settings, to be used when
	 * creating a Signer instance.
	 */
	protected IArgs toSignerArgs() {
		IArgs args = Args.create();
		// Empty strings are treated like unset values and add no entry.
		if (!StringTools.isEmpty(preferredHashAlgorithmName)) {
			args.put("preferredHashAlgorithm", preferredHashAlgorithmName);
		}
		if (!StringTools.isEmpty(signerConfiguration)) {
			args.put("configuration", signerConfiguration);
		}
		if (this.signerOptions != null) {
			// The stored options and args are put by reference, not copied, unlike the getters.
			args.put("options", this.signerOptions);
		}
		if (this.signerArgs != null) {
			args.put("args", this.signerArgs);
		}
		return args;
	}

	/**
	 * Remove the preset from the runtime environment.
	 * 
	 * @see #register()
	 */
	public void unregister() {
		// A preset whose id was never assigned cannot have been registered through register, so
		// there is nothing to remove.
		if (beanId == null) {
			return;
		}
		BeanContainer.get().unregisterBean(beanId);
	}

}
