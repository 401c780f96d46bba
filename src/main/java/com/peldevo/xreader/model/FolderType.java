/*
 * Kinds of Folder entries, which Folder uses to pick its flag and icon.
 */
package com.peldevo.xreader.model;

public enum FolderType {
    AllItem, Fav, Folder, Feed, Cloned
}
