/*
 * Script object for a checkbox button field: create wraps a PDAFButtonField, and scripts see the
 * class name JSSCheckboxField and the field type "checkbox".
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.PDAFButtonField;

public class JSSCheckboxField extends JSSChoicebuttonField {

    protected JSSCheckboxField(PDAFButtonField formField) {
        super(formField);
    }

    public static JSSCheckboxField create(PDAFButtonField formField) {
        return new JSSCheckboxField(formField);
    }

    @Override
    protected void publish() {
        super.publish();
    }

    @Override
    public String getClassName() {
        return "JSSCheckboxField";
    }

    @Override
    public String getType() {
        return "checkbox";
    }

}
