/*
 * A one-screen note editor: the drawer lists folders and the notes of the current folder, and the
 * text field edits one note at a time. Startup loads the default folder and its default note on a
 * background thread, then fills the toolbar, lists and editor on the UI thread. Events posted
 * under the three name constants show a chosen note, switch folders, or move the current note, and
 * their handlers run on the main thread. State is shared through folderEntry (the current folder),
 * recordEntry (the current note) and isEditing, and most handlers read folderEntry.id, so they
 * rely on initRecord having set it.
 */
package com.dranorel.note.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorel.note.R;
import com.dranorel.note.logic.entry.FolderEntry;
import com.dranorel.note.logic.entry.RecordEntry;
import com.dranorel.note.ui.adapter.FolderAdapter;
import com.dranorel.note.ui.adapter.MoveFolderAdapter;
import com.dranorel.note.ui.adapter.RecordAdapter;
import com.dranorel.note.utils.DateUtils;
import com.daltedor.core.annotation.Subscribe;
import com.daltedor.core.database.DaoManager;
import com.daltedor.core.event.EventListener;
import com.daltedor.core.event.EventManager;
import com.daltedor.core.ui.BaseActivity;
import com.daltedor.core.utils.AsyncHelper;

import java.util.List;

public class MainActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Set in initRecord, after the event listeners are registered; the listeners read it only when
     * they run.
     */
    private DaoManager daoManager;
    private EventManager eventManager;
    private InputMethodManager inputMethodManager;

    /**
     * Event names this activity listens for. Each carries an Integer id: a record id for
     * REFRESH_RECORD and a folder id for the other two.
     */
    public static final String REFRESH_RECORD = "com.dranorel.note.ui.REFRESH_RECORD";
    public static final String REFRESH_FOLDER = "com.dranorel.note.ui.REFRESH_FOLDER";
    public static final String MOVE_FOLDER = "com.dranorel.note.ui.MOVE_FOLDER";

    private Toolbar toolbar;
    private EditText contentText;
    /**
     * When true, the toolbar action saves the text and shows the edit icon; when false, it starts
     * a new note and shows the add icon. It becomes true on the first text change and false after
     * a non-empty save.
     */
    private boolean isEditing;

    /**
     * Null until the background task in initRecord assigns it, so code that runs before then must
     * check it.
     */
    private FolderEntry folderEntry;
    /**
     * May be a note that has not been saved yet, made by createText.
     */
    private RecordEntry recordEntry;

    private FolderAdapter folderAdapter;
    private RecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        contentText = findViewById(R.id.content_text);
        TextView textView = findViewById(R.id.txt_date);
        // Shows the current time until a stored note's createDate replaces it.
        textView.setText(DateUtils.timeLongToStr(System.currentTimeMillis()));
        // initNav and initToolbar must run before initRecord, because the UI steps that initRecord
        // posts use the toolbar and both adapters.
        initEvent();
        initNav();
        initToolbar();
        initRecord();
    }

    private void initEvent() {
        eventManager = (EventManager) getManager(EventManager.class);
        // Shows the chosen note's text and date and closes the drawer; folderEntry and isEditing
        // are left as they are.
        eventManager.addEventListener(REFRESH_RECORD, new EventListener<Integer>(getContextHash()) {
            @Subscribe(oneTime = false, threadLevel = Subscribe.MAIN_THREAD)
            @Override
            public void onEvent(Integer recordId) {
                recordEntry = daoManager.getEntryById(RecordEntry.class, recordId.longValue());
                contentText.setText(recordEntry.recordText);
                TextView textView = findViewById(R.id.txt_date);
                textView.setText(DateUtils.timeLongToStr(recordEntry.createDate));
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawers();
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });

        eventManager.addEventListener(REFRESH_FOLDER, new EventListener<Integer>(getContextHash()) {
            @Subscribe(oneTime = false, threadLevel = Subscribe.MAIN_THREAD)
            @Override
            public void onEvent(Integer folderId) {
                // Choosing the folder already shown does nothing. Otherwise the editor is cleared
                // and a blank, unsaved note is started; createText reads the folderEntry assigned
                // just above. This event does not change which folder is the default.
                if (folderEntry.id.longValue() != folderId.longValue()) {
                    folderEntry = daoManager.getEntryById(FolderEntry.class, folderId.longValue());
                    toolbar.setTitle(folderEntry.folderName);
                    recordAdapter.loadFolder(folderId);
                    contentText.setText("");
                    createText();
                }
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });

        eventManager.addEventListener(MOVE_FOLDER, new EventListener<Integer>(getContextHash()) {
            @Subscribe(oneTime = false, threadLevel = Subscribe.MAIN_THREAD)
            @Override
            public void onEvent(Integer folderId) {
                // Moves the current note and makes the target folder the default. The old folder's
                // flag is cleared and saved before folderEntry is replaced. Example: moving from
                // folder 1 to folder 3 saves folder 1 with isDefault false, folder 3 with true,
                // and the note with folderId 3, then reloads both lists. The note is saved even if
                // it was blank and unsaved.
                if (folderEntry.id.longValue() != folderId.longValue()) {
                    folderEntry.isDefault = false;
                    daoManager.save(folderEntry);

                    folderEntry = daoManager.getEntryById(FolderEntry.class, folderId.longValue());
                    folderEntry.isDefault = true;
                    daoManager.save(folderEntry);

                    toolbar.setTitle(folderEntry.folderName);

                    recordEntry.folderId = folderId;
                    daoManager.save(recordEntry);

                    recordAdapter.loadFolder(folderId);
                    folderAdapter.loadFolder();
                }
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    /**
     * Each adapter fills its list and also handles that list's item clicks.
     */
    private void initNav() {
        folderAdapter = new FolderAdapter(this);
        recordAdapter = new RecordAdapter(this);
        ListView recordList = findViewById(R.id.record_list);
        recordList.setOnItemClickListener(recordAdapter);

        ListView dirList = findViewById(R.id.dir_list);
        dirList.setOnItemClickListener(folderAdapter);

        dirList.setAdapter(folderAdapter);
        recordList.setAdapter(recordAdapter);

        // Tapping this view opens the new-folder dialog in onClick.
        findViewById(R.id.parent_list).setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav);
        toolbar.setTitleTextColor(getResources().getColor(R.color.title_color));
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Opening the drawer hides the keyboard and reloads the current folder's notes; closing it
        // reloads the folder list as well. Both read folderEntry.id.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                inputMethodManager.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
                recordAdapter.loadFolder(folderEntry.id);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                folderAdapter.loadFolder();
                recordAdapter.loadFolder(folderEntry.id);
            }
        };
        drawer.setDrawerListener(toggle);
        // Makes the navigation icon match the drawer's current open or closed state.
        toggle.syncState();
    }

    /**
     * Called only from the UI steps of initRecord, after any stored text has been put into the
     * field, so that load does not set isEditing. Later setText calls, such as clearing the field,
     * do fire the watcher.
     */
    private void initEditor(){
        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first change after a save redraws the menu; later keystrokes leave it
                // alone.
                if (!isEditing) {
                    isEditing = true;
                    invalidateOptionsMenu();
                }
            }
        });
    }

    private void initRecord() {
        daoManager = (DaoManager) getManager(DaoManager.class);
        AsyncHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Finds the default folder; if several carry the flag, the first one returned is
                // used.
                List<FolderEntry> folderEntries = daoManager.query(FolderEntry.class, "is_default=?", new String[]{"true"});
                // With no default folder yet, one is created with the resource name, flagged as
                // default and saved.
                if (folderEntries == null || folderEntries.size() == 0) {
                    folderEntry = new FolderEntry();
                    folderEntry.folderName = getString(R.string.default_folder_name);
                    folderEntry.isDefault = true;
                    daoManager.save(folderEntry);
                } else {
                    folderEntry = folderEntries.get(0);
                    // Posted to the UI thread while this background task goes on to look up the
                    // note.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.setTitle(folderEntry.folderName);
                            folderAdapter.loadFolder();
                            recordAdapter.loadFolder(folderEntry.id);
                        }
                    });

                    // Looks for the default note inside the default folder only.
                    List<RecordEntry> recordEntries = daoManager.query(RecordEntry.class, "folder_id=? and is_default=?", new String[]{folderEntry.id.toString(), "true"});
                    if (recordEntries != null && recordEntries.size() > 0) {
                        // A stored note is shown, then the method returns and skips the new-note
                        // path below.
                        recordEntry = recordEntries.get(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentText.setText(recordEntry.recordText);
                                TextView textView = findViewById(R.id.txt_date);
                                textView.setText(DateUtils.timeLongToStr(recordEntry.createDate));
                                initEditor();
                            }
                        });
                        return;
                    }
                }

                // Reached when a default folder was just created, or when the folder has no
                // default note.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setTitle(folderEntry.folderName);
                        folderAdapter.loadFolder();
                        initEditor();
                    }
                });

                // On first load recordEntry is still null here, so a blank unsaved note is started
                // for folderEntry. This runs on the background thread.
                if (recordEntry == null) {
                    createText();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background load in initRecord may not have set folderEntry yet; in that case the
        // resource default name is shown.
        if (folderEntry != null) {
            toolbar.setTitle(folderEntry.folderName);
        } else {
            toolbar.setTitle(R.string.default_folder_name);
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, and only a second back press reaches the default
        // handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add icon shows only when not editing and the field has text. In every other case
        // isEditing is forced to true. Example: with a blank note the field is empty, so the edit
        // icon shows and a tap runs editText.
        if (!isEditing && !TextUtils.isEmpty(contentText.getText())) {
            menu.findItem(R.id.action_sure).setIcon(R.drawable.btn_add);
        } else {
            isEditing = true;
            menu.findItem(R.id.action_sure).setIcon(R.drawable.btn_edit);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_sure:
                // In the else branch, clearing a field that has text fires the watcher, which sets
                // isEditing back to true once initEditor has run.
                if (isEditing) {
                    editText();
                } else {
                    contentText.setText("");
                    createText();
                    inputMethodManager.showSoftInput(contentText, 0);
                }
                break;
            case R.id.action_edit:
                // Clears only the field; recordEntry and the database are left unchanged.
                contentText.setText("");
                break;
            case R.id.action_move:
                View layout = getLayoutInflater().inflate(R.layout.dialog_move_record, null);
                // Full-height dialog listing folders. Its adapter is given the dialog and handles
                // the list's item clicks.
                final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
                dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
                dialog.show();
                ListView listView = layout.findViewById(R.id.folder_list);
                MoveFolderAdapter moveFolderAdapter = new MoveFolderAdapter(this, dialog);
                listView.setOnItemClickListener(moveFolderAdapter);
                listView.setAdapter(moveFolderAdapter);
                moveFolderAdapter.loadFolder();
                break;
            case R.id.action_delete:
                // Deletes the current note, which may never have been saved. Then a blank note is
                // started and the folder's list is reloaded.
                daoManager.delete(recordEntry);
                contentText.setText("");
                createText();
                inputMethodManager.showSoftInput(contentText, 0);
                recordAdapter.loadFolder(folderEntry.id);
                break;
        }
        return false;
    }

    /**
     * The record is not saved here. It is saved by editText, or with empty text by a move.
     * createDate is fixed when the note is started. This needs folderEntry to be set.
     */
    private void createText() {
        recordEntry = new RecordEntry();
        recordEntry.recordText = "";
        recordEntry.createDate = System.currentTimeMillis();
        recordEntry.folderId = folderEntry.id;
    }

    private void editText() {
        // With empty text, only the in-memory record is cleared: nothing is saved and isEditing
        // stays as it was.
        CharSequence cs = contentText.getText();
        if (TextUtils.isEmpty(cs)) {
            recordEntry.recordText = "";
        } else {
            recordEntry.recordText = cs.toString();
            recordEntry.isDefault = true;
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_default", false);
            // Clears the flag on every record in every folder that matches is_default=true before
            // this one is saved with it set. Done in the other order, the update would also clear
            // this record. The last saved note is the one initRecord reopens, as long as it is in
            // the default folder.
            daoManager.update(RecordEntry.class, contentValues, "is_default=?", new String[]{"true"});
            daoManager.save(recordEntry);
            isEditing = false;
            invalidateOptionsMenu();
            inputMethodManager.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Builds the new-folder dialog; an empty name saves nothing.
            case R.id.parent_list:
                new AlertDialog.Builder(this)
                        .setView(R.layout.dialog_create_folder)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText editText = ((AlertDialog) dialog).findViewById(R.id.edit_folder_name);
                                CharSequence charSequence = editText.getText();
                                if (!TextUtils.isEmpty(charSequence)) {
                                    // This local variable shadows the field, so the current folder
                                    // stays the same. The new folder is saved with isDefault
                                    // false.
                                    FolderEntry folderEntry = new FolderEntry();
                                    folderEntry.folderName = charSequence.toString();
                                    daoManager.save(folderEntry);
                                    folderAdapter.loadFolder();
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show();
                break;
        }
    }
}
