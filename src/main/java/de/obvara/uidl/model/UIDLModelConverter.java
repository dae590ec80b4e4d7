/*
 * Turns a raw JSON value into a model. A string starting with "@" becomes a bean model with the
 * rest as its expression, any other string becomes a constant model, a map is converted with a
 * fresh ObjectMapper, and anything else is cast.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.databind.util.Converter;

/**
 * A deserializer for json models
 */
public class UIDLModelConverter implements Converter<Object, UIDLModel> {

	@Override
	public UIDLModel convert(Object value) {
		if (value instanceof String) {
			String sValue = (String) value;
			if (sValue.startsWith("@")) {
				UIDLBeanModel model = new UIDLBeanModel();
				model.setExpression(sValue.substring(1));
				return model;
			}
			UIDLConstantModel model = new UIDLConstantModel();
			model.setValue(sValue);
			return model;
		}
		if (value instanceof java.util.Map) { // a saved model object: its "@type" names the class
			return new com.fasterxml.jackson.databind.ObjectMapper().convertValue(value, UIDLModel.class);
		}
		// Null passes through as null; a number or a list fails here with a ClassCastException.
		return (UIDLModel) value;
	}

	@Override
	public JavaType getInputType(TypeFactory typeFactory) {
		return typeFactory.constructType(Object.class);
	}

	@Override
	public JavaType getOutputType(TypeFactory typeFactory) {
		return typeFactory.constructType(UIDLModel.class);
	}

}
