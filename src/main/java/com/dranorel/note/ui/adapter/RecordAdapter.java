/*
 * Adapter that lists the records of one folder. Each row shows a short title, a date and a brief
 * abstract, and the record flagged as default is highlighted. loadFolder queries the records by
 * folder id. A click clears the stored default flag, marks the clicked record, reloads the same
 * folder and sends REFRESH_RECORD with the record's id.
 */
package com.dranorel.note.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dranorel.note.R;
import com.dranorel.note.logic.entry.RecordEntry;
import com.dranorel.note.ui.MainActivity;
import com.dranorel.note.utils.DateUtils;
import com.daltedor.core.database.DaoManager;
import com.daltedor.core.event.EventManager;
import com.daltedor.core.manager.ManagerFactory;
import com.daltedor.core.ui.ArrayListAdapter;

import java.util.List;

public class RecordAdapter extends ArrayListAdapter<RecordEntry> implements
		AdapterView.OnItemClickListener {

	private DaoManager daoManager;
	private EventManager eventManager;
	public RecordAdapter(Context context) {
		super(context);
		this.daoManager = (DaoManager)ManagerFactory.getInstance().getManager(DaoManager.class);
		this.eventManager = (EventManager)ManagerFactory.getInstance().getManager(EventManager.class);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordEntry entry = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_record, null);
		}
		
		// A null isDefault is treated as false; the else branch resets the background of recycled
		// rows.
		if (entry.isDefault != null && entry.isDefault) {
			convertView.setBackgroundResource(R.color.common_white_sel);
		}else {
			convertView.setBackgroundResource(android.R.color.transparent);
		}
		
		
		String recordName = "";
		String abstractText = "";
		int len = entry.recordText.length();
		// The title is at most the first 10 characters, so "Shopping list" becomes "Shopping l".
		if (len > 10) {
			recordName = entry.recordText.substring(0, 10);
		}else {
			recordName = entry.recordText;
		}
		int index = entry.recordText.indexOf("\n");
		// The abstract is the text after the first newline, up to 8 characters. For
		// "Title\nabcdefghij", index is 5 and len is 16, giving substring(6,14) = "abcdefgh". For
		// "Hi\nabc", the else branch gives "abc". A newline at index 0, or none at all, leaves the
		// abstract empty.
		if (index > 0) {
			if (len-index > 9) {
				abstractText = entry.recordText.substring(index + 1, index+9);
			}else {
				abstractText = entry.recordText.substring(index + 1, len);
			}
			
		}
		((TextView)convertView.findViewById(R.id.record_name)).setText(recordName);
		((TextView)convertView.findViewById(R.id.txt_date)).setText(DateUtils.timeLongToStr(entry.createDate, DateUtils.shortFormat));
		((TextView)convertView.findViewById(R.id.txt_abstr)).setText(abstractText);
		return convertView;
	}

	public void loadFolder(Integer folderId) {
		// folderId must not be null, since toString is called on it to build the query argument.
		List<RecordEntry> list = daoManager.query(RecordEntry.class, "folder_id=?", new String[]{folderId.toString()});
		this.setList(list);
	}

	@Override
	public void onItemClick(AdapterView<?> p, View w, int pos, long id) {
		RecordEntry entry = getItem((int) id);
		
		ContentValues values = new ContentValues();
		values.put("is_default", false);
		// The old default in storage is reset before the clicked record is saved as the new
		// default.
		daoManager.update(RecordEntry.class, values, "is_default=?", new String[]{"true"});
		
		entry.isDefault = true;
		daoManager.save(entry);
		
		// The reload uses the clicked record's own folder id, so the list stays on the same
		// folder.
		this.loadFolder(entry.folderId);
		
		this.eventManager.sendEvent(MainActivity.REFRESH_RECORD, entry.id);
		
	}

}
