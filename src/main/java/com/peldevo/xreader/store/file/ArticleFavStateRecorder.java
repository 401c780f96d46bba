/*
 * Saves and loads a map of article ID to favourite flag as one text file of "id,flag" pairs joined
 * by "|", where "1" means favourite and "0" means not. save and get use the same format, and
 * delete removes the file.
 */
package com.peldevo.xreader.store.file;

import android.text.TextUtils;

import com.peldevo.xreader.task.local.LocalDataConstants;
import com.peldevo.xreader.utils.FileUtils;

import java.util.HashMap;

public class ArticleFavStateRecorder {
	private static final String TO_MARK_AS_FAV_Flag = "1";
	private static final String TO_MARK_AS_UNFAV_Flag = "0";

	public static HashMap<String, Boolean> get() {
		// Stays null when the file text is null or empty, so callers must handle a null map.
		HashMap<String, Boolean> resultMap = null;
		String markStatePath = markStatePath();

		String markStateStr = FileUtils.readFile(markStatePath);
		if (null != markStateStr && !TextUtils.isEmpty(markStateStr)) {
			String[] markStateStrs = markStateStr.split("\\|");
			if (null != markStateStrs && markStateStrs.length != 0) {
				resultMap = new HashMap<String, Boolean>();
				for (int i = 0; i < markStateStrs.length; i++) {
					String[] idStatePair = markStateStrs[i].split(",");
					// Pairs that do not split into exactly two parts are skipped, such as an ID
					// containing a comma or an entry like "abc," (split drops the trailing empty
					// part).
					if (null != idStatePair && idStatePair.length == 2) {
						// Any flag text other than "1" reads as false.
						resultMap.put(idStatePair[0],
								idStatePair[1].equals(TO_MARK_AS_FAV_Flag));
					}
				}
			}
		}
		return resultMap;
	}

	public static void delete() {
		String markStatePath = markStatePath();

		FileUtils.delete(markStatePath);
	}

	public static void save(HashMap<String, Boolean> toSaveArticleIds) {
		String markStatePath = markStatePath();
		// An empty or null map removes the file instead of writing empty text.
		if (null == toSaveArticleIds || toSaveArticleIds.isEmpty()) {
			FileUtils.delete(markStatePath);
			return;
		}

		String[] idStrs = toSaveArticleIds.keySet().toArray(new String[] {});

		StringBuilder stringBuilder = new StringBuilder();
		// All entries but the last get a trailing "|", and the last is written after the loop, so
		// {x:true, y:false} gives "x,1|y,0", in whatever order the HashMap yields the keys.
		for (int i = 0; i < idStrs.length - 1; i++) {
			stringBuilder.append(idStrs[i]);
			stringBuilder.append(",");
			stringBuilder
					.append(toSaveArticleIds.get(idStrs[i]) ? TO_MARK_AS_FAV_Flag
							: TO_MARK_AS_UNFAV_Flag);
			stringBuilder.append("|");
		}
		stringBuilder.append(idStrs[idStrs.length - 1]);
		stringBuilder.append(",");
		stringBuilder
				.append(toSaveArticleIds.get(idStrs[idStrs.length - 1]) ? TO_MARK_AS_FAV_Flag
						: TO_MARK_AS_UNFAV_Flag);

		FileUtils.writeFile(markStatePath, stringBuilder.toString());
	}

	private static String markStatePath() {
		return FileUtils.getRootDirectory()
				+ LocalDataConstants.TEMP_ARTICLEIDS_MARK_FAV_STATE_FILE_NAME;
	}
}
