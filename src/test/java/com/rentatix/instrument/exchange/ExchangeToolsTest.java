/*
 * Checks that looking up exporters for a document type returns the factories whose source type is
 * that type, plus any factory with no source type at all. Each test installs a fresh global Outlet
 * and registers dynamic-proxy factories in it. The Outlet that was current when the test instance
 * was built is put back after every test, so later tests see the earlier registry.
 */
package com.rentatix.instrument.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.instrument.exchange.framework.IExporter;
import com.rentatix.instrument.exchange.framework.IExporterFactory;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Export: a document is offered the exporters of its own type and those for any type.
 */
class ExchangeToolsTest {

	/**
	 * Read when JUnit creates the test instance, which happens before the test body replaces the
	 * global Outlet.
	 */
	private final IOutlet saved = Outlet.get();

	@AfterEach
	void restore() {
		Outlet.set(saved);
	}

	/**
	 * A proxy type whose getId returns the given id; every other call through the handler returns
	 * null.
	 */
	static IDocumentType type(String id) {
		return (IDocumentType) Proxy.newProxyInstance(IDocumentType.class.getClassLoader(),
				new Class<?>[] { IDocumentType.class }, (p, m, a) -> "getId".equals(m.getName()) ? id : null);
	}

	/**
	 * A proxy exporter factory that reports the given id, IExporter as its result type and the
	 * given source type; a null source is the case the test expects to be offered for any document
	 * type.
	 */
	static IExporterFactory exporter(String id, IDocumentType source) {
		return (IExporterFactory) Proxy.newProxyInstance(IExporterFactory.class.getClassLoader(),
				new Class<?>[] { IExporterFactory.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getId":
						return id;
					case "getResultType":
						return IExporter.class;
					case "getSourceType":
						return source;
					default:
						return null;
					}
				});
	}

	@Test
	void exportersMatchTheSourceType() {
		Outlet outlet = new Outlet();
		Outlet.set(outlet);
		// Three factories: one for "pdf", one with no source type and one for "xml". A lookup for
		// "pdf" should return the first two and leave out the "xml" one.
		outlet.registerFactory(exporter("pdf", type("pdf")));
		outlet.registerFactory(exporter("any", null));
		outlet.registerFactory(exporter("xml", type("xml")));
		Set<String> ids = Arrays.stream(ExchangeTools.getExporterFactories(type("pdf")))
				.map(IExporterFactory::getId).collect(Collectors.toSet());
		assertEquals(Set.of("pdf", "any"), ids);
	}
}
