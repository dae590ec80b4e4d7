/*
 * Base class for transform descriptions. Each subclass supplies an algorithm URI, and this class
 * stores an optional filter and expression that TransformationFactory fills in. toTransform turns
 * the URI into a javax.xml.crypto Transform through the builder's signature factory.
 */
package de.obvara.security.method.xml.signing;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

abstract public class Transformation implements ITransformation {

    private String filter;

    private String expression;

    protected Transformation() {
        super();
    }

    protected Transformation(String filter, String expression) {
        super();
        this.filter = filter;
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public String getFilter() {
        return filter;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Transform toTransform(XMLSignatureContainerBuilder factory,
            DOMSignContext domSignContext)
            throws InvalidAlgorithmParameterException {
        // A null parameter spec is passed, so filter and expression do not reach the Transform
        // here. An unknown URI is rethrown as InvalidAlgorithmParameterException, so callers
        // handle a single checked type.
        try {
            return factory.getSignatureFactory().newTransform(
                getAlgorithm(),
                (TransformParameterSpec) null);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException(e);
        }
    }
}
