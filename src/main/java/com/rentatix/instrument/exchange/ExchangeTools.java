package com.rentatix.instrument.exchange;

import com.rentatix.instrument.exchange.framework.IExporter;
import com.rentatix.instrument.exchange.framework.IExporterFactory;
import com.rentatix.instrument.exchange.framework.IImporter;
import com.rentatix.instrument.exchange.framework.IImporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamExporter;
import com.rentatix.instrument.exchange.framework.IStreamExporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.locator.ILocator;

import java.util.Arrays;
import java.util.List;

public class ExchangeTools {

	/**
	 * Factories with no source type accept any document type; the others must match sourceType by
	 * id.
	 */
	public static IExporterFactory[] getExporterFactories(IDocumentType sourceType) {
		return Arrays
				.stream(Outlet.get().lookupFactories(IExporter.class))
				.filter(f -> f instanceof IExporterFactory)
				.map(f -> (IExporterFactory) f)
				.filter(f -> (f.getSourceType() == null)
						|| f.getSourceType().getId()
								.equals(sourceType.getId()))
				.toArray(s -> new IExporterFactory[s]);
	}

	public static IFactory[] getExporterFactories() {
		return Outlet.get().lookupFactories(IExporter.class);
	}

	/**
	 * Peek for first {@link IExporterFactory} that handle the given source
	 * locator.
	 * <p>
	 * If there is not a specific handler, return <code>null</code>.
	 * 
	 * @param source
	 * @return A {@link IExporterFactory} or <code>null</code>
	 */
	public static IExporterFactory getExporterFactoryForSource(ILocator source) {
		IFactory[] factories =
			Outlet.get().lookupFactories(IStreamExporter.class);
		for (int i = 0; i < factories.length; i++) {
			IStreamExporterFactory f =
				(IStreamExporterFactory) factories[i];
			String fileExtension = f.getFileExtension();
			// The first matching factory in lookup order wins; extensions are compared without
			// regard to case.
			if (source.getType().equalsIgnoreCase(fileExtension)) {
				return f;
			}
		}
		return null;
	}

	public static IFactory[] getImporterFactories() {
		return Outlet.get().lookupFactories(IImporter.class);
	}

	/**
	 * Peek for first {@link IImporterFactory} that handle the given source
	 * locator.
	 * <p>
	 * If there is not a specific handler, return <code>null</code>.
	 * 
	 * @param source
	 * @return A {@link IImporterFactory} or <code>null</code>
	 */
	public static IImporterFactory getImporterFactoryForSource(ILocator source) {
		IFactory[] factories =
			Outlet.get().lookupFactories(IStreamImporter.class);
		for (int i = 0; i < factories.length; i++) {
			// Each factory found under IStreamImporter is assumed to be an IStreamImporterFactory;
			// any other kind fails with a ClassCastException.
			IStreamImporterFactory f =
				(IStreamImporterFactory) factories[i];
			List<String> fileExtensionList =
				(List<String>) (List) f.getSupportedFileExtensions().getFileExtensionStrings();
			for (String fileExtension : fileExtensionList) {
				// The first factory claiming the extension wins, so registration order decides any
				// overlap.
				if (source.getType().equalsIgnoreCase(fileExtension)) {
					return f;
				}
			}
		}
		return null;
	}

	private ExchangeTools() {
		// avoid instantiation
	}

}
