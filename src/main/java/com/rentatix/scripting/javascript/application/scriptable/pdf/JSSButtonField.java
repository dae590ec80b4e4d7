/*
 * Abstract script wrapper for a PDF button form field; getButtonField casts the field held by
 * JSSField to its button type.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.PDAFButtonField;

public abstract class JSSButtonField extends JSSField {

    protected JSSButtonField(PDAFButtonField formField) {
        super(formField);
    }

    @Override
    protected void publish() {
        super.publish();
    }

    protected PDAFButtonField getButtonField() {
        return (PDAFButtonField) getField();
    }

}
