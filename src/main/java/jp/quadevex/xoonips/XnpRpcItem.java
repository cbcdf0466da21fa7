/*
 * Carries an item in the form XnpRpc sends and receives it. It holds the base values, the indexes
 * and related items as id arrays, and the detail fields as key/value pairs. The twelve-argument
 * constructor builds a new item with the id -1. The seventeen-argument one calls it first and then
 * adds the id, user name, URL and dates that only a stored item has. Arrays are kept as given, and
 * only detail_field can be replaced later, by a subclass.
 */
package jp.quadevex.xoonips;

import java.util.Calendar;

/**
 * An item as XnpRpc sends and receives it. The creation date travels as three strings, as on the
 * wire. A new item has the id -1, so that createItemMap leaves item_id out.
 */
public class XnpRpcItem
{
    private int id;
    private int itemType;
    /**
     * Filled from the uid argument of the full constructor and null for a new item.
     */
    private String username;
    private String[] titles;
    private String[] keywords;
    /**
     * Holds the description argument. getComment returns it.
     */
    private String comment;
    private String ext_id;
    private Calendar last_modified_date;
    private Calendar registration_date;
    /**
     * The creation year, month and day stay separate strings, such as "5" for the month, and are
     * not combined into a Calendar.
     */
    private String creation_year;
    private String creation_month;
    private String creation_mday;
    private String lang;
    private String url;
    private int[] indexes;
    private int[] related_to;

    /** Subclasses may rewrite it in their constructors. */
    protected XnpRpcKeyValue[] detail_field;

    public XnpRpcItem(int id, int itemTypeId, String uid, String[] titles, String[] keywords, String description, String ext_id, Calendar last_modified_date, Calendar registration_date, String creation_year, String creation_month, String creation_mday, String lang, String url, int[] indexes, int[] related_to, XnpRpcKeyValue[] detail_field) {
        // The delegated constructor first sets the id to -1, and the next line then overwrites it
        // with the stored item's id.
        this(itemTypeId, titles, keywords, description, ext_id, creation_year, creation_month, creation_mday, lang, indexes, related_to, detail_field);
        this.id = id;
        this.username = uid;
        this.last_modified_date = last_modified_date;
        this.registration_date = registration_date;
        this.url = url;
    }

    /**
     * A new item: no id, uid, url or dates.
     */
    public XnpRpcItem(int itemTypeId, String[] titles, String[] keywords, String description, String ext_id, String creation_year, String creation_month, String creation_mday, String lang, int[] indexes, int[] related_to, XnpRpcKeyValue[] detail_field) {
        // -1 marks an item that is not yet stored on the server.
        this.id = -1;
        this.itemType = itemTypeId;
        this.titles = titles;
        this.keywords = keywords;
        this.comment = description;
        this.ext_id = ext_id;
        this.creation_year = creation_year;
        this.creation_month = creation_month;
        this.creation_mday = creation_mday;
        this.lang = lang;
        this.indexes = indexes;
        this.related_to = related_to;
        this.detail_field = detail_field;
    }

    public int getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public String getUsername() {
        return username;
    }

    public String[] getTitles() {
        return titles;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public String getComment() {
        return comment;
    }

    public String getExt_id() {
        return ext_id;
    }

    public Calendar getLast_modified_date() {
        return last_modified_date;
    }

    public Calendar getRegistration_date() {
        return registration_date;
    }

    public String getCreationYear() {
        return creation_year;
    }

    public String getCreationMonth() {
        return creation_month;
    }

    public String getCreationDay() {
        return creation_mday;
    }

    public String getLang() {
        return lang;
    }

    public String getUrl() {
        return url;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public int[] getRelated_to() {
        return related_to;
    }

    public XnpRpcKeyValue[] getDetail_field() {
        return detail_field;
    }
}
