package com.peldevo.xreader.task.local;

public class LocalDataConstants
{
	/**
	 * Renaming a file here leaves data saved under the old name unread.
	 */
	public final static String FOLDER_LIST_FILE_NAME = "folderlist.dat";
	public final static String TEMP_ARTICLEIDS_MARK_FAV_STATE_FILE_NAME = "temp_articleids_mark_fav_state.dat";
	public final static String TEMP_ARTICLEIDS_MARK_READ_STATE_FILE_NAME = "temp_articleids_mark_read_state.dat";
}
