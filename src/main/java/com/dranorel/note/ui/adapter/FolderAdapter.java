/*
 * List adapter that shows folders and highlights the one flagged as default; tapping a row makes
 * that folder the default. The DAO and event managers come from the shared manager factory when
 * the adapter is built. loadFolder queries every folder and replaces the list. A click clears the
 * old default in storage, saves the new one, reloads the list and then sends REFRESH_FOLDER with
 * the folder's id.
 */
package com.dranorel.note.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dranorel.note.R;
import com.dranorel.note.logic.entry.FolderEntry;
import com.dranorel.note.ui.MainActivity;
import com.daltedor.core.database.DaoManager;
import com.daltedor.core.event.EventManager;
import com.daltedor.core.manager.ManagerFactory;
import com.daltedor.core.ui.ArrayListAdapter;

import java.util.List;

public class FolderAdapter extends ArrayListAdapter<FolderEntry> implements
		AdapterView.OnItemClickListener {

	private DaoManager daoManager;
    private EventManager eventManager;
	
	public FolderAdapter(Context context) {
		super(context);
		this.daoManager = (DaoManager)ManagerFactory.getInstance().getManager(DaoManager.class);
		this.eventManager = (EventManager)ManagerFactory.getInstance().getManager(EventManager.class);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderEntry entry = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_folder, null);
		}
		
		// isDefault is a Boolean, so null counts as not default instead of throwing on unboxing.
		if (entry.isDefault != null && entry.isDefault) {
			convertView.findViewById(R.id.folder_name).setBackgroundResource(R.color.bg_dir_list_sel);
			((TextView)convertView.findViewById(R.id.folder_name)).setTextColor(Color.WHITE);
		}else {
			// Both branches set the background and the text color, so a recycled row never keeps
			// the highlight of the row it showed before.
			convertView.findViewById(R.id.folder_name).setBackgroundResource(android.R.color.transparent);
			((TextView)convertView.findViewById(R.id.folder_name)).setTextColor(this.mContext.getResources().getColor(R.color.common_text_color));
		}
		
		((TextView)convertView.findViewById(R.id.folder_name)).setText(entry.folderName);
		return convertView;
	}
	
	public void loadFolder(){
		List<FolderEntry> list = daoManager.query(FolderEntry.class, null, null);
		this.setList(list);
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		// The entry is looked up by the row id, not by position, so the adapter's item ids must
		// match positions for the tapped folder to be the one changed.
		FolderEntry entry = getItem((int) id);
		
		ContentValues values = new ContentValues();
		values.put("is_default", false);
		// Rows stored with is_default "true" are reset before the clicked entry is saved, so the
		// old default loses its flag in storage.
		daoManager.update(FolderEntry.class, values, "is_default=?", new String[]{"true"});
		
		entry.isDefault = true;
		daoManager.save(entry);
		
		// Reloading from the database lets getView repaint the highlight from the stored flags
		// rather than from stale in-memory entries.
		this.loadFolder();
		
		this.eventManager.sendEvent(MainActivity.REFRESH_FOLDER, entry.id);
	}

}
