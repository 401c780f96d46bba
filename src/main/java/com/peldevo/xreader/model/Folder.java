/*
 * Tree node for the folder list, used both for folders and for feeds, with a title, an unread
 * count, a type and an optional child list created on the first addChild. Three factory methods
 * build the fixed special entries with their reserved ids. getFlag and getIconRes derive the
 * stored flag and the icon from the type. getCloned gives a flat copy without children.
 */
package com.peldevo.xreader.model;

import com.peldevo.xreader.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String ALL_ITEM_FOLDER_TITLE = "全部条目";
    public static final String FAV_FOLDER_TITLE = "收藏";
    public static final String ROOT_FOLDER_TITLE = "根目录";
    /**
     * Reserved ids for the special folders built by the factory methods below.
     */
    public static final String ALL_ITEM_FOLDER_ID = "0";
    public static final String FAV_FOLDER_ID = "2147483646";
    public static final String ROOT_FOLDER_ID = "2147483647";
    /**
     * Flag values returned by getFlag: one for feeds, the other for everything else.
     */
    public static final String FOLDER_FLAG = "1";
    public static final String FEED_FLAG = "2";
    private String ID;
    private String title;
    private int unreadNum;
    private String parentTitle;
    private Boolean isSelected;
    private String description;

    private FolderType folderType;

    private ArrayList<Folder> subFolders;

    public Folder() {
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSeleted(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public FolderType getFolderType() {
        return folderType;
    }

    public void setFolderType(FolderType folderType) {
        this.folderType = folderType;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public String getFlag() {
        // Only FolderType.Feed yields FEED_FLAG; every other type, and a null type, yields
        // FOLDER_FLAG.
        return (folderType == FolderType.Feed) ? FEED_FLAG : FOLDER_FLAG;
    }

    public int getChildrenCount() {
        return subFolders == null ? 0 : subFolders.size();
    }

    public Folder getChild(int index) {
        // An index at or past the size, or a folder with no child list, gives null instead of
        // throwing.
        return (subFolders == null || subFolders.size() <= index) ? null : subFolders.get(index);
    }

    public int getIconRes() {
        // AllItem, Fav and Folder get their own icons; Feed, Cloned and a null type all fall
        // through to the feed icon.
        return folderType == FolderType.AllItem ? R.drawable.main_folder_icon_all_item
                : folderType == FolderType.Fav ? R.drawable.main_folder_icon_fav
                        : folderType == FolderType.Folder ? R.drawable.main_folder_icon_root
                                : R.drawable.icon_feed;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void addChild(Folder childFolder) {
        if (this.subFolders == null) {
            this.subFolders = new ArrayList<Folder>();
        }
        this.subFolders.add(childFolder);
    }

    public ArrayList<Folder> getChildren() {
        return this.subFolders;
    }

    public void setChildren(ArrayList<Folder> folders) {
        this.subFolders = folders;
    }

    /**
     * Copies the scalar fields only; subFolders is left unset, so the copy reports zero children.
     */
    public Folder getCloned() {
        Folder folder = new Folder();
        folder.ID = this.ID;
        folder.title = this.title;
        folder.unreadNum = this.unreadNum;
        folder.parentTitle = this.parentTitle;
        folder.description = this.description;
        folder.isSelected = this.isSelected;
        folder.folderType = this.folderType;
        return folder;
    }

    /**
     * Adds a signed delta and clamps at zero: an unread count of 3 with value -5 becomes 0, and
     * with value 2 becomes 5.
     */
    public void changeUnreadNum(int value) {
        int newUnreadNum = unreadNum + value;
        this.unreadNum = newUnreadNum <= 0 ? 0 : newUnreadNum;

    }

    public static Folder getAllItemFolder() {
        Folder f = new Folder();
        f.setID(ALL_ITEM_FOLDER_ID);
        f.setTitle(Folder.ALL_ITEM_FOLDER_TITLE);
        f.setFolderType(FolderType.AllItem);
        return f;
    }

    public static Folder getFavFolder() {
        Folder f = new Folder();
        f.setID(FAV_FOLDER_ID);
        f.setTitle(Folder.FAV_FOLDER_TITLE);
        f.setFolderType(FolderType.Fav);
        return f;
    }

    public static Folder getRootFolder() {
        Folder f = new Folder();
        f.setID(ROOT_FOLDER_ID);
        f.setTitle(Folder.ROOT_FOLDER_TITLE);
        f.setFolderType(FolderType.Folder);
        return f;
    }
}
