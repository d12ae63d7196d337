package com.dranorel.note.logic.entry;

import com.daltedor.core.annotation.DatabaseField;
import com.daltedor.core.annotation.DatabaseTable;
import com.daltedor.core.database.BaseEntry;

@DatabaseTable(tableName = "t_folder")
public class FolderEntry extends BaseEntry{
    /**
     * The name is flagged uniqueIndex, so each folder name is meant to appear only once in
     * t_folder.
     */
    @DatabaseField(columnName = "folder_name",uniqueIndex = true)
    public String folderName;


    /**
     * MainActivity opens the first folder whose flag is true.
     */
    @DatabaseField(columnName = "is_default")
    public Boolean isDefault = false;

}
