/*
 * Maps a note to table t_record: its text, owning folder id, creation time in milliseconds, and an
 * is_default flag that marks the note reopened at startup.
 */
package com.dranorel.note.logic.entry;

import com.daltedor.core.annotation.DatabaseField;
import com.daltedor.core.annotation.DatabaseTable;
import com.daltedor.core.database.BaseEntry;

@DatabaseTable(tableName = "t_record")
public class RecordEntry extends BaseEntry{
    @DatabaseField(columnName = "record_text")
    public String recordText;


    @DatabaseField(columnName = "is_default")
    public Boolean isDefault = false;

    @DatabaseField(columnName = "folder_id")
    public Integer folderId;


    @DatabaseField(columnName = "create_date")
    public Long createDate;
}
