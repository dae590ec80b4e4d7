package com.rentatix.converter.common;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocumentConverterTools {
	/**
	 * All factories registered for IDocumentConverter. Each must also implement
	 * IDocumentConverterFactory or the cast fails.
	 */
	public static IDocumentConverterFactory[] getConverters() {
		IFactory[] factories = Outlet.get().lookupFactories(
				IDocumentConverter.class);
		IDocumentConverterFactory[] result = new IDocumentConverterFactory[factories.length];
		for (int i = 0; i < factories.length; i++) {
			result[i] = (IDocumentConverterFactory) factories[i];
		}
		return result;
	}

	/**
	 * Return all converters from the <code>sourceType</code> to the
	 * <code>targetType</code>.
	 * <p>
	 * Any of the parameters may be <code>null</code>, meaning: take any matching
	 * type. Take care calling this with both parameters <code>null</code> - this
	 * will most probably be every converter found.
	 * 
	 * @param sourceType
	 *            the {@link IDocumentType} for the input document. May be
	 *            <code>null</code>, meaning any source type.
	 * @param targetType
	 *            the target {@link IDocumentType}. May be <code>null</code>,
	 *            meaning any target type.
	 * @return a matching array of converter factories.
	 */
	static public IDocumentConverterFactory[] getConverters(
			IDocumentType sourceType, IDocumentType targetType) {
		List<IDocumentConverterFactory> result = new ArrayList<IDocumentConverterFactory>();
		for (IDocumentConverterFactory factory : getConverters()) {
			// Types are compared by id, not identity. A factory whose source or target type is
			// null would throw here once a filter is given.
			if (sourceType == null
					|| sourceType.getId().equals(
							factory.getSourceType().getId())) {
				if (targetType == null
						|| targetType.getId().equals(
								factory.getTargetType().getId())) {
					result.add(factory);
				}
			}
		}
		return result
				.toArray(new IDocumentConverterFactory[result.size()]);
	}

	/**
	 * targetType must not be null, unlike in getConverters.
	 */
	static public IDocumentConverterFactory[] getConvertersForTargetType(
			IDocumentType targetType) {
		List<IDocumentConverterFactory> result = new ArrayList<IDocumentConverterFactory>();
		for (IDocumentConverterFactory factory : getConverters()) {
			if (targetType.getId().equals(factory.getTargetType().getId())) {
				result.add(factory);
			}
		}
		return result
				.toArray(new IDocumentConverterFactory[result.size()]);
	}

	/**
	 * Distinct target types of all registered converters, in no defined order. Duplicates collapse
	 * by the types' equals.
	 */
	static public IDocumentType[] getTargetDocumentTypes() {
		IDocumentConverterFactory[] converters = getConverters();
		Set<IDocumentType> types = new HashSet<IDocumentType>();
		for (IDocumentConverterFactory converter : converters) {
			types.add(converter.getTargetType());
		}
		return types
				.toArray(new IDocumentType[types.size()]);
	}

	private DocumentConverterTools() {
		super();
	}
}
