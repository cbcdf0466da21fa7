/*
 * Wraps an Apache XML-RPC client so that each public method builds a Vector of positional
 * parameters, sends it through xmlrpcExecute, and turns the returned Maps and Lists into the
 * package's value classes. One piece of shared state, the guest session id, is set by a login with
 * an empty username; every other call substitutes it when given a null session, and logout with a
 * null session clears it. Item writes (putItem, updateItem2) first fetch the item type with
 * getItemType so that createItemMap can convert each detail field by its declared type, then send
 * the item struct and a file list built from local files. Item reads go the other way: getItem
 * flattens detail fields into prefixed string key/values and makes a second round trip for the
 * item type name. Dates travel as java.util.Date and are turned into Calendars on the way in and
 * back into Dates on the way out.
 */
package jp.quadevex.xoonips;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

public class XnpRpc {
    /**
     * Client bound to a single server URL at construction; every remote call in this class goes
     * through it via xmlrpcExecute.
     */
    private XmlRpcClient xmlrpc;
    /**
     * Guest session id, set only by login with an empty username and cleared by logout(null) or by
     * a login with any other username; each method uses it when its session argument is null.
     */
    private String guestSession;

    /**
     * Chunk size for each read in getFileContent; it does not cap file size, because the chunks
     * are accumulated until end of stream.
     */
    static final int FILE_BUFFER_SIZE = 1024;

    /**
     * Values for the id_type argument of the id-based methods; those methods pass whatever string
     * they receive to the server without checking it against these.
     */
    static final String ID_TYPE_ITEM_ID = "item_id";
    static final String ID_TYPE_EXT_ID = "ext_id";

    /**
     * Remote method names, one per public call; getItem, putItem and updateItem2 also call
     * XMLRPC_GETITEMTYPE through getItemType, so each of them makes two round trips.
     */
    static final String XMLRPC_LOGIN = "XooNIps.login";
    static final String XMLRPC_LOGOUT = "XooNIps.logout";
    static final String XMLRPC_GETITEM = "XooNIps.getItem";
    static final String XMLRPC_GETSIMPLEITEMS = "XooNIps.getSimpleItems";
    static final String XMLRPC_PUTITEM = "XooNIps.putItem";
    static final String XMLRPC_REMOVEITEM = "XooNIps.removeItem";
    static final String XMLRPC_UPDATEITEM2 = "XooNIps.updateItem2";
    static final String XMLRPC_GETFILE = "XooNIps.getFile";
    static final String XMLRPC_GETROOTINDEX = "XooNIps.getRootIndex";
    static final String XMLRPC_GETINDEX = "XooNIps.getIndex";
    static final String XMLRPC_GETCHILDINDEXES = "XooNIps.getChildIndexes";
    static final String XMLRPC_SEARCHITEM = "XooNIps.searchItem";
    static final String XMLRPC_GETITEMTYPES = "XooNIps.getItemtypes";
    static final String XMLRPC_GETITEMTYPE = "XooNIps.getItemtype";
    static final String XMLRPC_GETPREFERENCE = "XooNIps.getPreference";
    static final String XMLRPC_GETFILEMETADATA = "XooNIps.getFileMetadata";
    static final String XMLRPC_GETITEMPERMISSION = "XooNIps.getItemPermission";

    static final String TEMPFILE_PREFIX = "XnpRpc";
    /**
     * Keys inside each detail-field struct exchanged with the server: the field name and its
     * value.
     */
    static final String DETAIL_FIELD_KEY_NAME = "name";
    static final String DETAIL_FIELD_KEY_VALUE = "value";

    /**
     * DETAIL_FIELD is the key in the item struct that holds the list of detail-field structs;
     * DETAIL_FIELD_PREFIX is added to names on reading and stripped on writing, so "volume" on the
     * wire is "detail_field.volume" in the client.
     */
    public static final String DETAIL_FIELD = "detail_field";
    public static final String DETAIL_FIELD_PREFIX = "detail_field.";

