/*
 * Edits the "targetType" declaration through a labeled, nullable drop-down of the target document
 * types from DocumentConverterTools, sorted by label. basicUpdateView fills the list and selects
 * the type that DefaultDocumentConverter reads from the block. basicUpdateModel writes the
 * selected type's id, or UNDEFINED when nothing is selected. The type list is built on first use
 * and kept for the viewer's lifetime.
 */
package com.rentatix.service.converter.ui;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;
import com.rentatix.converter.common.DefaultDocumentConverter;
import com.rentatix.converter.common.DocumentConverterTools;

import de.obvara.document.model.IDocumentType;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class TargetDocumentTypeViewer extends CommonArgumentDeclarationViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ObjectDropDownSelector<IDocumentType> cTargetDocumentTypes;

	/**
	 * Cache filled once by getTargetDocumentTypes; nothing in this class clears it.
	 */
	private List<IDocumentType> targetDocumentTypes;

	public TargetDocumentTypeViewer(Composite parent, int style) {
		super(parent, style, true);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock declarationBlock)
			throws DeclarationException {
		super.basicUpdateModel(declarationBlock);
		IDocumentType convertType = cTargetDocumentTypes.getValue();
		// An empty selection declares "targetType" UNDEFINED rather than writing a null id.
		declare(declarationBlock, "targetType", convertType == null ? UNDEFINED
				: convertType.getId());
	}

	@Override
	protected void basicUpdateView(IArgs declarationBlock) {
		super.basicUpdateView(declarationBlock);
		// The values are set before the selection so that the current type can match an entry in
		// the list.
		cTargetDocumentTypes.setValues(getTargetDocumentTypes());
		IDocumentType targetType = DefaultDocumentConverter
				.getTargetType(declarationBlock);
		cTargetDocumentTypes.setValue(targetType);
		updateEnablement();
	}

	protected Control createControl(Composite parent, int style) {
		Composite myWidget = new Composite(parent, SWT.NONE);
		// Three-column grid, but only a label and the drop-down are added to it.
		GridLayout grid = new GridLayout(3, false);
		SWTTools.configureLayout(grid, false);
		myWidget.setLayout(grid);
		{
			Label label = new Label(myWidget, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			label.setText(Msg
					.getString("TargetDocumentTypeViewer.LabelTargetDocumentType"));
		}
		cTargetDocumentTypes = new ObjectDropDownSelector<IDocumentType>(
				myWidget);
		cTargetDocumentTypes.setNullable(true);
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true,
				false);
		cTargetDocumentTypes.getControl().setLayoutData(gridData);
		return myWidget;
	}

	protected List<IDocumentType> getTargetDocumentTypes() {
		if (targetDocumentTypes == null) {
			// Fetched only on the first call; later calls return the cached, already sorted list.
			IDocumentType[] types = DocumentConverterTools
					.getTargetDocumentTypes();
			targetDocumentTypes = new ArrayList<IDocumentType>(Arrays
					.asList(types));
			Collections.sort(targetDocumentTypes, new Comparator<IDocumentType>() {
				@Override
				public int compare(IDocumentType o1, IDocumentType o2) {
					String label1 = getLabel(o1);
					String label2 = getLabel(o2);
					// Sorts by label with case-sensitive String.compareTo; example: "PDF" sorts
					// before "Text", and both before "image".
					return label1.compareTo(label2);
				}

				protected String getLabel(Object object) {
					if (object == null) {
						return ""; //$NON-NLS-1$
					} else if (object instanceof IPresentationSupport) {
						// Here a type's label is used exactly as it is returned.
						return ((IPresentationSupport) object).getLabel();
					} else {
						// Types without presentation support sort by their class name.
						return object.getClass().getName();
					}
				}
			});
		}
		return targetDocumentTypes;
	}
}
