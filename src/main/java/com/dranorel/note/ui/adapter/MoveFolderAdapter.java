/*
 * Folder list shown inside a dialog for choosing where to move something. loadFolder fills it with
 * every stored folder. A tap sends MOVE_FOLDER with the chosen folder's id and then cancels the
 * dialog it was given. The DAO and event managers are fetched from the factory on each call
 * instead of being kept in fields.
 */
package com.dranorel.note.ui.adapter;

import android.app.Dialog;
import android.content.Context;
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

public class MoveFolderAdapter extends ArrayListAdapter<FolderEntry> implements
AdapterView.OnItemClickListener {

	private Dialog dialog;
	public MoveFolderAdapter(Context context, Dialog dialog) {
		super(context);
		this.dialog = dialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderEntry entry = getItem(position);
		if (convertView == null) {
			// A row view is inflated only when there is no recycled view to reuse.
			convertView = inflater.inflate(R.layout.item_folder, null);
		}
		
		
		((TextView)convertView.findViewById(R.id.folder_name)).setText(entry.folderName);
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		EventManager eventManager = (EventManager) ManagerFactory
				.getInstance().getManager(EventManager.class);
		// The item is found by the row id rather than by position, so ids must equal positions;
		// the event carries only the folder id.
		eventManager.sendEvent(MainActivity.MOVE_FOLDER, this.getItem((int) id).id);
		// The dialog closes only after the event has been sent.
		this.dialog.cancel();
	}
	
	public void loadFolder(){
		DaoManager daoManager = (DaoManager)ManagerFactory.getInstance().getManager(DaoManager.class);
		List<FolderEntry> list = daoManager.query(FolderEntry.class, null, null);
		this.setList(list);
	}

}
