/*
 * Package-private holder for a table's name, its unique column, a column-name map and a uniqueness
 * flag.
 */
package com.daltedor.core.database;

import java.util.HashMap;

class TableEntry {
	String tableName;
	String uniqueColumnName;
	HashMap<String, String> columnName = new HashMap<String, String>();
	boolean unique = false;
}