    /**
     * Public preference names; getPreference returns each entry's name exactly as the server sends
     * it, so callers can compare those keys with these constants.
     */
    public static final String PRE_PRIVATE_INDEX_NUMBER = "private_index_number";
    public static final String PRE_PRIVATE_INDEX_NUMBER_LIMIT = "private_index_number_limit";
    public static final String PRE_PRIVATE_ITEM_NUMBER = "private_item_number";
    public static final String PRE_PRIVATE_ITEM_NUMBER_LIMIT = "private_item_number_limit";
    public static final String PRE_PRIVATE_ITEM_STORAGE = "private_item_storage";
    public static final String PRE_PRIVATE_ITEM_STORAGE_LIMIT = "private_item_storage_limit";
    public static final String PRE_MAXIMUM_FILESIZE = "maximum_filesize";
    public static final String PRE_XOONIPS_VERSION = "version";

    /**
     * Shared pattern with no zone marker, for example "2004-03-05T09:07:00"; getItem uses it to
     * format Date detail values and createItemMap uses it to parse calendar-typed ones, both in
     * the default time zone.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Only builds the client; no network call is made, and guestSession starts null until login is
     * called.
     */
    public XnpRpc(URL url) throws XmlRpcException, IOException {
        xmlrpc = new XmlRpcClient(url);
    }

    /**
     * Central dispatch for every remote call: a result that is itself an XmlRpcException or
     * IOException is rethrown, so callers can cast any value that reaches them to the expected
     * Map, List, Integer or String.
     */
    private Object xmlrpcExecute(String method, Vector parameters) throws XmlRpcException, IOException {
        Object result = xmlrpc.execute(method, parameters);
        if (result instanceof XmlRpcException) {
            throw (XmlRpcException) result;
        } else if (result instanceof IOException) {
            throw (IOException) result;
        }
        return result;
    }

    /**
     * Sends username and password in that order. An empty username is a guest login: the returned
     * session is kept in guestSession and null is returned. Any other username, including null
     * because "".equals(null) is false, clears guestSession and hands the session back, and the
     * caller must pass it to later calls.
     */
    public String login(String username, String password) throws XmlRpcException, IOException {
        Vector parameters = new Vector();
        String session;

        parameters.addElement(username);
        parameters.addElement(password);

        if ("".equals(username)) {
            guestSession = (String) xmlrpcExecute(XMLRPC_LOGIN, parameters);
            return null;
        } else {
            guestSession = null;
            session = (String) xmlrpcExecute(XMLRPC_LOGIN, parameters);
            return session;
        }
    }

    /**
     * A null session means the guest session, which is cleared before the call, so it is gone even
     * if the remote logout throws; the server's result is discarded and an empty string is always
     * returned.
     */
    public String logout(String session) throws XmlRpcException, IOException {
        Vector parameters;

        if (session == null) {
            session = guestSession;
            guestSession = null;
        }

        parameters = new Vector();
        parameters.addElement(session);

        xmlrpcExecute(XMLRPC_LOGOUT, parameters);

        return "";
    }

