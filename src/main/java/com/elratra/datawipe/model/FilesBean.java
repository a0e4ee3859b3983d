/*
 * Model for one row of the files table, with the table and column names as constants. Equality and
 * hash use the folder path plus the file name. Ordering uses only the file name, ignoring case, so
 * ordering and equality can disagree.
 */
package com.elratra.datawipe.model;

public class FilesBean implements Comparable<FilesBean> {

    public static final String TABLE_NAME = "_files_table";
    public static final String ID = "_id";
    public static final String FILE_NAME = "_file_name";
    public static final String FOLDER_PATH = "_folder_path";


    private String fileName,folderPath;

    private String filePath;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public FilesBean setFolderPath(String folderPath) {
        this.folderPath = folderPath;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public FilesBean setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FilesBean)) return false;
        FilesBean other = (FilesBean) obj;
        // Both folder path and file name must be set before calling equals or hashCode, since a
        // null value would be dereferenced.
        if (!this.getFolderPath().equals(other.getFolderPath())) return false;
        return this.getFileName().equals(other.getFileName());
    }

    @Override
    public int hashCode() {
        int result = getFolderPath().hashCode();
        // Combines the two hashes with multiplier 31, matching the two fields that equals
        // compares.
        result = result * 31 + getFileName().hashCode();
        return result;
    }

    @Override
    public int compareTo(FilesBean another) {
        // Case-insensitive, so "a.txt" and "A.txt" compare as 0. Two equal names in different
        // folders also compare as 0 while not being equal.
        return this.fileName.compareToIgnoreCase(another.getFileName());
    }
}
