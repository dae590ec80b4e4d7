/*
 * Maps transform algorithm URIs to Transformation subclasses and builds a fresh, configured
 * instance on each request. The constructor fills the table once. createTransformation looks the
 * URI up by exact string, instantiates the class through its no-argument constructor, and copies
 * in the filter and expression.
 */
package de.obvara.security.method.xml.signing;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class TransformationFactory {

    /**
     * Keys must match the algorithm string exactly, including any trailing '#' or '#WithComments'.
     */
    private Map<String, Class<? extends Transformation>> transformations;

    public TransformationFactory() {
        super();
        transformations = new HashMap<String, Class<? extends Transformation>>();
        transformations.put(Base64Transformation.ALGORITHM,
                Base64Transformation.class);
        transformations.put("http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
                CanonicalXMLTransformation.class);
        transformations.put("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                CanonicalXMLWithCommentsTransformation.class);
        transformations.put(EnvelopedSignatureTransformation.ALGORITHM,
        EnvelopedSignatureTransformation.class);
        transformations.put("http://www.w3.org/2001/10/xml-exc-c14n#",
                ExclusiveCanonicalXMLTransformation.class);
        transformations.put(
                ExclusiveCanonicalXMLWithCommentsTransformation.ALGORITHM,
                ExclusiveCanonicalXMLWithCommentsTransformation.class);
        transformations.put("http://www.w3.org/TR/1999/REC-xpath-19991116",
                XPathTransformation.class);
        transformations.put("http://www.w3.org/2002/06/xmldsig-filter2",
                XPath2Transformation.class);
    }

    public ITransformation createTransformation(String algorithm,
            String filter, String expression) throws NoSuchAlgorithmException {
        Class<? extends Transformation> clazz = transformations.get(algorithm);
        if (clazz == null) {
            throw new NoSuchAlgorithmException(
                "Unknown algorithm:" + algorithm);
        }
        Transformation transformation;
        try {
            // Reflection failures are turned into unchecked exceptions, so the only checked
            // exception callers see is NoSuchAlgorithmException for an unknown algorithm.
            transformation = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        transformation.setFilter(filter);
        transformation.setExpression(expression);
        return transformation;
    }
}
