/*
 * Jackson converter that turns an IArgs value into a Java Map through the deep conversion in
 * ArgTools.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.databind.util.StdConverter;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.Map;

public class ArgsToJavaConverter extends StdConverter<IArgs, Map> {

	@Override
	public Map convert(IArgs value) {
		return (Map) ArgTools.toJavaDeep(value);
	}
}
