/*
 * Checks how DaoManager maps values against the FolderEntry and RecordEntry tables. It covers
 * Boolean text flags, refused unique inserts, round trips of Integer, Long, Boolean and String
 * fields, updates by id and deletes. Each test takes the manager from ManagerFactory and saves
 * rows through the folder helper or through save directly.
 */
package com.daltedor.core.database;

import android.content.ContentValues;

import com.daltedor.core.manager.ManagerFactory;
import com.daltedor.core.utils.Background;
import com.dranorel.note.logic.entry.FolderEntry;
import com.dranorel.note.logic.entry.RecordEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DaoManager as the app gets it: from ManagerFactory, over the tables BaseApplication creates.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {
	private DaoManager dao;

	@Before
	public void tables() {
		// Drains AsyncHelper's queue and the main looper so work started at application launch is
		// done before the DAO is used.
		Background.finish();
		dao = (DaoManager) ManagerFactory.getInstance().getManager(DaoManager.class);
	}

	/**
	 * Saves at once, so the returned folder carries its new id, or null if the insert was refused.
	 */
	private FolderEntry folder(String name, boolean isDefault) {
		FolderEntry folder = new FolderEntry();
		folder.folderName = name;
		folder.isDefault = isDefault;
		dao.save(folder);
		return folder;
	}

	@Test
	public void aFlagSavedTrueIsFoundAsTrueAndReadsFalseOnceCleared() {
		FolderEntry flagged = folder("Flagged", true);
		folder("Plain", false);
		// save wrote the flag as the text "true", so a text comparison finds exactly the flagged
		// folder.
		assertEquals(1, dao.query(FolderEntry.class, "is_default=?", new String[]{"true"}).size());

		ContentValues values = new ContentValues();
		// The update passes a Boolean rather than the text that save writes; the next asserts
		// check it no longer matches "true" and reads back as false.
		values.put("is_default", false);
		dao.update(FolderEntry.class, values, "is_default=?", new String[]{"true"});
		assertEquals(0, dao.query(FolderEntry.class, "is_default=?", new String[]{"true"}).size());
		assertFalse(dao.getEntryById(FolderEntry.class, flagged.id).isDefault);
	}

	@Test
	public void aTakenUniqueNameStoresNoSecondRow() {
		folder("Work", false);
		// The same name hits the folder table's unique column, so this insert is refused.
		FolderEntry again = folder("Work", false);
		assertNull(again.id);
		assertEquals(1, dao.query(FolderEntry.class, null, null).size());
	}

	@Test
	public void aSavedEntryReadsBackInItsTypesAndASecondSaveUpdatesIt() {
		RecordEntry record = new RecordEntry();
		record.recordText = "text";
		record.isDefault = true;
		record.folderId = 7;
		// A value past int range checks that Long columns round-trip without narrowing.
		record.createDate = 1700000000123L;
		dao.save(record);

		RecordEntry read = dao.getEntryById(RecordEntry.class, record.id);
		assertEquals("text", read.recordText);
		assertTrue(read.isDefault);
		assertEquals(Integer.valueOf(7), read.folderId);
		assertEquals(Long.valueOf(1700000000123L), read.createDate);

		record.recordText = "changed";
		// record.id is now set, so this save updates the same row instead of inserting a new one.
		dao.save(record);
		assertEquals(1, dao.query(RecordEntry.class, "folder_id=?", new String[]{"7"}).size());
		assertEquals("changed", dao.query(RecordEntry.class, null, null).get(0).recordText);
	}

	@Test
	public void deleteRemovesASavedEntryAndNothingForANeverSavedOne() {
		FolderEntry kept = folder("Kept", false);
		FolderEntry gone = folder("Gone", false);
		// A never-saved entry has a null id and deletes nothing.
		dao.delete(new FolderEntry());
		assertEquals(2, dao.query(FolderEntry.class, null, null).size());
		dao.delete(gone);
		assertEquals(1, dao.query(FolderEntry.class, null, null).size());
		assertEquals(kept.id, dao.query(FolderEntry.class, null, null).get(0).id);
	}
}
