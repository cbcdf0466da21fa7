/*
 * Holds the short form of one item that getSimpleItems returns: its id, type id, titles, text,
 * owner's user name and two dates. It is set once and then only read.
 */
package jp.quadevex.xoonips;

import java.util.Calendar;

/**
 * One entry of getSimpleItems: the fields that a list shows.
 */
public class XnpRpcSimpleItem {
    private int id;
    private int itemType;
    private String[] titles;
    private String text;
    private String username;
    private Calendar registrationDate;
    private Calendar lastUpdatedDate;

    public XnpRpcSimpleItem(Integer id, Integer itemType, String[] titles, String text, String username,
            Calendar registrationDate, Calendar lastUpdatedDate) {
        // The boxed id and item type are unboxed at once, so a null for either throws
        // NullPointerException.
        this.id = id.intValue();
        this.itemType = itemType.intValue();
        this.titles = titles;
        this.text = text;
        this.username = username;
        this.registrationDate = registrationDate;
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public int getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Despite the singular name, this returns the whole titles array as stored.
     */
    public String[] getTitle() {
        return titles;
    }

    public String getText() {
        return text;
    }

    public String getUsername() {
        return username;
    }

    public Calendar getRegistrationDate() {
        return registrationDate;
    }

    public Calendar getLastUpdatedDate() {
        return lastUpdatedDate;
    }
}
