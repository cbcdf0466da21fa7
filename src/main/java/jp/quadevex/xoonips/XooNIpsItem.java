package jp.quadevex.xoonips;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

/**
 * アイテムを表すクラスです。<br>
 * Values are kept by field name, the base fields too under the constants below: a STRING field
 * holds text, a DATE field a Calendar (given and shown as text in XnpRpc's pattern) and a FILE
 * field XooNIpsFile objects.
 */
public class XooNIpsItem {
    public static final String ITEM_ID = "item_id";
    public static final String ITEMTYPE = "itemtype";
    public static final String USERNAME = "username";
    public static final String TITLES = "titles";
    public static final String KEYWORDS = "keywords";
    public static final String COMMENT = "comment";
    public static final String EXT_ID = "ext_id";
    public static final String LAST_UPDATE_DATE = "last_modified_date";
    public static final String REGISTRATION_DATE = "registration_date";
    public static final String LANG = "lang";
    public static final String URL = "url";
    public static final String INDEXES = "indexes";
    public static final String RELATED_TO = "related_to";

    /**
     * The pattern XnpRpc writes and reads detail-field dates in, in the default time zone.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private XooNIpsItemType type;
    private Map values = new Hashtable();
    private Vector removeFiles = new Vector();
    private boolean registered = false;

    public XooNIpsItem(XooNIpsItemType type) {
        this.type = type;
    }

    public XooNIpsItemType getItemType() {
        return type;
    }

    public int getItemTypeID() {
        return type.getItemTypeID();
    }

    public String[] getFieldNames() {
        return type.getFieldNames();
    }

    public String getFieldType(String fieldName) throws XooNIpsException {
        return type.getFieldType(fieldName);
    }

    /**
     * The values of a field, created empty on first use.
     */
    private Vector getList(String fieldName) {
        Vector list = (Vector) values.get(fieldName);
        if (list == null) {
            list = new Vector();
            values.put(fieldName, list);
        }
        return list;
    }

    public int getCount(String fieldName) {
        return getList(fieldName).size();
    }

    /**
     * The first value as text, or null when there is none. A DATE value is formatted; a FILE field
     * is read with getFile.
     */
    public String getValue(String fieldName) {
        if (getCount(fieldName) == 0) {
            return null;
        }
        return getValues(fieldName)[0];
    }

    public String[] getValues(String fieldName) {
        Vector list = getList(fieldName);
        String[] texts = new String[list.size()];
        for (int i = 0; i < texts.length; i++) {
            if (list.get(i) instanceof Calendar) {
                texts[i] = format.format(((Calendar) list.get(i)).getTime());
            } else {
                texts[i] = (String) list.get(i);
            }
        }
        return texts;
    }

    /**
     * Replaces the values of the field with this one.
     */
    public void putValue(String fieldName, String value) {
        Vector list = new Vector();
        list.add(value);
        values.put(fieldName, list);
    }

    public void putDateValue(String fieldName, Calendar value) {
        Vector list = new Vector();
        list.add(value);
        values.put(fieldName, list);
    }

    private void putValues(String fieldName, String[] value) {
        Vector list = new Vector();
        for (int i = 0; i < value.length; i++) {
            list.add(value[i]);
        }
        values.put(fieldName, list);
    }

