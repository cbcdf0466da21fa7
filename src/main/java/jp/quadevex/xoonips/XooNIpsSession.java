/*
 * Wraps an XML-RPC connection to a XooNIps server behind one logged-in session, converting its
 * wire records (indexes, items, item types, files, preferences) into this package's own objects.
 * Each constructor logs in and keeps the session string plus the credentials, so that every remote
 * call can go through the same pattern: try, and on a lone server error with code 101 log in again
 * via reconnectIfSessionTimeout and try once more. Item-type descriptions are fetched once and
 * cached in typeMap, which item reads, simple-item listings and type listings all share. close()
 * logs out and marks the session invalid, after which a code 101 error is rethrown instead of
 * triggering a new login. Instances hold mutable session state and no locking.
 */
package jp.quadevex.xoonips;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

// This API is not ThreadSafe.
/**
 * XooNIps Session Object. This object provide information about site and
 * handling remote server
 */
public class XooNIpsSession {
    /**
     * Session token returned by the last successful login; every remote call passes it, and
     * reconnectIfSessionTimeout replaces it.
     */
    private String session;

    /**
     * Cleared by close() and while a re-login is in progress; only while true will a code 101
     * error lead to a new login.
     */
    private boolean isSessionValid;

    /**
     * Kept with lastPassword so that a re-login can repeat the original credentials; both are
     * empty strings for an anonymous session.
     */
    private String lastUserid;

    private String lastPassword;

    private XnpRpc port;

    /**
     * Cache from Integer item-type ID to XooNIpsItemType, filled lazily by getItemTypeInformation
     * and never emptied for the life of the session.
     */
    private Map typeMap;

    /**
     * Passed alongside each item ID string so the server reads it as an item ID (used by getItem,
     * getSimpleItems, removeItem and getItemPermission).
     */
    private static String ITEMID_TYPE = "item_id";

    /**
     * What the server tells anyone, read as guest before a session is opened: each preference's
     * name (XnpRpc's PRE_* constants) mapped to its value. A server fault becomes an IOException.
     */
    public static Map getSiteInfomation(URL baseurl) throws IOException {
        // Uses its own short-lived XnpRpc with an empty-credential login and a null session for
        // the preference and logout calls, so it needs no XooNIpsSession instance.
        Map info = new Hashtable();
        try {
            XnpRpc rpc = new XnpRpc(baseurl);
            rpc.login("", "");
            XnpRpcKeyValue[] preferences = rpc.getPreference(null);
            rpc.logout(null);
            for (int i = 0; i < preferences.length; i++) {
                // Every preference is stored as an Integer via getIntValue, whatever its kind on
                // the server.
                info.put(preferences[i].getKey(), new Integer(preferences[i].getIntValue()));
            }
        } catch (XmlRpcException xre) {
            // Only the message is carried over; the original exception is not chained.
            throw new IOException(xre.getMessage());
        }
        return info;
    }

    /**
     * コンストラクタ
     * 
     * @param baseurl
     *            サイトのURL
     * @param userid
     *            User ID
     * @param password
     *            パスワード
     */
    public XooNIpsSession(URL baseurl, String userid, String password)
            throws XooNIpsException, XmlRpcException, IOException {
        // Credentials are checked before any network traffic, so a missing user ID or password
        // fails fast with a XooNIpsException.
        if (userid == null || userid.equals("")) {
            throw new XooNIpsException("Error No User Name");
        }
        if (password == null || password.equals("")) {
            throw new XooNIpsException("Error No Password");
        }
        try {
            port = new XnpRpc(baseurl);
            session = port.login(userid, password);
        } catch (XmlRpcException xre) {
            // A login rejected by the server surfaces as a XooNIpsException built from the fault,
            // not as the raw XmlRpcException.
            throw XooNIpsException.extractXooNIpsServerError(xre);
        }
        isSessionValid = true;
        lastUserid = userid;
        lastPassword = password;
        typeMap = new TreeMap();
    }

