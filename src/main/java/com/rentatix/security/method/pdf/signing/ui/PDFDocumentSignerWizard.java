/*
 * Assembles the PDF signing wizard's pages when it starts and writes the collected choices into
 * the shared args when it finishes. Pages are added in this sequence: field position (or, when
 * suppressed, the preset field's size goes into args), a nested decorator-selection wizard if one
 * can be created, certification, field-lock and additional-info pages only on request, then
 * timestamp selection. The pages and this wizard exchange state through the args map, mainly under
 * "field", "fieldWidth" and "fieldHeight". Back and next navigation steps over a decorator page
 * whenever the current field reference is missing or invisible.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.ui.CommonDocumentSignerWizard;
import com.rentatix.security.method.pdf.signing.DecoratorSelectionWizard;
import com.rentatix.security.method.pdf.signing.DecoratorSelectionWizardFactory;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

public class PDFDocumentSignerWizard extends CommonDocumentSignerWizard {

	/**
	 * Read with a default of false, so the certification, field-lock and additional-info pages
	 * appear only when this argument is explicitly true.
	 */
	public static final String ARG_EXTENDEDFEATURES = "extendedFeatures"; //$NON-NLS-1$
	/**
	 * Read with a default of true, so the position pages are left out only when this argument is
	 * explicitly false.
	 */
	public static final String ARG_SHOWPOSITIONPAGE = "showPositionPage"; //$NON-NLS-1$

	private IArgs appearanceArgs;
	private DecoratorSelectionWizard decoratorSelectionWizard;
	/**
	 * True only when the current field reference exists and is visible; it drives page skipping in
	 * getNextPage and getPreviousPage.
	 */
	private boolean decoratorSupported;
	private IArgs destinationArgs;

	public PDFDocumentSignerWizard(PDFDocumentSignerWizardFactory myFactory,
			IArgs args) {
		super(myFactory, args);
	}

	private void addAdditionalInfoPage() {
		addPage(new PDFAdditionalInfoPage(PDFAdditionalInfoPage.ID));
	}

	private void addCertificationPage() {
		addPage(new PDFCertificationPage(PDFCertificationPage.ID));
	}

	private void addOptionsPage() {
		addPage(new PDFFieldLockPage(PDFFieldLockPage.ID));
	}

	private void addPositionPage() {
		// With the position pages suppressed, the preset field's size is copied into args so later
		// steps still know it: a field of size (200, 50) yields fieldWidth 200 and fieldHeight 50.
		if (!ArgTools.getBool(getArgs(), ARG_SHOWPOSITIONPAGE, true)) {
			// get size to args
			IFieldReference fieldReference = null;
			try {
				fieldReference = PDFDocumentSigner.getFieldReference(getArgs());
			} catch (ConversionException e) {
				// A conversion failure is treated as impossible here and rethrown as an error
				// instead of being swallowed.
				throw new UnreachableCodeError();
			}
			if (fieldReference != null) {
				Point2D size = fieldReference.getSize();
				if (size != null) {
					getArgs().put("fieldWidth", //$NON-NLS-1$
							size.getX());
					getArgs().put("fieldHeight", //$NON-NLS-1$
							size.getY());
				}
			}
			return;
		}
		// The list page comes before the page that draws a new position.
		addPage(new PositionPage(PositionPage.ID));
		addPage(new PositionCreatePage(PositionCreatePage.ID));
	}

	@Override
	protected boolean basicPerformFinish() {
		// store modified appearance args in the field reference
		IFieldReference fieldReference = getFieldReference();
		// Only a new field reference carries editable attributes; an existing field keeps its
		// appearance.
		if (fieldReference instanceof NewFieldReference) {
			((NewFieldReference) fieldReference).getAttributes().putAll(
					ArgTools.toMap(appearanceArgs));
		}
		// decoration options
		if (decoratorSelectionWizard != null) {
			String childRole = decoratorSelectionWizard.getChildRole();
			// The spec chosen in the decorator wizard is copied from that wizard's args into this
			// wizard's args under the same child-role key.
			InstanceSpec spec = InstanceSpec.get(decoratorSelectionWizard
					.getArgs(), childRole, Object.class, null);
			InstanceSpec.put(getArgs(), childRole, spec);
		}

		// store destination related information in the args
		if (destinationArgs != null) {
			getArgs().put("locaterTemplate", //$NON-NLS-1$
					destinationArgs);
		}

		// Runs last so the base finish sees the completed args.
		return super.basicPerformFinish();
	}

	/**
	 * Pages are added in the order they are shown; the decorator support flag is computed only
	 * after the decorator wizard exists, so its selection-required state can be set.
	 */
	@Override
	protected void basicStart() {
		// add the position selection pages
		addPositionPage();

		// decorator selection
		try {
			// If the decorator wizard cannot be created, the field stays null and
			// decorator selection is skipped.
			decoratorSelectionWizard = (DecoratorSelectionWizard) WizardTools
					.createWizard(DecoratorSelectionWizardFactory.ID, getArgs());
			addWizard(decoratorSelectionWizard);
		} catch (ObjectCreationException e) {
		}
		// arguments related to these pages are disabled unless
		// requested explicitly
		if (isShowExtendedFeatures()) {
			addCertificationPage();
			addOptionsPage();
			addAdditionalInfoPage();
		} else {
			// set args to default values
			getArgs().put("certificationSignature", false); //$NON-NLS-1$
			// With the extended pages hidden, their arguments are reset to defaults so no stale
			// values reach the signer.
			getArgs().put("lock", null); //$NON-NLS-1$
			getArgs().put("preprocessor", null); //$NON-NLS-1$
		}

		addTimestampSelectionPage();
		// where the signed document goes (preferences)
		setDestionationArgs(myFactory().getDestinationArgs());
		updateDecoratorSupport(getFieldReference());

		super.basicStart();
	}

	protected DecoratorSelectionWizard getDecoratorSelectionWizard() {
		return decoratorSelectionWizard;
	}

	/**
	 * Resolves the field reference from args with defaults for the current page, no rotation and
	 * empty position and size; returns null on a conversion failure, so callers must handle null.
	 */
	protected IFieldReference getFieldReference() {
		IFieldReference fieldReference = null;
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("pageRange", "current"); //$NON-NLS-1$ //$NON-NLS-2$
			parameters.put("position", ""); //$NON-NLS-1$ //$NON-NLS-2$
			parameters.put("rotate", 0); //$NON-NLS-1$
			parameters.put("size", ""); //$NON-NLS-1$ //$NON-NLS-2$

			fieldReference = PDFDocumentSigner.getFieldReference(getArgs(),
					parameters);
		} catch (ConversionException e) {
		}
		return fieldReference;
	}

	public FixedSizeRect getFixedSizeRect() {
		return myFactory().getFixedSizeRect();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		// Skips at most one page: if the page after the decorator page is also a decorator page,
		// it is still returned.
		if ((nextPage != null) && !decoratorSupported && isDecoratorPage(nextPage)) {
			nextPage = nextPage.getNextPage();
		}
		return nextPage;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previousPage = super.getPreviousPage(page);
		if ((previousPage != null)
				&& !decoratorSupported && isDecoratorPage(previousPage)) {
			previousPage = previousPage.getPreviousPage();
		}
		return previousPage;
	}

	/**
	 * Walks up the parent chain of nested ExtendedWizards, so pages of wizards nested inside the
	 * decorator wizard also count as decorator pages.
	 */
	protected boolean isDecoratorPage(IWizardPage page) {
		IWizard wizard = page.getWizard();
		while (wizard != null) {
			if (wizard == decoratorSelectionWizard) {
				return true;
			}
			if (wizard instanceof ExtendedWizard) {
				wizard = ((ExtendedWizard) wizard).getParentWizard();
			} else {
				wizard = null;
			}
		}
		return false;
	}

	public boolean isPositionFixedSize() {
		return myFactory().isPositionFixedSize();
	}

	protected boolean isShowExtendedFeatures() {
		return ArgTools.getBool(getArgs(), ARG_EXTENDEDFEATURES, false);
	}

	public PDFDocumentSignerWizardFactory myFactory() {
		return (PDFDocumentSignerWizardFactory) getFactory();
	}

	public void setAppearanceArgs(IArgs appearanceArgs) {
		this.appearanceArgs = appearanceArgs;
	}

	public void setDestionationArgs(IArgs destinationArgs) {
		this.destinationArgs = destinationArgs;
	}

	/**
	 * Called at start and again when the position page commits, so both skipping and the decorator
	 * wizard's required flag follow the latest field choice.
	 */
	public void updateDecoratorSupport(IFieldReference fieldReference) {
		decoratorSupported = (fieldReference != null)
				&& fieldReference.isVisible();
		if (decoratorSelectionWizard != null) {
			decoratorSelectionWizard.setSelectionRequired(decoratorSupported);
		}
	}
}