    /**
     * Fetches one item by id and id_type and turns the struct into an XnpRpcItem through
     * XnpRpcItemFactory. Missing keys or wrong value types surface as NullPointerException,
     * ClassCastException or NumberFormatException rather than as a checked exception.
     */
    public XnpRpcItem getItem(String session, String id, String id_type) throws InstantiationException,
            XmlRpcException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException {
        Vector parameters;
        Map retval;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.addElement(session);
        parameters.addElement(id);
        parameters.addElement(id_type);

        retval = (Map) xmlrpcExecute(XMLRPC_GETITEM, parameters);

        // detail fields (getting)
        List detail_field_result = (List) retval.get(DETAIL_FIELD);
        // Each detail struct becomes a prefixed key with a string value: an Integer 0 is skipped,
        // so a zero int field reads the same as an absent one; other Integers become decimal text,
        // for example {name:"pages", value:12} gives ("detail_field.pages","12"); Strings pass
        // through; Dates are formatted with format; any other value type is dropped.
        List detail_field_vector = new Vector();
        for (Iterator it = detail_field_result.iterator(); it.hasNext();) {
            Map detailField = (Map) it.next();
            if (detailField.get(DETAIL_FIELD_KEY_VALUE) instanceof Integer) {
                if (((Integer) detailField.get(DETAIL_FIELD_KEY_VALUE)).intValue() == 0) {
                    continue;
                }
                detail_field_vector.add(new XnpRpcKeyValue(addDetailFieldPrefix((String) detailField
                        .get(DETAIL_FIELD_KEY_NAME)), ((Integer) detailField.get(DETAIL_FIELD_KEY_VALUE)).toString()));
                continue;
            }
            if (detailField.get(DETAIL_FIELD_KEY_VALUE) instanceof String) {
                detail_field_vector.add(new XnpRpcKeyValue(addDetailFieldPrefix((String) detailField
                        .get(DETAIL_FIELD_KEY_NAME)), (String) detailField.get(DETAIL_FIELD_KEY_VALUE)));
                continue;
            }
            if (detailField.get(DETAIL_FIELD_KEY_VALUE) instanceof Date) {
                detail_field_vector.add(new XnpRpcKeyValue(addDetailFieldPrefix((String) detailField
                        .get(DETAIL_FIELD_KEY_NAME)), format.format((Date) detailField.get(DETAIL_FIELD_KEY_VALUE))));
                continue;
            }
        }

        // Titles and keywords arrive as Vectors of strings, while indexes and related_to arrive as
        // decimal strings that are parsed to ints; an entry that is not numeric throws
        // NumberFormatException.
        String[] titleArray = (String[]) ((Vector) retval.get("titles")).toArray(new String[0]);
        String[] keywordArray = (String[]) ((Vector) retval.get("keywords")).toArray(new String[0]);
        String[] indexes = (String[]) ((Vector) retval.get("indexes")).toArray(new String[0]);
        int[] intIndexes = new int[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            intIndexes[i] = Integer.parseInt(indexes[i]);
        }

        String[] related_to = (String[]) ((Vector) retval.get("related_to")).toArray(new String[0]);
        int[] intRelated_to = new int[related_to.length];
        for (int i = 0; i < related_to.length; i++) {
            intRelated_to[i] = Integer.parseInt(related_to[i]);
        }

        // The calendars are in GMT, but the default zone's raw offset is added to the instant, so
        // their GMT fields read as local wall-clock time; with a UTC+9 default zone, a server time
        // of 00:00 UTC gives calendar fields of 09:00.
        GregorianCalendar last_modified_date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        GregorianCalendar registration_date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        last_modified_date.setTimeInMillis(((Date) retval.get("last_modified_date")).getTime()
                + TimeZone.getDefault().getRawOffset());
        registration_date.setTimeInMillis(((Date) retval.get("registration_date")).getTime()
                + TimeZone.getDefault().getRawOffset());

        // The itemtype id is parsed twice: once to look up the type name through a second remote
        // call, which goes first to the factory, and once as the numeric type; the detail list is
        // copied into an array in the order it was built above.
        return (XnpRpcItemFactory.instance().create(
                getItemType(session, Integer.parseInt((String) retval.get("itemtype"))).getName(),
                Integer.parseInt((String) retval.get("item_id")),
                Integer.parseInt((String) retval.get("itemtype")), (String) retval.get("username"), titleArray,
                keywordArray, (String) retval.get("comment"), (String) retval.get("ext_id"), last_modified_date,
                registration_date, (String) retval.get("creation_year"), (String) retval.get("creation_month"),
                (String) retval.get("creation_mday"), (String) retval.get("lang"), (String) retval.get("url"),
                intIndexes, intRelated_to, (XnpRpcKeyValue[]) detail_field_vector.toArray(new XnpRpcKeyValue[0])));
    }

    /**
     * Item ids are copied into a Vector so they are sent as an XML-RPC array. The result has one
     * entry per struct the server returns, in server order, so its length follows the reply rather
     * than the number of ids asked for. Dates become Calendars in the default zone through
     * getCalendarFromDate.
     */
    public XnpRpcSimpleItem[] getSimpleItems(String session, String[] itemIds, String idType) throws XmlRpcException,
            IOException {
        Vector parameters;
        List retval;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        Vector itemIdsVector = new Vector();
        for (int i = 0; i < itemIds.length; i++) {
            itemIdsVector.add(itemIds[i]);
        }
        parameters.addElement(session);
        parameters.addElement(itemIdsVector);
        parameters.addElement(idType);

        retval = (List) xmlrpcExecute(XMLRPC_GETSIMPLEITEMS, parameters);

        // index fills the array in iteration order and ends equal to retval.size().
        XnpRpcSimpleItem[] simpleItemArray = new XnpRpcSimpleItem[retval.size()];
        int index = 0;

        for (Iterator it = retval.iterator(); it.hasNext();) {
            Map entry = (Map) it.next();

            List titleList = (List) entry.get("titles");
            String[] titles = new String[titleList.size()];
            for (int i = 0; i < titleList.size(); i++) {
                titles[i] = (String) titleList.get(i);
            }
            XnpRpcSimpleItem simpleItem = new XnpRpcSimpleItem((Integer) entry.get("item_id"),
                    (Integer) entry.get("itemtypeid"), titles, (String) entry.get("text"),
                    (String) entry.get("username"), getCalendarFromDate((Date) entry.get("registration_date")),
                    getCalendarFromDate((Date) entry.get("last_modified_date")));

            simpleItemArray[index] = simpleItem;
            index++;
        }
        return simpleItemArray;
    }