    /**
     * 匿名アクセス用コンストラクタ
     * 
     * @param baseurl
     *            サイトのURL
     */
    public XooNIpsSession(URL baseurl) throws XooNIpsException,
            XmlRpcException, IOException {
        try {
            port = new XnpRpc(baseurl);
            session = port.login("", "");
        } catch (XmlRpcException xre) {
            throw XooNIpsException.extractXooNIpsServerError(xre);
        }
        isSessionValid = true;
        lastUserid = "";
        lastPassword = "";
        typeMap = new TreeMap();
    }

    /**
     * Decides whether a failed call may be retried: exactly one server message with code 101 on a
     * still-valid session causes a fresh login with the stored credentials and a normal return,
     * letting the caller's loop try again; any other fault, or a 101 after close(), is thrown as a
     * XooNIpsException.
     */
    private void reconnectIfSessionTimeout(XmlRpcException xre)
            throws XooNIpsException, IOException, XmlRpcException {
        XooNIpsException xne = XooNIpsException.extractXooNIpsServerError(xre);
        if (isSessionValid && xne.countMessage() == 1 && xne.getCode(0) == 101) {
            // Held false during the login so that a failure there leaves the session marked
            // invalid and later 101 errors are rethrown rather than retried.
            isSessionValid = false;
            try {
                session = port.login(lastUserid, lastPassword);
            } catch (XmlRpcException xre2) {
                throw XooNIpsException.extractXooNIpsServerError(xre2);
            }
            isSessionValid = true;
        } else {
            throw xne;
        }
    }

    /**
     * ログアウトしてセッションを閉じる
     */
    public void close() throws IOException {
        try {
            // Invalidated before the logout call so that even a failed logout prevents any later
            // automatic re-login.
            isSessionValid = false;
            port.logout(session);
        } catch (XmlRpcException xre) {
            try {
                XooNIpsException xNIpsE = XooNIpsException
                        .extractXooNIpsServerError(xre);
                // A lone code 101 error on logout means there is no session left to close, so it
                // is ignored; other faults are printed and never thrown.
                if (!(xNIpsE.countMessage() == 1 && xNIpsE.getCode(0) == 101)) {
                    xNIpsE.printStackTrace();
                }
            } catch (Exception e) {
                // If the fault cannot be parsed into a XooNIpsException, the raw XML-RPC exception
                // is printed instead.
                xre.printStackTrace();
            }
        }
    }

    /**
     * Converts a wire index into a XooNIpsIndex bound to this session, so the index can call back
     * through it.
     */
    private XooNIpsIndex xnpRpcIndex2XooNIpsIndex(XnpRpcIndex xrindex) {
        int parent;
        // rootIndexのParent IDは-1
        parent = xrindex.getParent();
        // For example a server parent of 1 becomes -1, while a parent of 7 stays 7.
        if (parent == 1) {
            parent = -1;
        }
        return new XooNIpsIndex(this, xrindex.getId(), xrindex.getName(),
                parent, xrindex.getOpenLevel(), xrindex.getPathName());
    }

