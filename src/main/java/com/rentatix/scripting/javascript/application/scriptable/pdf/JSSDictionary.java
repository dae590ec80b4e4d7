/*
 * Exposes a COS dictionary to scripts as an object whose properties are its entries, matching
 * property names to keys case-insensitively through getDictKey. Reads return an entry's string
 * value, writes accept only strings and store them as COS strings, and getIds lists the key names.
 * publish defines nothing, because property access goes through get, has, put and getIds.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.util.Iterator;
import java.util.Set;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Wrapper around a dictionary that provides access to entries
 * 
 */
public class JSSDictionary extends JSSObject {
	
	private final COSDictionary dict;
	
	private JSSDictionary(COSDictionary dict) {
		this.dict = dict;
	}
	
	public static JSSDictionary create(COSDictionary dict) {
		return new JSSDictionary(dict);
	}
	
	protected void publish() {
	}

	
	public String getClassName() {
		return "JSSDictionary";
	}
	
	public Object[] getIds() {
		if(dict == null)
			return new Object[0];
		
		Set s = dict.keySet();
		
		Object[] ids = new Object[s.size()];
		int i = 0;
		for (Iterator i2 = s.iterator(); i2.hasNext(); i++) {
			COSName element = (COSName) i2.next();
			ids[i] = element.stringValue();
			
		}
		
		return ids;
	}
	
	/**
	 * Values that are not strings are ignored. An existing key differing only in case is reused,
	 * so writing "title" after "Title" updates that entry instead of adding a second one.
	 */
	public void put(String arg0, Scriptable arg1, Object val) {
		if(!(val instanceof String))
			return;
		
		String sval = (String)val;
		
		COSName name = getDictKey(arg0);
		
		// Add a new entry
		if(name == null) 
			name = COSName.create(arg0);
		
		dict.put(name, COSString.create(sval));
	}
	
	public Object get(String arg0, Scriptable arg1) {
		if(dict == null)
			return ScriptableObject.NOT_FOUND;
		
		COSName name = getDictKey(arg0);
		if(name == null)
			return ScriptableObject.NOT_FOUND;
		
		COSObject obj = dict.get(name);
		return obj.stringValue();
	}
	
	public boolean has(String arg0, Scriptable arg1) {
		if(dict == null)
			return false;
		
		COSName name = getDictKey(arg0);
		return name != null;
	}
	
	/**
	 * Returns the first match in key-set iteration order, so with keys that differ only in case
	 * that order decides which is used.
	 */
	protected COSName getDictKey(String arg0) {
		// Try and case insensitively match the property name
		Set s = dict.keySet();
		for (Iterator i = s.iterator(); i.hasNext();) {
			COSName element = (COSName) i.next();
			if(element.stringValue().equalsIgnoreCase(arg0))
				return element;
		}
		
		return null;
	}

	public Object getImpl() {
		return dict;
	}
	
	
}
