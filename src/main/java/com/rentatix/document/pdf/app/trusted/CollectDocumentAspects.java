/*
 * Base class for the document checks. Each subclass returns an Aspect from assess. Warnings from
 * all checks on one document collect in a single Aspect, which is stored as an attribute on the
 * document implementation. getWarnings finds or creates that Aspect, and addToWarnings appends a
 * statement to its list.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.tools.assessment.AbstractCheck;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectDocumentAspects extends AbstractCheck {
	
	private static final Attribute ATTR_WARNINGS = new Attribute("warnings");
		
	public abstract Aspect assess(final IDocument document);
	
	// Hilfsattribut für alle Documentchecks zum Speichern von Warnings, 
	// die zu bestimmten Exceptions/Fehlern führen (pdDoc)
	public static Aspect getWarnings(IAttributeSupport impl) {
		// The first call for a document creates an Aspect whose content starts as an empty list
		// and stores it. Later calls, from any check, get that same instance.
		Aspect warnings = (Aspect) impl.getAttribute(ATTR_WARNINGS);
		if (warnings == null) {
			warnings = new Aspect(impl) {
				protected Object createImpl() throws AspectImplException {
					return new ArrayList();
				}
			};
			setWarnings(impl, warnings);
		}
		return warnings;
	}

	public static void setWarnings(IAttributeSupport impl, Aspect warnings) {
		impl.setAttribute(ATTR_WARNINGS, warnings);
	}
	
	/**
	 * If the container's content cannot be produced, or is not a List, it is replaced by a new
	 * list holding only this warning. setImpl then writes the list back.
	 */
	protected void addToWarnings(Aspect warningContainer, IStatement warning) {
		List content;
		try {
			content = (List) warningContainer.getImpl();
		} catch (AspectImplException e) {
			content = new ArrayList();
		} catch (ClassCastException e) {
			content = new ArrayList();
		}
		content.add(warning);
		warningContainer.setImpl(content);
	}	
}