    /**
     * ルートIndex情報を取得します。
     * 
     * @param rootname
     *            ルートIndexの名前を指定します。
     */
    public XooNIpsIndex getRootIndex(String rootname) throws XooNIpsException,
            Exception {
        XnpRpcIndex xnpRpcIndex = null;
        // At most two attempts: the first may end in a re-login through reconnectIfSessionTimeout,
        // the second runs with the new session; any other fault propagates.
        for (int i = 0; i < 2; i++) {
            try {
                xnpRpcIndex = port.getRootIndex(session, rootname);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        return xnpRpcIndex2XooNIpsIndex(xnpRpcIndex);
    }

    /**
     * このIndexの配下にある子Index情報を列挙します。結果は配列の形で返されるためイテレータで順次処理してください。
     * Pagingはありません
     * 
     * @param xindex
     *            親Indexを示すオブジェクトを指定します。
     */
    public XooNIpsIndex[] getSubIndex(XooNIpsIndex xindex)
            throws XooNIpsException, XmlRpcException, IOException {
        // Delegates to the ID overload using the index's number.
        return getSubIndex(xindex.getIndexNo());
    }

    /**
     * このIndexの配下にある子Index情報を列挙します。結果は配列の形で返されるためイテレータで順次処理してください。
     * Pagingはありません
     * 
     * @param indexno
     *            親IndexのIDを指定します。
     */
    public XooNIpsIndex[] getSubIndex(int indexno) throws XooNIpsException,
            XmlRpcException, IOException {
        XnpRpcIndex[] indexes = null;
        for (int i = 0; i < 2; i++) {
            try {
                indexes = port.getChildIndexes(session, indexno);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        // Each child is converted with the same parent remapping as getRootIndex, keeping the
        // server's order.
        XooNIpsIndex[] xindex = new XooNIpsIndex[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            xindex[i] = xnpRpcIndex2XooNIpsIndex(indexes[i]);
        }
        return xindex;
    }

    /**
     * 指定IDのIndex情報を取得します(that's all)。
     */
    public XooNIpsIndex getIndex(int indexID) throws XmlRpcException,
            XooNIpsException, IOException {
        XnpRpcIndex xindex = null;
        for (int i = 0; i < 2; i++) {
            try {
                xindex = port.getIndex(session, indexID);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        return xnpRpcIndex2XooNIpsIndex(xindex);
    }

    /**
     * XooNIps内での検索結果を取得します。結果はPagingこそされませんが、各XooNIpsSearchResultでの
     * Iterator単位でキャッシュ分を取得して返す際にCacheing管理されます。
     */
    public XooNIpsSearchResult search(XooNIpsQuery query)
            throws XmlRpcException, IOException, XooNIpsException {
        XnpRpcSearchResult[] sres = null;
        String sort = query.getSortField();
        String order_type = query.getSortDirection();
        // Missing sort settings default to sorting by title in ascending order.
        if (sort == null)
            sort = "title";
        if (order_type == null)
            order_type = "asc";
        for (int i = 0; i < 2; i++) {
            try {
                // Start and limit are both 0, and every hit returned by this one call is handed to
                // the result object together with its count.
                sres = port.searchItem(session, query.getQueryXML(), 0/* start */, 0/* limit */, sort, order_type);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        XooNIpsSearchResult result = new XooNIpsSearchResult(query, this, 50);
        result.addResult(sres.length, sres);
        return result;
    }

    /**
     * Package-private: fetches the file's content from the server into a local File under the
     * given name; returns null only when neither of the two attempts returns normally.
     */
    File downloadFile(int fileID, String filename) throws IOException,
            XooNIpsException, XmlRpcException {
        for (int i = 0; i < 2; i++) {
            try {
                return port.getFile(session, fileID, true, filename);
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        return null;
    }

    /**
     * アイテム種別一覧を取得します。 権限によって参照できるアイテム種別の多寡は変動する可能性があります。
     */
    public XooNIpsItemType[] getItemTypeList() throws XmlRpcException,
            IOException, XooNIpsException, InstantiationException,
            IllegalAccessException, NoSuchMethodException,
            InvocationTargetException, ClassNotFoundException {
        XnpRpcItemTypeHeader[] rawItemTypes = null;
        for (int i = 0; i < 2; i++) {
            try {
                rawItemTypes = port.getItemTypes(session);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        // One getItemTypeInformation call per header, so each type not yet cached costs one extra
        // request; cached types are reused.
        XooNIpsItemType[] it = new XooNIpsItemType[rawItemTypes.length];
        for (int i = 0; i < rawItemTypes.length; i++) {
            it[i] = getItemTypeInformation(rawItemTypes[i].getId());
        }
        return it;
    }

    /**
     * Returns the cached type for the ID, building it from the server's description on first use:
     * each field type string is mapped to this package's constants and an unrecognised one aborts
     * with a XooNIpsException before anything is cached.
     */
    XooNIpsItemType getItemTypeInformation(int itemtypeid)
            throws XmlRpcException, IOException, XooNIpsException,
            InstantiationException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException {
        if (!typeMap.containsKey(new Integer(itemtypeid))) {
            XnpRpcItemType xnpRpcIt = null;
            for (int i = 0; i < 2; i++) {
                try {
                    xnpRpcIt = port.getItemType(session, itemtypeid);
                    break;
                } catch (XmlRpcException xre) {
                    reconnectIfSessionTimeout(xre);
                }
            }
            // The entry is cached under the ID from the server's reply, while the lookup below
            // uses the requested ID.
            XooNIpsItemType xit = new XooNIpsItemType(xnpRpcIt.getId(), xnpRpcIt.getName(),
                    xnpRpcIt.getTitle(), xnpRpcIt.getDescription());
            XnpRpcField[] xrf = xnpRpcIt.getFields();
            for (int j = 0; j < xrf.length; j++) {
                String type = null;
                if (xrf[j].getType().equals("string")) {
                    type = XooNIpsItemType.StringType;
                } else if (xrf[j].getType().equals("int")) {
                    type = XooNIpsItemType.FileType; // int fields hold file IDs
                } else if (xrf[j].getType().equals("calendar")) {
                    type = XooNIpsItemType.DateType;
                } else {
                    throw new XooNIpsException("unknown data type:" + xrf[j].getType());

                }
                xit.addField(xrf[j].getName(), xrf[j].getDisplayName(), type,
                        xrf[j].isMultiple(), xrf[j].isReadonly(), xrf[j]
                                .isRequired(), xrf[j].hasOptions(), xrf[j]
                                .getOptions(), xrf[j].getOptionDisplayNames());
            }
            // Main-file and preview fields are set only when the server names them with a
            // non-empty string.
            if (xnpRpcIt.getMainFile().length() > 0)
                xit.setMainFileField(xnpRpcIt.getMainFile());
            if (xnpRpcIt.getPreviewFile().length() > 0)
                xit.setPreviewField(xnpRpcIt.getPreviewFile());
            typeMap.put(new Integer(xit.getItemTypeID()), xit);
        }
        return (XooNIpsItemType) typeMap.get(new Integer(itemtypeid));
    }

    /**
     * Registers a new item (update false) or rewrites an existing one (update true) and stores the
     * ID the server returns in the item. Fields carried by dedicated item parameters are skipped
     * while building the detail key-value list; files not yet uploaded are sent in the same call
     * as XnpRpcFile objects.
     */
    public void putXooNIpsItem(XooNIpsItem xitem, boolean update) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, XooNIpsException, IOException, XmlRpcException {
        List lfileInShell = new ArrayList();
        List lvalue = new ArrayList();
        // Inserting an item that is already marked registered, such as one read by getXooNIpsItem,
        // is refused; updating it is allowed.
        if (!update && xitem.getRegisteredFlag()) {
            throw new XooNIpsException("Error Already Exists");
        }
        String[] fieldnames = xitem.getFieldNames();
        for (int i = 0; i < fieldnames.length; i++) {
            // These names travel as separate arguments to the item factory below, so listing them
            // in the detail values as well would duplicate them.
            if (fieldnames[i].equals(XooNIpsItem.USERNAME) || fieldnames[i].equals(XooNIpsItem.REGISTRATION_DATE) || fieldnames[i].equals(XooNIpsItem.COMMENT) || fieldnames[i].equals(XooNIpsItem.EXT_ID) || fieldnames[i].equals(XooNIpsItem.KEYWORDS) || fieldnames[i].equals(XooNIpsItem.LANG) || fieldnames[i].equals(XooNIpsItem.LAST_UPDATE_DATE) || fieldnames[i].equals("creation_year") || fieldnames[i].equals("creation_month") || fieldnames[i].equals("creation_mday")|| fieldnames[i].equals(XooNIpsItem.TITLES) || fieldnames[i].equals(XooNIpsItem.URL) || fieldnames[i].equals(XooNIpsItem.ITEMTYPE) || fieldnames[i].equals(XooNIpsItem.ITEM_ID) || fieldnames[i].equals(XooNIpsItem.INDEXES) || fieldnames[i].equals(XooNIpsItem.RELATED_TO)) {
                continue;
            }
            // Fields with no values add nothing to the list.
            if (xitem.getCount(fieldnames[i]) != 0) {
                if (xitem.getFieldType(fieldnames[i]).equals(XooNIpsItemType.FileType)) {
                    for (int j = 0; j < xitem.getCount(fieldnames[i]); j++) {
                        XooNIpsFile eachFile = xitem.getFile(fieldnames[i], j);
                        // Both branches add the file's ID as the field value; only files without
                        // the upload flag are also queued for upload.
                        if (!eachFile.getUploadFlag()) {
                            //lfileInShell to be put onto server.
                            XnpRpcFile toBeFile = new XnpRpcFile(eachFile.getFileName(), eachFile.getFileTypeName(), eachFile.getUploadFile(), eachFile.getCaption());
                            toBeFile.setId(eachFile.getFileID());
                            lfileInShell.add(toBeFile);
                            lvalue.add(new XnpRpcKeyValue(fieldnames[i], String.valueOf(eachFile.getFileID())));
                        } else {
                            lvalue.add(new XnpRpcKeyValue(fieldnames[i], String.valueOf(eachFile.getFileID())));
                        }
                    }
                } else if (xitem.getFieldType(fieldnames[i]).equals(XooNIpsItemType.DateType)) {
                    // Date fields contribute a single pair from getValue, even if more than one
                    // value is stored.
                    lvalue.add(new XnpRpcKeyValue(fieldnames[i], xitem.getValue(fieldnames[i])));
                } else {
                    String[] value = xitem.getValues(fieldnames[i]);
                    // Other fields give one pair per value under the same key, e.g. values
                    // {"a","b"} for field x give (x,"a") and (x,"b").
                    for (int j = 0; j < value.length; j++) {
                        lvalue.add(new XnpRpcKeyValue(fieldnames[i], value[j]));
                    }
                }
            }
        }
        if (update) {
            // The update form also sends the item ID, last-update and registration dates and URL,
            // which the insert form below does not.
            XnpRpcItem xitem2 = XnpRpcItemFactory.instance().create(xitem.getItemType().getTypeName(), xitem.getItemID(), xitem.getItemTypeID(), "", xitem.getTitles(), xitem.getKeywords(), xitem.getComment(), xitem.getExt_id(), xitem.getLastUpdateDate(), xitem.getRegistrationDate(), xitem.getValue("creation_year"), xitem.getValue("creation_month"), xitem.getValue("creation_mday"), xitem.getLang(), xitem.getUrl(), xitem.getIndexes(), xitem.getRelatedTos(), (XnpRpcKeyValue[])lvalue.toArray(new XnpRpcKeyValue[0]));
            for (int i = 0; i < 2; i++) {
                try {
                    // The update also sends the IDs of files the item has marked for removal.
                    xitem.setItemID(port.updateItem2(session, xitem2, (XnpRpcFile[])lfileInShell.toArray(new XnpRpcFile[0]), getDeleteFileIds(xitem)));
                    break;
                } catch (XmlRpcException xre) {
                    reconnectIfSessionTimeout(xre);
                }
            }
        } else {
            XnpRpcItem xitem2 = XnpRpcItemFactory.instance().create(xitem.getItemType().getTypeName(), xitem.getItemTypeID(), xitem.getTitles(), xitem.getKeywords(), xitem.getComment(), xitem.getExt_id(), xitem.getValue("creation_year"), xitem.getValue("creation_month"), xitem.getValue("creation_mday"), xitem.getLang(), xitem.getIndexes(), xitem.getRelatedTos(), (XnpRpcKeyValue[])lvalue.toArray(new XnpRpcKeyValue[0]));
            for (int i = 0; i < 2; i++) {
                try {
                    xitem.setItemID(port.putItem(session, xitem2, (XnpRpcFile[])lfileInShell.toArray(new XnpRpcFile[0])));
                    break;
                } catch (XmlRpcException xre) {
                    reconnectIfSessionTimeout(xre);
                }
            }
        }
    }

    /**
     * Collects the IDs of the item's files marked for removal, in the same order; an empty array
     * when none are marked.
     */
    private int[] getDeleteFileIds(XooNIpsItem item) throws XooNIpsException {
        XooNIpsFile[] deleteFiles = item.getRemoveFiles();
        int[] ids = new int[deleteFiles.length];
        for(int i=0; i<deleteFiles.length; i++){
            ids[i] = deleteFiles[i].getFileID();
        }        
        return ids;
    }
    
    /**
     * 指定アイテムIDのデータを取得します。
     */
    public XooNIpsItem getXooNIpsItem(int item_id) throws XmlRpcException, IOException, XooNIpsException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException {
        XnpRpcItem xitem2 = null;
        for (int i = 0; i < 2; i++) {
            try {
                xitem2 = port.getItem(session, String.valueOf(item_id), ITEMID_TYPE);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }            
        // The item's class is chosen by its type information, which comes from the typeMap cache
        // or one extra request.
        XooNIpsItem retu = XooNIpsItemFactory.instance().create(getItemTypeInformation(xitem2.getItemType()));
        retu.setItemID(item_id);
        // Server fields that arrive as null are left unset rather than overwriting the item's
        // defaults.
        if (xitem2.getExt_id() != null)
            retu.setExt_id(xitem2.getExt_id());
        if (xitem2.getComment() != null)
            retu.setComment(xitem2.getComment());
        if (xitem2.getKeywords() != null)
            retu.setKeywords(xitem2.getKeywords());
        if (xitem2.getTitles() != null)
            retu.setTitles(xitem2.getTitles());
        if (xitem2.getIndexes() != null)
            retu.setIndexes(xitem2.getIndexes());
        if (xitem2.getLang() != null)
            retu.setLang(xitem2.getLang());
        if (xitem2.getUrl() != null)
            retu.putValue(XooNIpsItem.URL,xitem2.getUrl());
        if (xitem2.getRelated_to() != null)
            retu.setRelatedTos(xitem2.getRelated_to());
        if (xitem2.getUsername() != null)
            retu.putValue(XooNIpsItem.USERNAME, xitem2.getUsername());
        if (xitem2.getRegistration_date() != null)
            retu.putDateValue(XooNIpsItem.REGISTRATION_DATE, xitem2.getRegistration_date());
        if (xitem2.getLast_modified_date() != null)
            retu.putDateValue(XooNIpsItem.LAST_UPDATE_DATE, xitem2.getLast_modified_date());
        // Creation date parts are copied even when null, unlike the fields above.
        retu.putValue("creation_year", xitem2.getCreationYear());
        retu.putValue("creation_month", xitem2.getCreationMonth());
        retu.putValue("creation_mday", xitem2.getCreationDay());
        XnpRpcKeyValue[] file = xitem2.getDetail_field();
        for (int i = 0; i < file.length; i++) {
            // Detail values that are null are skipped; the rest are added with this session so
            // file-valued fields can be resolved through it.
            if(file[i].getValue() != null){
                retu.addValue(this,file[i].getKey(), file[i].getValue());
            }
        }
        // Marks the item as coming from the server, which makes putXooNIpsItem refuse to insert it
        // again without update.
        retu.setRegisteredFlag(true);
        return retu;
    }

    /**
     * 一覧などで表示するフィールドだけを取得します。ItemIDの配列を指定し、先頭からlimit件のIDを問い合わせ、
     * 指定された順に結果を返します。
     */
    public XooNIpsSimpleItem[] getXooNIpsSimpleItems(int[] item_ids, int limit)
            throws XmlRpcException, IOException, XooNIpsException,
            InstantiationException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException {
        // Only the first limit IDs are requested; a limit larger than the array is rejected, and a
        // negative one fails when the String array is allocated.
        if (limit > item_ids.length)
            throw new XooNIpsException("Error Index Out of Bounds");
        String[] itemStrings = new String[limit];
        for(int i=0; i<limit; i++){
            itemStrings[i] = String.valueOf(item_ids[i]);
        }
        XnpRpcSimpleItem[] xrsi = null;
        for (int i = 0; i < 2; i++) {
            try {
                xrsi = port.getSimpleItems(session, itemStrings, ITEMID_TYPE);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        // Replies are indexed by ID so that the output follows the caller's order rather than the
        // server's.
        Map itemIDs = new Hashtable();
        for (int i = 0; i < xrsi.length; i++) {
            itemIDs.put(new Integer(xrsi[i].getId()), xrsi[i]);
        }
        List retu = new Vector();
        for (int i = 0; i < limit; i++) {
            // IDs the server did not return are dropped, so the result can be shorter than limit;
            // an ID repeated in the input appears repeatedly in the output.
            if (itemIDs.containsKey(new Integer(item_ids[i]))) {
                XnpRpcSimpleItem xrs = (XnpRpcSimpleItem) itemIDs.get(new Integer(item_ids[i]));
                XooNIpsItemType xit = getItemTypeInformation(xrs.getItemType());
                StringBuffer buf = new StringBuffer("");
                String[] itemTitles = xrs.getTitle();
                // Titles are joined with single spaces, e.g. {"Alpha","Beta"} becomes "Alpha
                // Beta", and an empty title array gives "".
                for (int j = 0; j < itemTitles.length; j++) {
                    if (j > 0)
                        buf.append(' ');
                    buf.append(itemTitles[j]);
                }
                retu.add(new XooNIpsSimpleItem(this, xrs.getId(), xit, buf
                        .toString(), xrs.getText(), xrs.getUsername(), xrs.getRegistrationDate(), xrs.getLastUpdatedDate()));
            }
        }
        return (XooNIpsSimpleItem[])retu.toArray(new XooNIpsSimpleItem[0]);
    }

    /**
     * XooNIps内アイテムの内容を除去します。
     */
    public void removeXooNIpsItem(int item_id) throws XmlRpcException,
            IOException, XooNIpsException {
        for (int i = 0; i < 2; i++) {
            try {
                port.removeItem(session, String.valueOf(item_id), ITEMID_TYPE);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
    }

    /**
     * Fetches the whole preference list on every call and returns the integer value of the first
     * entry whose key matches; an absent key yields 0, the same as a stored 0.
     */
    long getPreferenceValue(String key) throws XmlRpcException, IOException, XooNIpsException {
        XnpRpcKeyValue[] value = null;
        for (int i = 0; i < 2; i++) {
            try {
                value = port.getPreference(session);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        for (int i = 0; i < value.length; i++) {
            XnpRpcKeyValue xrkv = value[i];
            if (xrkv.getKey().equals(key))
                return xrkv.getIntValue();
        }
        return 0;
    }

    /**
     * このユーザに許可されたアイテム登録可能数を取得します
     * 
     * @return アイテム登録最大数を返す。
     */
    public long getMaximumItems() throws XmlRpcException, IOException,
            XooNIpsException {
        // Each of these accessors is one full preference fetch, so calling several costs several
        // requests.
        return getPreferenceValue(XnpRpc.PRE_PRIVATE_ITEM_NUMBER_LIMIT);
    }

    /**
     * このユーザに許可されたディスク最大許可数を取得します
     * 
     * @return ディスク最大許可数(バイト)を返す。
     */
    public long getMaximumDiskSize() throws XmlRpcException, IOException,
            XooNIpsException {
        return getPreferenceValue(XnpRpc.PRE_PRIVATE_ITEM_STORAGE_LIMIT);
    }

    /**
     * このユーザによる登録済みアイテム数を取得します。
     * 
     * @return アイテム登録済み数を返す。
     */
    public long getUsedItems() throws XmlRpcException, IOException,
            XooNIpsException {
        return getPreferenceValue(XnpRpc.PRE_PRIVATE_ITEM_NUMBER);
    }

    /**
     * このユーザによる登録済み全アイテムが消費するディスク容量を取得します。
     * 
     * @return 消費ディスク量を返す。
     */
    public long getUsedDiskSize() throws XmlRpcException, IOException,
            XooNIpsException {
        return getPreferenceValue(XnpRpc.PRE_PRIVATE_ITEM_STORAGE);
    }

    /**
     * このサーバに登録可能な最大のファイルサイズを取得します
     * 
     * @return このサーバに登録可能な最大のファイルサイズ(バイト)を返す。
     */
    public long getMaximumFileSize() throws XmlRpcException, IOException,
            XooNIpsException {
        return getPreferenceValue(XnpRpc.PRE_MAXIMUM_FILESIZE);
    }

    /**
     * 指定のキーに対応するインデックスパスを返します。(Indexが見つからなかった場合は空文字列を戻します)
     */
    public Map getIndexPathNames(int[] indexIDs) throws IOException, XooNIpsException, XmlRpcException {
        Map result = new Hashtable();
        // An empty ID array returns an empty map without contacting the server.
        if (indexIDs.length == 0)
            return result;
        // Keys are Integer index IDs; a repeated ID is fetched again and overwrites its own entry.
        for (int i = 0; i < indexIDs.length; i++) { // fillup Hashtable by IDs
            XnpRpcIndex data = null;
            for (int j = 0; j < 2; j++) {
                try {
                    data = port.getIndex(session, indexIDs[i]);
                    result.put(new Integer(indexIDs[i]), data
                            .getPathName());
                    break;
                } catch (XmlRpcException xre) {
                    XooNIpsException xnce = XooNIpsException
                            .extractXooNIpsServerError(xre);
                    // A lone code 103 fault stores an empty path for that ID; the loop does not
                    // break there, so the ID is requested once more and that outcome decides the
                    // entry.
                    if (xnce.countMessage() == 1 && xnce.getCode(0) == 103) {
                        result.put(new Integer(indexIDs[i]), ""); // datas are null
                    } else {
                        reconnectIfSessionTimeout(xre);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 指定アイテムIDに対するアクセス権限を取得します。
     */
    public XooNIpsItemPermission getItemPermission(int item_id)
            throws XooNIpsException, IOException, XmlRpcException {
        // Starts as no read, write or delete rights, and this default is what is returned if
        // neither attempt returns normally.
        XnpRpcItemPermission xinp = new XnpRpcItemPermission(false, false, false);
        for (int i = 0; i < 2; i++) {
            try {
                xinp = port.getItemPermission(session, String.valueOf(item_id),
                ITEMID_TYPE);
                break;
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        return new XooNIpsItemPermission(xinp.read(), xinp.write(), xinp
                .delete());
    }

    /**
     * 指定のFileIDに対応するファイルのメタデータを取得します。
     */
    public XooNIpsFile downloadFileMetadata(int fileID) throws XooNIpsException, IOException, XmlRpcException {
        // Returns null only when neither attempt returns normally; otherwise every metadata field
        // is copied into a XooNIpsFile bound to this session.
        for (int i = 0; i < 2; i++) {
            try {
                XnpRpcFile file = port.getFileMetadata(session, fileID);
                return new XooNIpsFile(this, file.getId(), file.getFileType(), file.getOriginalname(), file.getSize(), file.getMimetype(), file.getCaption(), file.getThumbnail(), file.getRegistrationDate(), file.getLastModifiedDate(), file.getDownloadCount(), file.getDownloadCountSum());
            } catch (XmlRpcException xre) {
                reconnectIfSessionTimeout(xre);
            }
        }
        return null;
    }

    /**
     * 現在のサーバのバージョンを取得します。これは数値による比較を可能にする為 計数で取得します。
     */
    public long getVersion() throws XmlRpcException, IOException, XooNIpsException {
        // The version preference is read as an integer so versions can be compared numerically.
        return getPreferenceValue(XnpRpc.PRE_XOONIPS_VERSION);
    }
}