    /**
     * The item type must be fetched before createItemMap, which uses its field definitions to type
     * each detail value; file contents are read from disk into memory before the call. The
     * server's Integer result is returned unchanged.
     */
    public int putItem(String session, XnpRpcItem item, XnpRpcFile[] files) throws XmlRpcException, IOException {
        Vector parameters;
        int retval;
        Map itemMap;
        List fileList;

        if (session == null) {
            session = guestSession;
        }

        // Find item type based on the type id in item.
        XnpRpcItemType itemType;
        itemType = getItemType(session, item.getItemType());
        itemMap = createItemMap(item, itemType);
        fileList = createFileList(files);

        parameters = new Vector();
        parameters.add(session);
        parameters.add(itemMap);
        parameters.add(fileList);
        retval = ((Integer) xmlrpcExecute(XMLRPC_PUTITEM, parameters)).intValue();

        return retval;
    }

    /**
     * Each XnpRpcFile becomes a struct holding only the attributes that are set: id is left out
     * when it is 0, size when it is negative, and string attributes when they are null. Data is
     * sent only when the local file exists, and it is read whole into memory. An empty array gives
     * an empty list.
     */
    private List createFileList(XnpRpcFile[] files) throws FileNotFoundException, IOException {
        List list = new Vector();

        for (int i = 0; i < files.length; i++) {
            Map file_ = new Hashtable();
            if (files[i].getId() != 0) {
                file_.put("id", new Integer(files[i].getId()));
            }
            if (files[i].getFileType() != null) {
                file_.put("filetype", files[i].getFileType());
            }
            if (files[i].getOriginalname() != null) {
                file_.put("originalname", files[i].getOriginalname());
            }
            if (files[i].getSize() >= 0) {
                file_.put("size", new Integer(files[i].getSize()));
            }
            if (files[i].getMimetype() != null) {
                file_.put("mimetype", files[i].getMimetype());
            }
            if (files[i].getCaption() != null) {
                file_.put("caption", files[i].getCaption());
            }
            if (files[i].getFile().exists() == true) {
                file_.put("data", this.getFileContent(files[i].getFile()));
            }

            list.add(file_);
        }

        return list;
    }

    /**
     * Clones the calendar so the caller's zone is left unchanged, reads its fields in GMT and
     * builds a Date that reads those fields in the default zone; a calendar at 12:00 UTC becomes a
     * Date whose local time reads 12:00, the reverse of the offset added in getItem.
     */
    private Date calendar2Date(Calendar calendar) {
        Calendar gmt = (Calendar) calendar.clone();
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return (new Date(gmt.get(Calendar.YEAR) - 1900, gmt.get(Calendar.MONTH), gmt.get(Calendar.DATE), gmt
                .get(Calendar.HOUR_OF_DAY), gmt.get(Calendar.MINUTE), gmt.get(Calendar.SECOND)));
    }

