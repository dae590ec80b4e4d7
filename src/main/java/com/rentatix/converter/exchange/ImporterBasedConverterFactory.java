/*
 * Turns a stream importer named in configuration into a converter factory whose converters each
 * run that importer. Source and target document types are configured as ids and resolved on first
 * request. Label, description, tip and icon fall back to the importer's when not set here,
 * category comes from the importer if it has one, and the importer's declarations are merged into
 * this factory's.
 */
package com.rentatix.converter.exchange;

import com.rentatix.converter.common.CommonDocumentConverter;
import com.rentatix.converter.common.CommonDocumentConverterFactory;
import com.rentatix.converter.common.IDocumentConverter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.category.StandardCategoryRegistry;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

public class ImporterBasedConverterFactory extends
		CommonDocumentConverterFactory implements ICategorySupport {

	static private IMessageBundle Msg = PACKAGE.Messages;

	private IStreamImporterFactory importerFactory;

	private IDocumentType targetType;

	private IDocumentType sourceType;

	private String targetTypeId;

	private String sourceTypeId;

	public ImporterBasedConverterFactory() {
		super();
	}

	@Override
	protected CommonDocumentConverter basicCreateDocumentConverter(
			IDocument document, IArgs args) throws ObjectCreationException {
		ImporterBasedConverter result = new ImporterBasedConverter(this,
				document);
		result.setImporterFactory(getImporterFactory());
		return result;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// The importer attribute is an id looked up in the Outlet; sourceType and targetType are
		// stored as ids only, without lookup.
		String importerId = element.attributeValue("importer", null);
		setImporterFactory((IStreamImporterFactory) Outlet.get()
				.lookupFactory(importerId));
		setSourceTypeId(element.attributeValue("sourceType", null));
		setTargetTypeId(element.attributeValue("targetType", null));
	}

	public ICategory getCategory() {
		if (getImporterFactory() instanceof ICategorySupport) {
			return ((ICategorySupport) getImporterFactory()).getCategory();
		} else {
			return StandardCategoryRegistry.OTHER;
		}
	}

	/**
	 * Order: own description, then the importer's, then getLabel, which itself falls back to the
	 * importer's label and finally the id.
	 */
	@Override
	public String getDescription() {
		String description = super.getDescription();
		if (description == null
				&& getImporterFactory() instanceof IPresentationSupport) {
			description = ((IPresentationSupport) getImporterFactory())
					.getDescription();
		}
		if (description == null) {
			description = getLabel();
		}
		return description;
	}

	@Override
	public String getIconName() {
		String iconName = super.getIconName();
		// No final fallback here, so the icon name may stay null.
		if (iconName == null
				&& getImporterFactory() instanceof IPresentationSupport) {
			iconName = ((IPresentationSupport) getImporterFactory())
					.getIconName();
		}
		return iconName;
	}

	public IStreamImporterFactory getImporterFactory() {
		return importerFactory;
	}

	@Override
	public String getLabel() {
		String label = super.getLabel();
		if (label == null
				&& getImporterFactory() instanceof IPresentationSupport) {
			label = ((IPresentationSupport) getImporterFactory()).getLabel();
		}
		if (label == null) {
			label = getId();
		}
		return label;
	}

	@Override
	public Class<?> getResultType() {
		// The same class DocumentConverterTools passes to lookupFactories when it collects
		// converters.
		return IDocumentConverter.class;
	}

	@Override
	public IDocumentType getSourceType() {
		// The looked-up type is cached; a failed lookup leaves the field null so the next call
		// looks again, and once a type is cached a later setSourceTypeId does not change it.
		if (sourceType == null && getSourceTypeId() != null) {
			sourceType = DocumentOutlet.get().lookupDocumentType(
					getSourceTypeId());
		}
		return sourceType;
	}

	public String getSourceTypeId() {
		return sourceTypeId;
	}

	@Override
	public IDocumentType getTargetType() {
		// Resolved and cached in the same way as the source type.
		if (targetType == null && getTargetTypeId() != null) {
			targetType = DocumentOutlet.get().lookupDocumentType(
					getTargetTypeId());
		}
		return targetType;
	}

	public String getTargetTypeId() {
		return targetTypeId;
	}

	@Override
	public String getTip() {
		// A missing tip ends at getDescription, so the full chain is own tip, importer tip, own
		// description, importer description, label, id.
		String tip = super.getTip();
		if (tip == null
				&& getImporterFactory() instanceof IPresentationSupport) {
			tip = ((IPresentationSupport) getImporterFactory()).getTip();
		}
		if (tip == null) {
			tip = getDescription();
		}
		return tip;
	}

	public void setImporterFactory(IStreamImporterFactory importerFactory) {
		this.importerFactory = importerFactory;
		// Runs on every set, so configure, which calls this after super.configure, merges the
		// declarations of the importer it looked up into this factory's block.
		if (getImporterFactory() instanceof IDeclarationSupport) {
			DeclarationTools.addDeclarations(getDeclarationBlock(),
					((IDeclarationSupport) getImporterFactory())
							.getDeclarationBlock());
		}
	}

	/**
	 * Sets the cached type directly, bypassing the id.
	 */
	public void setSourceType(IDocumentType sourceType) {
		this.sourceType = sourceType;
	}

	public void setSourceTypeId(String sourceTypeId) {
		this.sourceTypeId = sourceTypeId;
	}

	public void setTargetType(IDocumentType targetType) {
		this.targetType = targetType;
	}

	public void setTargetTypeId(String targetTypeId) {
		this.targetTypeId = targetTypeId;
	}

}
