/*
 * Shared base for locator deserializers, deciding where deserialized document content is stored. A
 * factory can be set per deserialization as a shared context attribute, or globally through the
 * static default; subclasses look in the context first and fall back to the default. The built-in
 * default takes the document under construction from the parser, which TransportItemDeserializer
 * sets before delegating, and gives it an empty in-memory locator named after that document.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public abstract class TransportDocumentLocatorDeserializer
		extends
			StdDeserializer<ILocator> {
	/**
	 * An attribute being hold in the {@link ContextAttributes} that defines the
	 * active {@link ITransportItemLocatorFactory} to be used during
	 * deserialization.
	 */
	private static final String ATTR_LOCATOR_FACTORY = "locatorFactory";

	/**
	 * The default {@link ITransportItemLocatorFactory} to be used during
	 * deserialization when no factory has been defined in the current
	 * {@link DeserializationContext}.
	 */
	private static ITransportItemLocatorFactory LocatorFactory = new ITransportItemLocatorFactory() {
		@Override
		public ILocator createLocator(JsonParser p, DeserializationContext ctx)
				throws IOException {
			// Relies on the parser's current value being the enclosing TransportDocument, as
			// TransportItemDeserializer sets it before the remaining fields are read.
			TransportDocument document = (TransportDocument) p.getCurrentValue();
			ByteArrayLocator locator = new ByteArrayLocator(new byte[0], document.getName());
			return locator;
		}
	};

	public static ITransportItemLocatorFactory getLocatorFactory() {
		return LocatorFactory;
	}

	/**
	 * Returns null when the attribute was never set, which callers treat as the signal to use the
	 * default factory.
	 */
	public static ITransportItemLocatorFactory getLocatorFactory(DeserializationContext ctx) {
		return (ITransportItemLocatorFactory) ctx.getAttribute(ATTR_LOCATOR_FACTORY);
	}

	/**
	 * Jackson's ContextAttributes are immutable, so the returned instance must be installed on the
	 * reader, for example through ObjectReader.with, before the factory takes effect.
	 */
	public static ContextAttributes setLocatorFactory(ContextAttributes attributes,
			ITransportItemLocatorFactory factory) {
		return attributes.withSharedAttribute(ATTR_LOCATOR_FACTORY, factory);
	}

	public static void setLocatorFactory(ITransportItemLocatorFactory factory) {
		if (factory == null) {
			throw new IllegalArgumentException("factory cannot be null");
		}
		LocatorFactory = factory;
	}

	public TransportDocumentLocatorDeserializer(Class<?> vc) {
		super(vc);
	}

	public TransportDocumentLocatorDeserializer(JavaType valueType) {
		super(valueType);
	}

	public TransportDocumentLocatorDeserializer(StdDeserializer<?> src) {
		super(src);
	}

}