    /**
     * Adds a value to a STRING field, or to a DATE field as text in XnpRpc's pattern. A FILE
     * field takes its files with addFile.
     */
    public void addValue(String fieldName, String value) throws XooNIpsException, ParseException {
        String fieldType = getFieldType(fieldName);
        if (fieldType.equals(XooNIpsItemType.DateType)) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(format.parse(value));
            getList(fieldName).add(calendar);
        } else if (fieldType.equals(XooNIpsItemType.FileType)) {
            throw new XooNIpsException("Error FILE field:" + fieldName);
        } else {
            getList(fieldName).add(value);
        }
    }

    /**
     * A value as the server sends it: for a FILE field the id of a stored file, whose metadata is
     * read through the session; any other goes to addValue(fieldName, value).
     */
    void addValue(XooNIpsSession session, String fieldName, String value) throws XooNIpsException,
            IOException, XmlRpcException {
        if (getFieldType(fieldName).equals(XooNIpsItemType.FileType)) {
            getList(fieldName).add(session.downloadFileMetadata(Integer.parseInt(value)));
            return;
        }
        try {
            addValue(fieldName, value);
        } catch (ParseException e) {
            throw new XooNIpsException(e.getMessage());
        }
    }

    public XooNIpsFile getFile(String fieldName, int index) {
        return (XooNIpsFile) getList(fieldName).get(index);
    }

    /**
     * The file takes the field's name without "detail_field." as its file type name, which ties
     * the upload to the field.
     */
    public void addFile(String fieldName, XooNIpsFile file) throws XooNIpsException {
        if (!getFieldType(fieldName).equals(XooNIpsItemType.FileType)) {
            throw new XooNIpsException("Error Not FILE field:" + fieldName);
        }
        String fileType = fieldName;
        if (fileType.startsWith(XnpRpc.DETAIL_FIELD_PREFIX)) {
            fileType = fileType.substring(XnpRpc.DETAIL_FIELD_PREFIX.length());
        }
        file.setFileTypeName(fileType);
        getList(fieldName).add(file);
    }

    /**
     * A removed file that is stored on the server is removed from it by the next update.
     */
    public void removeFile(String fieldName, XooNIpsFile file) {
        if (getList(fieldName).remove(file) && file.getUploadFlag()) {
            removeFiles.add(file);
        }
    }

    XooNIpsFile[] getRemoveFiles() {
        return (XooNIpsFile[]) removeFiles.toArray(new XooNIpsFile[0]);
    }

    boolean getRegisteredFlag() {
        return registered;
    }

    void setRegisteredFlag(boolean registered) {
        this.registered = registered;
    }

    /**
     * -1 until the item is registered.
     */
    public int getItemID() {
        if (getValue(ITEM_ID) == null) {
            return -1;
        }
        return Integer.parseInt(getValue(ITEM_ID));
    }

    void setItemID(int id) {
        putValue(ITEM_ID, String.valueOf(id));
    }

    public String[] getTitles() {
        return getValues(TITLES);
    }

    public void setTitles(String[] titles) {
        putValues(TITLES, titles);
    }

    public String[] getKeywords() {
        return getValues(KEYWORDS);
    }

    public void setKeywords(String[] keywords) {
        putValues(KEYWORDS, keywords);
    }

    public String getComment() {
        return getValue(COMMENT);
    }

    public void setComment(String comment) {
        putValue(COMMENT, comment);
    }

    public String getExt_id() {
        return getValue(EXT_ID);
    }

    public void setExt_id(String ext_id) {
        putValue(EXT_ID, ext_id);
    }

    public String getLang() {
        return getValue(LANG);
    }

    public void setLang(String lang) {
        putValue(LANG, lang);
    }

    public String getUrl() {
        return getValue(URL);
    }

    public Calendar getLastUpdateDate() {
        return getCount(LAST_UPDATE_DATE) == 0 ? null : (Calendar) getList(LAST_UPDATE_DATE).get(0);
    }

    public Calendar getRegistrationDate() {
        return getCount(REGISTRATION_DATE) == 0 ? null : (Calendar) getList(REGISTRATION_DATE).get(0);
    }

    public int[] getIndexes() {
        return toInts(getValues(INDEXES));
    }

    public void setIndexes(int[] indexes) {
        putValues(INDEXES, toStrings(indexes));
    }

    public int[] getRelatedTos() {
        return toInts(getValues(RELATED_TO));
    }

    public void setRelatedTos(int[] relatedTos) {
        putValues(RELATED_TO, toStrings(relatedTos));
    }

    private static int[] toInts(String[] texts) {
        int[] ints = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            ints[i] = Integer.parseInt(texts[i]);
        }
        return ints;
    }

    private static String[] toStrings(int[] ints) {
        String[] texts = new String[ints.length];
        for (int i = 0; i < ints.length; i++) {
            texts[i] = String.valueOf(ints[i]);
        }
        return texts;
    }
}