    /**
     * Builds the item struct for putItem and updateItem2. item_id is sent only when the id is not
     * -1. ext_id, comment, lang and url fall back to an empty string when null, and the two dates
     * are left out when null. The creation year, month and day are put unconditionally, and
     * Hashtable rejects null values, so those three must be non-null.
     */
    private Map createItemMap(XnpRpcItem item, XnpRpcItemType itemType) {
        Map map = new Hashtable();
        List titles = new Vector();
        List keywords = new Vector();
        List indexes = new Vector();
        List related_to = new Vector();
        List detail_field = new Vector();

        // Arrays are copied into Vectors for XML-RPC; indexes and related_to are sent as Integers,
        // although getItem reads them back as decimal strings.
        for (int i = 0; i < item.getTitles().length; i++) {
            titles.add(item.getTitles()[i]);
        }
        for (int i = 0; i < item.getKeywords().length; i++) {
            keywords.add(item.getKeywords()[i]);
        }
        for (int i = 0; i < item.getIndexes().length; i++) {
            indexes.add(new Integer(item.getIndexes()[i]));
        }
        for (int i = 0; i < item.getRelated_to().length; i++) {
            related_to.add(new Integer(item.getRelated_to()[i]));
        }

        if (item.getId() != -1) {
            map.put("item_id", new Integer(item.getId()));
        }

        map.put("itemtype", new Integer(itemType.getId()));
        map.put("titles", titles);
        map.put("keywords", keywords);
        map.put("indexes", indexes);
        map.put("related_to", related_to);

        if (item.getExt_id() != null) {
            map.put("ext_id", item.getExt_id());
        } else {
            map.put("ext_id", "");
        }

        if (item.getComment() != null) {
            map.put("comment", item.getComment());
        } else {
            map.put("comment", "");
        }

        map.put("creation_year", item.getCreationYear());
        map.put("creation_month", item.getCreationMonth());
        map.put("creation_mday", item.getCreationDay());

        if (item.getRegistration_date() != null) {
            map.put("registration_date", calendar2Date(item.getRegistration_date()));
        }
        if (item.getLast_modified_date() != null) {
            map.put("last_modified_date", calendar2Date(item.getLast_modified_date()));
        }

        if (item.getLang() != null) {
            map.put("lang", item.getLang());
        } else {
            map.put("lang", "");
        }
        if (item.getUrl() != null) {
            map.put("url", item.getUrl());
        } else {
            map.put("url", "");
        }

        // Get item type definition fields from the XooNIps item type.
        // These fields is used for checking a field type of item fields to
        // put.
        // Item type description fields definition
        XnpRpcField[] fields = itemType.getFields();
        // Maps each type field name to its definition. The lookup below uses the item's key
        // exactly as stored, before the prefix is stripped, so a detail value is sent only when
        // its key equals one of the item type's field names.
        Map itemTypeFields = new Hashtable();
        for (int i = 0; i < fields.length; i++) {
            itemTypeFields.put(fields[i].getName(), fields[i]);
        }

        // Data pick up from XnpRpcItem and create data set to send to server.
        XnpRpcKeyValue[] items = item.getDetail_field();
        for (int i = 0; i < items.length; i++) {
            XnpRpcField ddef = (XnpRpcField) itemTypeFields.get(items[i].getKey());
            if (ddef == null || items[i].getValue() == null) {
                // ignore unknown or empty field
                continue;
            }
            // type-aware value data conversion
            Map detailField = new Hashtable();
            String key = removeDetailFieldPrefix(items[i].getKey());
            // Conversion follows the declared type: "int" uses getIntValue, "string" sends the
            // text as is, and "calendar" parses from position 0 with format, so the value must
            // begin with text in the yyyy-MM-dd'T'HH:mm:ss pattern. Fields of any other type are
            // left out silently.
            if (ddef.getType().equals("int")) {
                detailField.put(DETAIL_FIELD_KEY_NAME, key);
                detailField.put(DETAIL_FIELD_KEY_VALUE, new Integer(items[i].getIntValue()));
                detail_field.add(detailField);
            } else if (ddef.getType().equals("string")) {
                detailField.put(DETAIL_FIELD_KEY_NAME, key);
                detailField.put(DETAIL_FIELD_KEY_VALUE, items[i].getValue());
                detail_field.add(detailField);
            } else if (ddef.getType().equals("calendar")) {
                ParsePosition pp = new ParsePosition(0);
                detailField.put(DETAIL_FIELD_KEY_NAME, key);
                detailField.put(DETAIL_FIELD_KEY_VALUE, format.parse(items[i].getValue(), pp));
                detail_field.add(detailField);
            } else {
                continue;
            }
        }
        // The detail list is always present in the struct, even when empty.
        map.put(DETAIL_FIELD, detail_field);

        return map;
    }

    /**
     * Same steps as putItem, plus a fourth positional parameter listing the file ids to remove;
     * the server reads parameters by position, so their order must stay session, item, files,
     * removals.
     */
    public int updateItem2(String session, XnpRpcItem item, XnpRpcFile[] files, int[] removeFiles)
            throws XmlRpcException, IOException {
        Vector parameters;
        int retval;
        Map item_map;
        List file_list;
        List removeFileList;

        if (session == null) {
            session = guestSession;
        }

        XnpRpcItemType itemType;
        itemType = getItemType(session, item.getItemType());
        item_map = createItemMap(item, itemType);
        file_list = createFileList(files);
        removeFileList = createIntegerList(removeFiles);

        parameters = new Vector();
        parameters.add(session);
        parameters.add(item_map);
        parameters.add(file_list);
        parameters.add(removeFileList);
        retval = ((Integer) xmlrpcExecute(XMLRPC_UPDATEITEM2, parameters)).intValue();

        return retval;
    }

