/*
 * Serializable base class for stored entries that supplies an Integer id, mapped as the primary
 * key to the column named COLUMN_KEY_ID.
 */
package com.daltedor.core.database;

import com.daltedor.core.annotation.DatabaseField;

import java.io.Serializable;

public class BaseEntry implements Serializable{
public final static String COLUMN_KEY_ID = "_id";
	
	@DatabaseField(columnName=BaseEntry.COLUMN_KEY_ID, isPrimary=true)
	public Integer id;
}
