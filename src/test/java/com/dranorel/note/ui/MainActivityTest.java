/*
 * Drives MainActivity through Robolectric the way a user would and checks both the screen and the
 * rows DaoManager stores. Helpers start the activity and wait for its background work, type into
 * the editor, and tap toolbar items, list rows and dialog buttons. They idle the main looper after
 * each step so posted work runs before the asserts. The tests cover the default folder, saving,
 * new, clear and delete of notes, folder creation and switching, opening and moving notes,
 * reopening, drawer reloads and quitting.
 */
package com.dranorel.note.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.core.database.DaoManager;
import com.daltedor.core.manager.ManagerFactory;
import com.daltedor.core.utils.Background;
import com.dranorel.note.BaseApplication;
import com.dranorel.note.R;
import com.dranorel.note.logic.entry.FolderEntry;
import com.dranorel.note.logic.entry.RecordEntry;
import com.dranorel.note.logic.error.ExitThrowable;
import com.dranorel.note.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app does, run as the host runs it: MainActivity started with BaseApplication from the
 * manifest, text typed, menu items, rows and dialog buttons tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by start and kept so a test can destroy the activity and start another.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	private MainActivity start() {
		// setup takes the activity through create, start, resume and visible; Background.finish
		// then waits for the work it queued and for what that work posts to the main thread.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Background.finish();
		return activity;
	}

	private DaoManager dao() {
		return (DaoManager) ManagerFactory.getInstance().getManager(DaoManager.class);
	}

	private Toolbar toolbar() {
		return (Toolbar) activity.findViewById(R.id.toolbar);
	}

	private EditText editor() {
		return (EditText) activity.findViewById(R.id.content_text);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Calls the activity's click handler directly, then returns the action_sure item so callers
	 * can check the icon it switched to.
	 */
	private MenuItem tapMenu(int id) {
		MenuItem item = toolbar().getMenu().findItem(id);
		activity.onMenuItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
		return toolbar().getMenu().findItem(R.id.action_sure);
	}

	private int iconOf(MenuItem item) {
		// Compares icons by the resource they were created from rather than by drawable instance.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	private void type(String note) {
		// Idling lets work posted by the text change, such as the icon swap, run before the
		// asserts.
		editor().setText(note);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void save(String note) {
		type(note);
		tapMenu(R.id.action_sure);
	}

	private static void tapRow(ListView list, int position) {
		// The row view is built from the adapter, so the click works even if the list has not laid
		// out its children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private List<RecordEntry> records() {
		return dao().query(RecordEntry.class, null, null);
	}

	private FolderEntry folder(String name) {
		// get(0) throws if no folder has that name.
		return dao().query(FolderEntry.class, "folder_name=?", new String[]{name}).get(0);
	}

	private void createFolder(String name) {
		// Clicking parent_list opens the new-folder dialog; the name is typed into it and the
		// positive button pressed.
		activity.findViewById(R.id.parent_list).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_folder_name)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DrawerLayout drawer() {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	private void openDrawer() {
		// Opens without animation so the drawer is fully open after a single idle.
		drawer().openDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets an animated close run to its end. */
	private void settleDrawer() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll is called by hand to apply the settle step once the clock has moved past
		// the animation.
		drawer().computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartStoresTheDefaultFolderAndShowsIt() {
		start();
		// Exactly one folder carries the default flag after a first start, and its name comes from
		// resources.
		List<FolderEntry> folders = dao().query(FolderEntry.class, "is_default=?", new String[]{"true"});
		assertEquals(1, folders.size());
		assertEquals(activity.getString(R.string.default_folder_name), folders.get(0).folderName);
		assertEquals(folders.get(0).folderName, toolbar().getTitle().toString());
		// The header date must match a yyyy-MM-dd HH:mm:ss layout.
		assertTrue(text(activity.getWindow().getDecorView(), R.id.txt_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("", editor().getText().toString());
		System.out.println("MainActivity started, toolbar title: " + toolbar().getTitle());
	}

	@Test
	public void saveStoresTheNoteAndSavingAgainUpdatesTheSameRow() {
		start();
		type("Hello");
		// Typing switches the action_sure icon to btn_edit; tapping it saves and switches the icon
		// back to btn_add.
		assertEquals(R.drawable.btn_edit, iconOf(toolbar().getMenu().findItem(R.id.action_sure)));
		assertEquals(R.drawable.btn_add, iconOf(tapMenu(R.id.action_sure)));
		assertEquals(1, records().size());
		assertEquals("Hello", records().get(0).recordText);
		assertTrue(records().get(0).isDefault);

		type("Hello again");
		assertEquals(R.drawable.btn_edit, iconOf(toolbar().getMenu().findItem(R.id.action_sure)));
		// With a saved note open, saving again rewrites its row rather than adding one.
		tapMenu(R.id.action_sure);
		assertEquals(1, records().size());
		assertEquals("Hello again", records().get(0).recordText);

		// Two more taps with nothing typed, the first starting a new note, leave the store at one
		// row.
		tapMenu(R.id.action_sure);
		tapMenu(R.id.action_sure);
		assertEquals(1, records().size());
	}

	@Test
	public void newNoteClearsTheEditorAndBecomesTheOnlyDefault() {
		start();
		save("First");
		// Tapping action_sure while its icon is btn_add starts a new, empty note.
		tapMenu(R.id.action_sure);
		assertEquals("", editor().getText().toString());
		save("Second");
		List<RecordEntry> records = records();
		assertEquals(2, records.size());
		assertEquals("First", records.get(0).recordText);
		// Saving the second note moves the default flag to it; the asserts expect records in the
		// order they were saved.
		assertFalse(records.get(0).isDefault);
		assertTrue(records.get(1).isDefault);
	}

	@Test
	public void clearEmptiesTheEditor() {
		start();
		type("Draft");
		tapMenu(R.id.action_edit);
		assertEquals("", editor().getText().toString());
	}

	@Test
	public void deleteRemovesTheOpenNoteFromStoreAndList() {
		start();
		save("Keep");
		tapMenu(R.id.action_sure);
		save("Doomed");
		tapMenu(R.id.action_delete);
		assertEquals(1, records().size());
		assertEquals("Keep", records().get(0).recordText);
		ListView list = list(R.id.record_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Keep", ((RecordEntry) list.getAdapter().getItem(0)).recordText);
		assertEquals("", editor().getText().toString());
	}

	@Test
	public void createFolderStoresAndListsANewNameOnly() {
		start();
		createFolder("Work");
		createFolder("Home");
		// An empty name and a repeated "Work" store nothing, leaving the default folder, Work and
		// Home.
		createFolder("");
		createFolder("Work");
		List<FolderEntry> folders = dao().query(FolderEntry.class, null, null);
		assertEquals(3, folders.size());
		assertEquals(3, list(R.id.dir_list).getAdapter().getCount());
		// Folders are listed in the order stored: the default first and Home third.
		assertEquals("Home", ((FolderEntry) list(R.id.dir_list).getAdapter().getItem(2)).folderName);
		assertFalse(folder("Work").isDefault);
	}

	@Test
	public void switchFolderMakesItTheOnlyDefaultAndShowsItsNotes() {
		start();
		save("Home note");
		createFolder("Work");
		ListView dirs = list(R.id.dir_list);
		// Row 1 is Work, listed after the default folder at row 0.
		tapRow(dirs, 1);
		assertTrue(folder("Work").isDefault);
		assertFalse(folder(activity.getString(R.string.default_folder_name)).isDefault);
		View row = dirs.getAdapter().getView(1, null, dirs);
		// The chosen row is drawn in the bg_dir_list_sel color.
		assertEquals(activity.getResources().getColor(R.color.bg_dir_list_sel), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals("Work", toolbar().getTitle().toString());
		// Switching shows the new folder's notes, none yet, and clears the editor.
		assertEquals(0, list(R.id.record_list).getAdapter().getCount());
		assertEquals("", editor().getText().toString());

		save("Work note");
		// Back in the default folder, only that folder's own note is listed.
		tapRow(dirs, 0);
		assertEquals(1, list(R.id.record_list).getAdapter().getCount());
		assertEquals("Home note", ((RecordEntry) list(R.id.record_list).getAdapter().getItem(0)).recordText);
	}

	@Test
	public void openNoteShowsItInTheEditorAndRowsShowTitleDateAndAbstract() {
		start();
		save("Shopping list\nmilk eggs bread");
		tapMenu(R.id.action_sure);
		save("Other");
		// The record list is filled when the drawer opens.
		openDrawer();
		ListView list = list(R.id.record_list);
		assertEquals(2, list.getAdapter().getCount());
		RecordEntry shopping = (RecordEntry) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		// The title shows the first ten characters of the first line, "Shopping l" from "Shopping
		// list", and the abstract shows the first eight of the rest, "milk egg".
		assertEquals("Shopping l", text(row, R.id.record_name));
		assertEquals("milk egg", text(row, R.id.txt_abstr));
		// Rows show the date as yy/MM/dd, while the editor header shows timeLongToStr's default
		// full form.
		assertEquals(DateUtils.timeLongToStr(shopping.createDate, "yy/MM/dd"), text(row, R.id.txt_date));

		tapRow(list, 0);
		// Opening a note closes the drawer with an animation, so the clock is run on before
		// checking that the drawer is shut.
		settleDrawer();
		assertEquals("Shopping list\nmilk eggs bread", editor().getText().toString());
		assertEquals(DateUtils.timeLongToStr(shopping.createDate), text(activity.getWindow().getDecorView(), R.id.txt_date));
		assertFalse(drawer().isDrawerOpen(GravityCompat.START));
		// The opened note becomes the default and the other note loses the flag.
		assertTrue(dao().getEntryById(RecordEntry.class, shopping.id).isDefault);
		assertFalse(records().get(1).isDefault);
	}

	@Test
	public void moveNoteChangesItsFolderAndFollowsIt() {
		start();
		save("Travel plans");
		createFolder("Work");
		tapMenu(R.id.action_move);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) dialog.findViewById(R.id.folder_list);
		// The move dialog lists both folders, the default folder first.
		assertEquals(2, folders.getAdapter().getCount());
		tapRow(folders, 1);
		FolderEntry work = folder("Work");
		// Moving changes the note's folderId and makes the target the default folder, so the view
		// follows the note.
		assertEquals(work.id, records().get(0).folderId);
		assertTrue(work.isDefault);
		assertFalse(folder(activity.getString(R.string.default_folder_name)).isDefault);
		assertEquals("Work", toolbar().getTitle().toString());
		assertEquals(1, list(R.id.record_list).getAdapter().getCount());
		assertFalse(dialog.isShowing());

		// A new note that was never saved moves with empty text, and its row shows.
		tapMenu(R.id.action_sure);
		tapMenu(R.id.action_move);
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.folder_list), 0);
		assertEquals("", records().get(1).recordText);
		// getChildCount checks that the row is actually laid out in the list, not just present in
		// the adapter.
		assertEquals(1, list(R.id.record_list).getChildCount());
	}

	@Test
	public void reopenShowsTheDefaultFolderAndNoteAgain() {
		start();
		createFolder("Work");
		tapRow(list(R.id.dir_list), 1);
		save("Remember me");
		// Destroying ends the activity, while the store keeps its rows for the next start.
		controller.pause().stop().destroy();

		start();
		// The new activity restores the default folder, its default note and the note list.
		assertEquals("Work", toolbar().getTitle().toString());
		assertEquals("Remember me", editor().getText().toString());
		assertEquals(1, list(R.id.record_list).getAdapter().getCount());
	}

	@Test
	public void drawerReloadsListsAndBackClosesIt() {
		start();
		save("Listed on open");
		// Saving does not refresh the record list; the list is filled when the drawer opens.
		assertEquals(0, list(R.id.record_list).getAdapter().getCount());
		openDrawer();
		assertEquals(1, list(R.id.record_list).getAdapter().getCount());

		// Rows added straight through the DAO, bypassing the screen, appear only after the reload
		// that closing the drawer performs.
		FolderEntry other = new FolderEntry();
		other.folderName = "Other";
		dao().save(other);
		RecordEntry note = new RecordEntry();
		note.recordText = "Listed on close";
		note.folderId = records().get(0).folderId;
		note.createDate = System.currentTimeMillis();
		dao().save(note);

		// Back with the drawer open closes the drawer instead of finishing the activity.
		activity.onBackPressed();
		settleDrawer();
		assertFalse(drawer().isDrawerOpen(GravityCompat.START));
		assertFalse(activity.isFinishing());
		assertEquals(2, list(R.id.dir_list).getAdapter().getCount());
		assertEquals(2, list(R.id.record_list).getAdapter().getCount());
	}

	@Test
	public void quitEndsTheProcessUnprintedAndACrashReachesTheSystemHandler() throws Exception {
		start();
		final BaseApplication app = BaseApplication.getApplication();
		// On the test's main thread, exitApp ends by throwing ExitThrowable.
		assertThrows(ExitThrowable.class, app::exitApp);

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			// On another thread the same call prints nothing to stderr and kills the process,
			// which the shadow records.
			Thread quit = new Thread(app::exitApp);
			quit.start();
			quit.join();
			assertEquals("", printed.toString());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));

			// An uncaught exception on another thread still reaches the system handler: it is
			// printed and logged under AndroidRuntime.
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("crash");
			});
			crash.start();
			crash.join();
			assertTrue(printed.toString().contains("IllegalStateException: crash"));
			assertEquals("crash", ShadowLog.getLogsForTag("AndroidRuntime").get(0).throwable.getMessage());
		} finally {
			// Restores stderr even when an assert fails.
			System.setErr(err);
		}
	}
}