    /**
     * Boxes each int for XML-RPC; an empty array gives an empty list.
     */
    private List createIntegerList(int[] intArray) {
        List list = new Vector();
        for (int i = 0; i < intArray.length; i++) {
            list.add(new Integer(intArray[i]));
        }
        return list;
    }

    /**
     * Removes the item identified by id and id_type, and returns the server's Integer result
     * unchanged.
     */
    public int removeItem(String session, String id, String id_type) throws XmlRpcException, IOException {
        Vector parameters;
        int retval;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.addElement(session);
        parameters.addElement(id);
        parameters.addElement(id_type);

        retval = ((Integer) xmlrpcExecute(XMLRPC_REMOVEITEM, parameters)).intValue();

        return retval;
    }

    /**
     * prev_image is sent as a Boolean. The returned bytes are held in memory and then written to
     * filePathName, replacing any existing file there; the stream is closed in finally even if the
     * write fails.
     */
    public File getFile(String session, int id, boolean prev_image, String filePathName) throws XmlRpcException,
            IOException {
        Vector parameters;
        Map retval;
        byte[] data;
        File file;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.addElement(session);
        parameters.addElement(new Integer(id));
        parameters.addElement(new Boolean(prev_image));

        retval = (Map) xmlrpcExecute(XMLRPC_GETFILE, parameters);

        data = (byte[]) retval.get("data");

        file = new File(filePathName);

        // write the received data to the given path.
        FileOutputStream fstream = new FileOutputStream(file);

        try {
            fstream.write(data);
        } finally {
            fstream.close();
        }

        return file;
    }

    /**
     * Shared conversion for getRootIndex, getIndex and getChildIndexes: id and parent must be
     * Integers, and name, open_level and path must be Strings.
     */
    private static XnpRpcIndex map2XnpRpcIndex(Map map) {
        return new XnpRpcIndex((Integer) map.get("id"), (String) map.get("name"), (Integer) map.get("parent"),
                (String) map.get("open_level"), (String) map.get("path"));
    }

    /**
     * Sends the session and the user string, and converts the single index struct the server
     * returns.
     */
    public XnpRpcIndex getRootIndex(String session, String user) throws XmlRpcException, IOException {
        Vector parameters;
        Map retval;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.addElement(session);
        parameters.addElement(user);

        retval = (Map) xmlrpcExecute(XMLRPC_GETROOTINDEX, parameters);

        return (map2XnpRpcIndex(retval));
    }

    public XnpRpcIndex getIndex(String session, int id) throws XmlRpcException, IOException {
        Vector parameters;
        Map retval;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.addElement(session);
        parameters.addElement(new Integer(id));

        retval = (Map) xmlrpcExecute(XMLRPC_GETINDEX, parameters);

        return (map2XnpRpcIndex(retval));
    }

    /**
     * Children come back in server order, one XnpRpcIndex per struct; an empty list gives an empty
     * array.
     */
    public XnpRpcIndex[] getChildIndexes(String session, int id) throws XmlRpcException, IOException {
        Vector parameters;
        List retval;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.addElement(session);
        parameters.addElement(new Integer(id));

        retval = (List) xmlrpcExecute(XMLRPC_GETCHILDINDEXES, parameters);

        XnpRpcIndex[] xnpRpcIndexes = new XnpRpcIndex[retval.size()];
        for (int i = 0; i < retval.size(); i++) {
            xnpRpcIndexes[i] = map2XnpRpcIndex((Map) retval.get(i));
        }

        return xnpRpcIndexes;
    }

