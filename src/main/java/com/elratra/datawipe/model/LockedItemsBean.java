/*
 * Model for one row of the locked-items table, with the table and column names as constants.
 * Identity is the uid alone: id is ignored by equals and hashCode. Two rows with the same uid but
 * different ids are therefore equal. The uid must be non-null before these are called.
 */
package com.elratra.datawipe.model;

public class LockedItemsBean {
    public static final String TABLE_NAME = "_locked_items_table";
    public static final String ID = "_id";
    public static final String UID = "_uid";


    private long id;

    private String uid;

    public long getId() {
        return id;
    }

    public LockedItemsBean setId(long id) {
        this.id = id;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public LockedItemsBean setUid(String uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LockedItemsBean)) return false;
        LockedItemsBean other = (LockedItemsBean) obj;
        return this.getUid().equals(other.getUid());
    }

    @Override
    public int hashCode() {
        return getUid().hashCode();
    }
}
