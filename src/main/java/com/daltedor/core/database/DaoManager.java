/*
 * Maps annotated entry classes to SQLite tables through reflection and runs create, insert,
 * update, delete and query against one database file. getTable builds and caches each class's
 * table and column names from the annotations. getFields supplies the annotated fields in a fixed
 * order that createTable, save and query all walk, so columns line up with fields by name.
 * createTable must run for a class before its rows are saved or queried. save and delete find rows
 * by the entry's id column.
 */
package com.daltedor.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltedor.core.annotation.DatabaseField;
import com.daltedor.core.annotation.DatabaseTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stores entries in SQLite. Tables and columns come from @DatabaseTable and @DatabaseField,
 * inherited fields included. Integer and Long columns are INTEGER; Boolean and String are TEXT,
 * so a Boolean is stored as "true" or "false".
 */
public class DaoManager {
	/**
	 * One file holds every table this manager creates.
	 */
	private static final String DB_NAME = "core.db";

	private SQLiteOpenHelper helper;
	/**
	 * Per-class cache of table and column names, filled on first use by getTable and guarded by
	 * that method's lock.
	 */
	private HashMap<Class<?>, TableEntry> tables = new HashMap<Class<?>, TableEntry>();

	public DaoManager(Context context) {
		// Version 1 with empty onCreate and onUpgrade, so the helper only opens the file; tables
		// come from createTable, whose IF NOT EXISTS leaves an existing table as it is.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void createTable(Class<? extends BaseEntry> clazz) {
		TableEntry table = getTable(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.tableName).append(" (");
		List<Field> fields = getFields(clazz);
		// For fields id (Integer, isPrimary) and name (String, uniqueIndex, canBeNull false) this
		// builds CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT
		// UNIQUE NOT NULL).
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			String column = table.columnName.get(field.getName());
			Class<?> type = field.getType();
			// Only Integer and Long map to INTEGER; every other type becomes TEXT, matching how
			// save and query convert values.
			sql.append(i == 0 ? "" : ", ").append(column)
					.append(type == Integer.class || type == Long.class ? " INTEGER" : " TEXT");
			DatabaseField annotation = field.getAnnotation(DatabaseField.class);
			if (annotation.isPrimary()) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
			// UNIQUE goes only on the single column that getTable recorded.
			if (table.unique && column.equals(table.uniqueColumnName)) {
				sql.append(" UNIQUE");
			}
			if (!annotation.canBeNull()) {
				sql.append(" NOT NULL");
			}
		}
		helper.getWritableDatabase().execSQL(sql.append(")").toString());
	}

	/**
	 * Inserts an entry whose id is null and sets the new id on it; otherwise updates the row with
	 * that id. An insert the table refuses (a taken unique value) stores nothing and leaves id null.
	 */
	public void save(BaseEntry entry) {
		TableEntry table = getTable(entry.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : getFields(entry.getClass())) {
				// The primary key is left out, so SQLite assigns it on insert and an update never
				// rewrites it.
				if (field.getAnnotation(DatabaseField.class).isPrimary()) {
					continue;
				}
				String column = table.columnName.get(field.getName());
				Object value = field.get(entry);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Integer) {
					values.put(column, (Integer) value);
				} else if (value instanceof Long) {
					values.put(column, (Long) value);
				} else {
					// Any other type is stored as its toString text, which query turns back into a
					// value only for Boolean and String.
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (entry.id == null) {
			// SQLiteDatabase.insert reports a refused row as -1 rather than throwing.
			long id = db.insert(table.tableName, null, values);
			if (id != -1) {
				entry.id = (int) id;
			}
		} else {
			// Every mapped column is rewritten, nulls included, so a field left null clears its
			// stored value.
			db.update(table.tableName, values, BaseEntry.COLUMN_KEY_ID + "=?", new String[]{entry.id.toString()});
		}
	}

	/**
	 * An entry that was never saved (id null) deletes nothing.
	 */
	public void delete(BaseEntry entry) {
		if (entry == null || entry.id == null) {
			return;
		}
		helper.getWritableDatabase().delete(getTable(entry.getClass()).tableName,
				BaseEntry.COLUMN_KEY_ID + "=?", new String[]{entry.id.toString()});
	}

	public <T extends BaseEntry> T getEntryById(Class<T> clazz, long id) {
		// Delegates to query and takes the first row; null when no row has that id.
		List<T> list = query(clazz, BaseEntry.COLUMN_KEY_ID + "=?", new String[]{String.valueOf(id)});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * A null selection returns every row.
	 */
	public <T extends BaseEntry> List<T> query(Class<T> clazz, String selection, String[] selectionArgs) {
		TableEntry table = getTable(clazz);
		List<T> list = new ArrayList<T>();
		List<Field> fields = getFields(clazz);
		// Null columns fetches every column; without an ORDER BY, rows come back in SQLite's
		// default order.
		Cursor cursor = helper.getReadableDatabase().query(table.tableName, null, selection, selectionArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// newInstance needs an accessible no-argument constructor; its failure is wrapped
				// below as IllegalStateException.
				T entry = clazz.newInstance();
				for (Field field : fields) {
					// Throws IllegalArgumentException if the table lacks a mapped column, which
					// the catch below does not cover.
					int index = cursor.getColumnIndexOrThrow(table.columnName.get(field.getName()));
					Class<?> type = field.getType();
					// Checked first so a NULL column leaves the field null instead of reading 0 or
					// false.
					if (cursor.isNull(index)) {
						field.set(entry, null);
					} else if (type == Integer.class) {
						field.set(entry, cursor.getInt(index));
					} else if (type == Long.class) {
						field.set(entry, cursor.getLong(index));
					} else if (type == Boolean.class) {
						// parseBoolean gives true only for "true" in any letter case; any other
						// stored text reads as false.
						field.set(entry, Boolean.parseBoolean(cursor.getString(index)));
					} else {
						field.set(entry, cursor.getString(index));
					}
				}
				list.add(entry);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closed in finally so a reflection failure or a missing column still releases the
			// cursor.
			cursor.close();
		}
		return list;
	}

	/**
	 * Values go to SQLite as given, without the conversions save applies, so the caller picks how
	 * each value is stored.
	 */
	public void update(Class<? extends BaseEntry> clazz, ContentValues values, String whereClause, String[] whereArgs) {
		helper.getWritableDatabase().update(getTable(clazz).tableName, values, whereClause, whereArgs);
	}

	/**
	 * Builds the names once per class and caches them; synchronized so concurrent first calls
	 * don't corrupt the plain HashMap.
	 */
	private synchronized TableEntry getTable(Class<?> clazz) {
		TableEntry table = tables.get(clazz);
		if (table == null) {
			table = new TableEntry();
			// A class without @DatabaseTable fails here with a NullPointerException.
			table.tableName = clazz.getAnnotation(DatabaseTable.class).tableName();
			for (Field field : getFields(clazz)) {
				DatabaseField annotation = field.getAnnotation(DatabaseField.class);
				// An empty columnName in the annotation falls back to the Java field name.
				String column = annotation.columnName().isEmpty() ? field.getName() : annotation.columnName();
				table.columnName.put(field.getName(), column);
				// With several uniqueIndex fields, only the last in field order is recorded.
				if (annotation.uniqueIndex()) {
					table.unique = true;
					table.uniqueColumnName = column;
				}
			}
			tables.put(clazz, table);
		}
		return table;
	}

	/**
	 * The fields carrying @DatabaseField, the superclasses' first.
	 */
	private static List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Walks up to Object, inserting each level's fields at the front: for B extends A the list
		// reads A's fields, then B's.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			List<Field> own = new ArrayList<Field>();
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(DatabaseField.class)) {
					// setAccessible lets save and query read and write private fields.
					field.setAccessible(true);
					own.add(field);
				}
			}
			fields.addAll(0, own);
		}
		return fields;
	}
}