    /**
     * Parameters are positional: session, keyword, offset, limit, type, mode, with offset and
     * limit boxed as Integers. Each result pairs the item id with the matchfor value the server
     * reports.
     */
    public XnpRpcSearchResult[] searchItem(String session, String keyword, int offset, int limit, String type,
            String mode) throws XmlRpcException, IOException {
        Vector parameters;
        List std_retval;

        if (session == null) {
            session = guestSession;
        }

        // call XML-RPC method.
        parameters = new Vector();
        parameters.addElement(session);
        parameters.addElement(keyword);
        parameters.addElement(new Integer(offset));
        parameters.addElement(new Integer(limit));
        parameters.addElement(type);
        parameters.addElement(mode);

        std_retval = (List) xmlrpcExecute(XMLRPC_SEARCHITEM, parameters);

        int size = std_retval.size();
        XnpRpcSearchResult[] array = new XnpRpcSearchResult[size];
        for (int i = 0; i < size; i++) {
            Map map = (Map) std_retval.get(i);
            array[i] = new XnpRpcSearchResult((Integer) map.get("item"), (Integer) map.get("matchfor"));
        }
        return array;
    }

    /**
     * Returns headers only, holding id, name, title and description; field definitions require
     * getItemType for each id.
     */
    public XnpRpcItemTypeHeader[] getItemTypes(String session) throws XmlRpcException, IOException {
        Vector parameters;
        List std_types;

        if (session == null) {
            session = guestSession;
        }

        Vector headers = new Vector();
        parameters = new Vector();
        parameters.add(session);
        std_types = (List) xmlrpcExecute(XMLRPC_GETITEMTYPES, parameters);
        for (Iterator it = std_types.iterator(); it.hasNext();) {
            Map map = (Map) it.next();
            headers.add(new XnpRpcItemTypeHeader(((Integer) map.get("id")).intValue(), (String) map.get("name"),
                    (String) map.get("title"), (String) map.get("description")));
        }
        // copyInto needs an array at least as large as the Vector, which the exact size here
        // guarantees.
        XnpRpcItemTypeHeader[] itemtypes = new XnpRpcItemTypeHeader[headers.size()];
        headers.copyInto(itemtypes);
        return itemtypes;
    }

    /**
     * Also called inside getItem, putItem and updateItem2 to resolve an item's type. The fields
     * list must be present, and its structs are converted by createXmlRpcFieldsFromFieldStructure.
     */
    public XnpRpcItemType getItemType(String session, int id) throws XmlRpcException, IOException {
        Vector parameters;
        Map std_detail;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.add(session);
        parameters.add(new Integer(id));

        std_detail = (Map) xmlrpcExecute(XMLRPC_GETITEMTYPE, parameters);

        XnpRpcField[] fields = createXmlRpcFieldsFromFieldStructure((List) std_detail.get("fields"));
        return new XnpRpcItemType((Integer) std_detail.get("id"), (String) std_detail.get("name"),
                (String) std_detail.get("title"), (String) std_detail.get("description"), fields,
                (String) std_detail.get("mainfile"), (String) std_detail.get("previewfile"));
    }

    /**
     * A missing options list is treated as empty. The two option arrays are parallel, so index i
     * holds an option value and its display name, and the has-options flag is true exactly when
     * the list is non-empty. required, multiple and readonly must be present Booleans, or unboxing
     * throws.
     */
    private XnpRpcField[] createXmlRpcFieldsFromFieldStructure(List xmlrpcFields) {
        Iterator fieldIt = xmlrpcFields.iterator();
        Vector fields = new Vector();
        while (fieldIt.hasNext()) {
            Map field = (Map) fieldIt.next();
            List options = (List) field.get("options");
            if (options == null) {
                options = new Vector();
            }
            String[] optionStrings = new String[options.size()];
            String[] optionDisplayNames = new String[options.size()];
            int i = 0;
            // i advances in the loop header together with the iterator, so each option lands at
            // the next array slot.
            for (Iterator optionIt = options.iterator(); optionIt.hasNext(); i++) {
                Map option = (Map) optionIt.next();
                optionStrings[i] = (String) option.get("option");
                optionDisplayNames[i] = (String) option.get("display_name");
            }
            XnpRpcField fld = new XnpRpcField((String) field.get("name"), (String) field.get("display_name"),
                    (String) field.get("type"), ((Boolean) field.get("required")).booleanValue(), ((Boolean) field
                            .get("multiple")).booleanValue(), ((Boolean) field.get("readonly")).booleanValue(), options
                            .isEmpty() == false, optionStrings, optionDisplayNames);
            fields.add(fld);
        }
        XnpRpcField[] fieldArray = new XnpRpcField[fields.size()];
        fields.copyInto(fieldArray);
        return fieldArray;
    }

