/*
 * Declares a node that exposes its underlying CLItem through getItem.
 */
package com.rentatix.security.certstore.storage.db;

public interface ICLItemNode {

	CLItem getItem();
	
}
