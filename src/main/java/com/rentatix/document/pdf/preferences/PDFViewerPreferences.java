/*
 * Preference page for the PDF viewer, editing ruler and raster visibility, their tick spacing with
 * a distance unit, the zoom mode and a scale factor. createControl builds the widgets and loads
 * each value from the "args" node, and pageCommit writes every value back under the same keys
 * before handing over to the superclass. The preferences come from the PDFViewerFactory that
 * getPreferencesSupport looks up. Choosing a zoom mode in the combo runs updateEnablement, which
 * enables the scale field only for the custom mode.
 */
package com.rentatix.document.pdf.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.processor.document.pdf.common.PDFViewerFactory;

import de.obvara.swt.viewer.common.FloatViewer;
import de.obvara.swt.viewer.common.MeasureViewer;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumUnit;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.viewer.model.EnumZoom;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PDFViewerPreferences extends CommonPreferencesPage {
    static private final IMessageBundle Msg = PACKAGE.Messages;

    private Composite composite;

    private Button showRaster;

    private Button showRuler;

    private MeasureViewer rulerDelta;

    private MeasureViewer rasterDelta;

    private ComboViewer zoomModeCombo;

    private FloatViewer scaleText;

    /**
     * Built on first use by getZoomModes and then reused, so the combo input and the lookups in
     * createControl see the same items.
     */
    private de.obvara.tools.enumeration.Domain<EnumZoom> zoomModes;

    private Button renderConcurrent;

    public PDFViewerPreferences() {
        super(Msg.getString("PDFViewerPreferences.Type")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns: a caption on the left and its editor on the right, while the checkboxes
        // span both columns.
        GridLayoutTools.applyLayout(composite, 2, false);

        // createControl and pageCommit both use this node and these key names, so a key renamed in
        // one method must be renamed in the other.
        IPreferences prefs = getPreferences().node("args"); //$NON-NLS-1$

        showRuler = new Button(composite, SWT.CHECK);
        showRuler.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        showRuler.setText(Msg.getString("PDFViewerPreferences.Ruler")); //$NON-NLS-1$
        showRuler.setSelection(prefs.node("ruler").getBoolean("visible")); //$NON-NLS-1$ //$NON-NLS-2$

        Label label = new Label(composite, SWT.NONE);
        label.setText(Msg.getString("PDFViewerPreferences.MajorTick")); //$NON-NLS-1$
        rulerDelta = new MeasureViewer(composite, SWT.NONE);
        rulerDelta.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        // The spacing is kept as a bare number and its unit separately under "unit" as an id
        // string, which getItemOrDefault turns back into a unit item.
        double value = prefs.node("ruler").getDouble("delta"); //$NON-NLS-1$ //$NON-NLS-2$
        rulerDelta.setScalarValue(value);
        rulerDelta.setEnumMeta(EnumDistanceUnit.META);
        String unitPref = prefs.node("ruler").get("unit"); //$NON-NLS-1$ //$NON-NLS-2$
        EnumUnit unit = EnumDistanceUnit.META.getItemOrDefault(unitPref);
        rulerDelta.setEnumUnit(unit);

        showRaster = new Button(composite, SWT.CHECK);
        showRaster.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        showRaster.setText(Msg.getString("PDFViewerPreferences.Raster")); //$NON-NLS-1$
        showRaster.setSelection(prefs.node("raster").getBoolean("visible")); //$NON-NLS-1$ //$NON-NLS-2$

        label = new Label(composite, SWT.NONE);
        label.setText(Msg.getString("PDFViewerPreferences.Delta")); //$NON-NLS-1$
        rasterDelta = new MeasureViewer(composite, SWT.NONE);
        rasterDelta.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        value = prefs.node("raster").getDouble("delta"); //$NON-NLS-1$ //$NON-NLS-2$
        rasterDelta.setScalarValue(value);
        rasterDelta.setEnumMeta(EnumDistanceUnit.META);
        unitPref = prefs.node("raster").get("unit"); //$NON-NLS-1$ //$NON-NLS-2$
        unit = EnumDistanceUnit.META.getItemOrDefault(unitPref);
        rasterDelta.setEnumUnit(unit);

        label = new Label(composite, SWT.NONE);
        label.setText(Msg.getString("PDFViewerPreferences.LabelZoom")); //$NON-NLS-1$
        Combo combo = new Combo(composite, SWT.NONE);
        zoomModeCombo = new ComboViewer(combo);
        zoomModeCombo.setContentProvider(new EnumerationContentProvider());
        zoomModeCombo.setLabelProvider(new EnumerationLabelProvider());
        zoomModeCombo.setInput(getZoomModes());
        // The scale field depends on the chosen zoom mode, so every selection change re-evaluates
        // its enablement.
        zoomModeCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateEnablement();
            }
        });

        // An empty filler takes the left cell, so the scale row lines up under the combo in the
        // right column.
        new Composite(composite, SWT.NONE);
        Composite scaleComposite = new Composite(composite, SWT.NONE);
        // An inner two-column grid puts the number field and its "%" sign side by side.
        GridLayoutTools.applyLayout(scaleComposite, 2, false);
        scaleComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        scaleText = new FloatViewer(scaleComposite, SWT.BORDER);
        GridData grid = new GridData();
        // Fixes the field width at 50 pixels instead of letting it grow with the column.
        grid.widthHint = 50;
        scaleText.getText().setLayoutData(grid);
        label = new Label(scaleComposite, SWT.NONE);
        label.setText("%"); //$NON-NLS-1$

        // The zoom mode is stored as its enum id under "zoomMode", and the id of Original is
        // passed as the fallback when the key is absent.
        EnumZoom zoomType = PreferencesTools.getEnumItem(prefs, EnumZoom.META, "zoomMode", //$NON-NLS-1$
                EnumZoom.Original.getId());
        DomainItem<EnumZoom> item = getZoomModes().findItemOrDefault(zoomType);
        JFaceTools.setSelection(zoomModeCombo, item);
        // The scale is stored as a factor and shown as a percentage: a stored 1.5 appears as 150,
        // and the default 1 appears as 100.
        scaleText.setValue(prefs.getFloat("scale", 1) * 100); //$NON-NLS-1$
    }

    @Override
    protected IPreferencesSupport getPreferencesSupport() {
        // The factory registered under PDFViewerFactory.ID must be a PDFViewerFactory, otherwise
        // this cast throws ClassCastException.
        return (PDFViewerFactory) Outlet.get().lookupFactory(PDFViewerFactory.ID);
    }

    /**
     * Unwraps the first selected domain item into its zoom type, so the combo must hold a
     * selection; with an empty selection getFirstElement yields null.
     */
    protected EnumZoom getSelectedZoomType() {
        @SuppressWarnings("unchecked")
        DomainItem<EnumZoom> item = (DomainItem<EnumZoom>) ((IStructuredSelection) zoomModeCombo
                .getSelection()).getFirstElement();
        return item.getObject();
    }

    /**
     * Holds exactly five fixed zoom modes, with Original marked as the default item, and it is
     * neither nullable nor extendable, so the combo offers no empty or free-text entry.
     */
    protected de.obvara.tools.enumeration.Domain<EnumZoom> getZoomModes() {
        if (zoomModes == null) {
            zoomModes = new de.obvara.tools.enumeration.Domain<EnumZoom>();
            zoomModes.setNullable(false);
            zoomModes.setExtendable(false);

            DomainItem<EnumZoom> orig = zoomModes.createItem(EnumZoom.Original);
            orig.setLabel(EnumZoom.Original.getLabel());
            orig.setDefault();

            zoomModes.createItem(EnumZoom.FitPage).setLabel(EnumZoom.FitPage.getLabel());

            zoomModes.createItem(EnumZoom.FitPageHorizontal).setLabel(EnumZoom.FitPageHorizontal.getLabel());

            zoomModes.createItem(EnumZoom.FitPageVertical).setLabel(EnumZoom.FitPageVertical.getLabel());

            zoomModes.createItem(EnumZoom.Custom).setLabel(EnumZoom.Custom.getLabel());
        }
        return zoomModes;
    }

    @Override
    protected boolean pageCommit() {
        IPreferences prefs = getPreferences().node("args"); //$NON-NLS-1$

        // Each value goes back under the same child node and key it was loaded from in
        // createControl.
        prefs.node("ruler").put("visible", showRuler.getSelection()); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.node("ruler").put("delta", rulerDelta.getScalarValue()); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.node("ruler").put("unit", rulerDelta.getEnumUnit().getId()); //$NON-NLS-1$ //$NON-NLS-2$

        prefs.node("raster").put("visible", showRaster.getSelection()); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.node("raster").put("delta", rasterDelta.getScalarValue()); //$NON-NLS-1$ //$NON-NLS-2$
        prefs.node("raster").put("unit", rasterDelta.getEnumUnit().getId()); //$NON-NLS-1$ //$NON-NLS-2$

        prefs.put("zoomMode", getSelectedZoomType().getId()); //$NON-NLS-1$
        // Turns the percentage back into a factor, so an entry of 150 stores 1.5.
        prefs.put("scale", scaleText.floatValue() / 100f); //$NON-NLS-1$

        // The return value is whatever the superclass commit reports.
        return super.pageCommit();
    }

    /**
     * Enable / disable field according to zoom mode.
     */
    protected void updateEnablement() {
        // Only the Custom zoom mode uses an explicit scale, so the field is disabled for every
        // other mode.
        scaleText.setEnabled(getSelectedZoomType() == EnumZoom.Custom);
    }

}