    /**
     * Each preference becomes a name with an int value, so every "value" the server returns must
     * be an Integer; the array keeps server order.
     */
    public XnpRpcKeyValue[] getPreference(String session) throws XmlRpcException, IOException {
        Vector parameters;
        List std_preferences;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.add(session);

        std_preferences = (List) xmlrpcExecute(XMLRPC_GETPREFERENCE, parameters);

        XnpRpcKeyValue[] xnpRpcKeyValues = new XnpRpcKeyValue[std_preferences.size()];
        for (int i = 0; i < std_preferences.size(); i++) {
            Map map = (Map) std_preferences.get(i);
            xnpRpcKeyValues[i] = new XnpRpcKeyValue((String) map.get("name"), ((Integer) map.get("value")).intValue());
        }

        return xnpRpcKeyValues;
    }

    /**
     * Always prepends, even when the key already carries the prefix: "volume" becomes
     * "detail_field.volume".
     */
    private String addDetailFieldPrefix(String key) {
        StringBuffer buf = new StringBuffer();
        buf.append(DETAIL_FIELD_PREFIX).append(key);
        return buf.toString();
    }

    /**
     * Strips one leading prefix if present, so "detail_field.volume" becomes "volume"; keys
     * without it are returned unchanged.
     */
    private String removeDetailFieldPrefix(String key) {
        String result = key;
        if (result.startsWith(DETAIL_FIELD_PREFIX)) {
            result = result.substring(DETAIL_FIELD_PREFIX.length());
        }
        return result;
    }

    /**
     * Reads the file in FILE_BUFFER_SIZE chunks until read returns -1, appending only the l bytes
     * actually read each time; the input stream is closed in finally, and the in-memory output
     * needs no closing.
     */
    private byte[] getFileContent(File file) throws FileNotFoundException, IOException {
        FileInputStream is;
        int l = 0;
        byte buf[] = new byte[FILE_BUFFER_SIZE];
        ByteArrayOutputStream os;

        is = new FileInputStream(file);
        os = new ByteArrayOutputStream();

        try {
            for (l = is.read(buf); l != -1; l = is.read(buf)) {
                os.write(buf, 0, l);
            }
        } finally {
            is.close();
        }

        return os.toByteArray();
    }

    /**
     * Every Integer field (id, size, download_count, download_count_sum) must be present, or
     * unboxing throws; thumbnail bytes are passed through as is, and the dates become default-zone
     * Calendars.
     */
    public XnpRpcFile getFileMetadata(String session, int id) throws XmlRpcException, IOException {
        Vector parameters;
        Map std_meta;
        XnpRpcFile rpcfile;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.add(session);
        parameters.add(new Integer(id));

        std_meta = (Map) xmlrpcExecute(XMLRPC_GETFILEMETADATA, parameters);
        rpcfile = new XnpRpcFile(((Integer) std_meta.get("id")).intValue(), (String) std_meta.get("filetype"),
                (String) std_meta.get("originalname"), ((Integer) std_meta.get("size")).intValue(),
                (String) std_meta.get("mimetype"), (String) std_meta.get("caption"), (byte[]) std_meta.get("thumbnail"),
                getCalendarFromDate((Date) std_meta.get("registration_date")),
                getCalendarFromDate((Date) std_meta.get("last_modified_date")),
                ((Integer) std_meta.get("download_count")).intValue(), ((Integer) std_meta.get("download_count_sum"))
                        .intValue());

        return rpcfile;
    }

    /**
     * Keeps the same instant in the default zone, unlike the raw-offset shift applied in getItem.
     */
    private Calendar getCalendarFromDate(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Reads the read, write and delete flags as Booleans; the delete key comes from
     * XnpRpcItemPermission.FIELD_DELETE, and a missing flag makes unboxing throw.
     */
    public XnpRpcItemPermission getItemPermission(String session, String id, String id_type) throws XmlRpcException,
            IOException {
        Vector parameters;
        Map map;

        if (session == null) {
            session = guestSession;
        }

        parameters = new Vector();
        parameters.add(session);
        parameters.add(id);
        parameters.add(id_type);

        map = (Map) xmlrpcExecute(XMLRPC_GETITEMPERMISSION, parameters);

        return (new XnpRpcItemPermission(((Boolean) map.get("read")).booleanValue(), ((Boolean) map.get("write"))
                .booleanValue(), ((Boolean) map.get(XnpRpcItemPermission.FIELD_DELETE)).booleanValue()));
    }
}
