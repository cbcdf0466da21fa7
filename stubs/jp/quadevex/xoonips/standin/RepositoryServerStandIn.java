/*
 * Stand-in for the repository server, which is a web application that can't be had here. It serves
 * the XooNIps.* XML-RPC methods that XnpRpc calls, with the parameters and results of
 * ../shared/wire.md, from state held in memory. Written from XnpRpc's calls alone.
 */
package jp.quadevex.xoonips.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * Started with the arguments: port, then any number of user:password accounts and name=value
 * settings (timeout in seconds, version, maximum_filesize, item_limit, storage_limit,
 * index_limit). Index 1 is the top; its children are Public and one private index per user.
 */
public class RepositoryServerStandIn implements XmlRpcHandler {
    static final int FAULT_SESSION = 101;
    static final int FAULT_LOGIN = 102;
    static final int FAULT_NO_INDEX = 103;
    static final int FAULT_NO_ITEM = 104;
    static final int FAULT_DENIED = 105;
    static final int FAULT_BAD_PARAMETER = 106;

    private Listener listener;
    private Hashtable settings = new Hashtable();
    private Hashtable passwords = new Hashtable();
    private Hashtable sessions = new Hashtable();
    private TreeMap indexes = new TreeMap();
    private Hashtable indexOwners = new Hashtable();
    private Vector types = new Vector();
    private TreeMap items = new TreeMap();
    private TreeMap files = new TreeMap();
    private int nextIndexId = 1;
    private int nextId = 1;
    private int logins = 0;

    /** The web server, with the port it was bound to. */
    private static class Listener extends WebServer {
        Listener(int port) throws IOException {
            super(port, InetAddress.getByName("127.0.0.1"));
        }

        int getPort() {
            return serverSocket.getLocalPort();
        }
    }

    /** A logged-in user and when the session was last used. */
    private static class Session {
        String user;
        long lastUsed;
    }

    public static void main(String[] args) throws Exception {
        RepositoryServerStandIn server = start(args);
        System.out.println("repository server stand-in at http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    /**
     * Port 0 takes a free one; getPort tells which.
     */
    public static RepositoryServerStandIn start(String[] args) throws IOException {
        RepositoryServerStandIn server = new RepositoryServerStandIn();
        server.settings.put("timeout", "1800");
        server.settings.put("version", "340");
        server.settings.put("maximum_filesize", "10485760");
        server.settings.put("item_limit", "100");
        server.settings.put("storage_limit", "104857600");
        server.settings.put("index_limit", "10");
        server.load();
        for (int i = 1; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            int colon = args[i].indexOf(':');
            if (equals > 0) {
                server.settings.put(args[i].substring(0, equals), args[i].substring(equals + 1));
            } else if (colon > 0) {
                String user = args[i].substring(0, colon);
                server.passwords.put(user, args[i].substring(colon + 1));
                server.indexOwners.put(server.addIndex(user, 1, "private"), user);
            }
        }
        server.listener = new Listener(Integer.parseInt(args[0]));
        server.listener.addHandler("XooNIps", server);
        server.listener.start();
        return server;
    }

    public int getPort() {
        return listener.getPort();
    }

    public void stop() {
        listener.shutdown();
    }

    /**
     * Ends every session, as a time-out would.
     */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    public synchronized int getLoginCount() {
        return logins;
    }

    private int setting(String name) {
        return Integer.parseInt((String) settings.get(name));
    }

    /**
     * Reads the indexes under Public and the item types from standin-data.txt beside this class.
     */
    private void load() throws IOException {
        addIndex("Root", 0, "public");
        addIndex("Public", 1, "public");
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(
                "standin-data.txt"), "UTF-8"));
        Vector baseFields = new Vector();
        Vector fields = baseFields;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] part = line.split("\\|", -1);
            if (part[0].equals("index")) {
                Iterator it = indexes.values().iterator();
                while (it.hasNext()) {
                    Hashtable index = (Hashtable) it.next();
                    if (index.get("path").equals(part[1])) {
                        addIndex(part[2], ((Integer) index.get("id")).intValue(), "public");
                        break;
                    }
                }
            } else if (part[0].equals("type")) {
                Hashtable type = new Hashtable();
                type.put("id", new Integer(part[1]));
                type.put("name", part[2]);
                type.put("title", part[3]);
                type.put("description", part[4]);
                type.put("mainfile", part[5]);
                type.put("previewfile", part[6]);
                fields = new Vector(baseFields);
                type.put("fields", fields);
                types.add(type);
            } else if (part[0].equals("field")) {
                Hashtable field = new Hashtable();
                field.put("name", part[1]);
                field.put("display_name", part[2]);
                field.put("type", part[3]);
                field.put("required", Boolean.valueOf(part[4].indexOf('r') >= 0));
                field.put("multiple", Boolean.valueOf(part[4].indexOf('m') >= 0));
                field.put("readonly", Boolean.valueOf(part[4].indexOf('o') >= 0));
                if (part[5].length() > 0) {
                    Vector options = new Vector();
                    String[] pairs = part[5].split(",");
                    for (int i = 0; i < pairs.length; i++) {
                        Hashtable option = new Hashtable();
                        option.put("option", pairs[i].substring(0, pairs[i].indexOf('=')));
                        option.put("display_name", pairs[i].substring(pairs[i].indexOf('=') + 1));
                        options.add(option);
                    }
                    field.put("options", options);
                }
                fields.add(field);
            }
        }
        in.close();
    }

    private Integer addIndex(String name, int parent, String openLevel) {
        Integer id = new Integer(nextIndexId++);
        Hashtable index = new Hashtable();
        index.put("id", id);
        index.put("name", name);
        index.put("parent", new Integer(parent));
        index.put("open_level", openLevel);
        index.put("path", parent <= 1 ? "/" + name : ((Hashtable) indexes.get(new Integer(parent))).get("path") + "/"
                + name);
        indexes.put(id, index);
        return id;
    }

    public synchronized Object execute(String method, Vector params) throws Exception {
        String name = method.substring(method.lastIndexOf('.') + 1);
        if (name.equals("login")) {
            return login((String) params.get(0), (String) params.get(1));
        }
        String user = user(params.get(0));
        if (name.equals("logout")) {
            sessions.remove(params.get(0));
            return Boolean.TRUE;
        } else if (name.equals("getItem")) {
            return itemStruct(readable(findItem((String) params.get(1), (String) params.get(2)), user));
        } else if (name.equals("getSimpleItems")) {
            return getSimpleItems(user, (Vector) params.get(1), (String) params.get(2));
        } else if (name.equals("putItem")) {
            return putItem(user, (Hashtable) params.get(1), (Vector) params.get(2));
        } else if (name.equals("updateItem2")) {
            return updateItem(user, (Hashtable) params.get(1), (Vector) params.get(2), (Vector) params.get(3));
        } else if (name.equals("removeItem")) {
            return removeItem(user, owned(findItem((String) params.get(1), (String) params.get(2)), user));
        } else if (name.equals("getFile")) {
            Hashtable file = readableFile(user, (Integer) params.get(1));
            file.put("download_count", new Integer(((Integer) file.get("download_count")).intValue() + 1));
            Hashtable result = new Hashtable();
            result.put("data", file.get("data"));
            return result;
        } else if (name.equals("getFileMetadata")) {
            return fileMetadata(readableFile(user, (Integer) params.get(1)));
        } else if (name.equals("getRootIndex")) {
            return getRootIndex(user, (String) params.get(1));
        } else if (name.equals("getIndex")) {
            return visibleIndex(user, (Integer) params.get(1));
        } else if (name.equals("getChildIndexes")) {
            return getChildIndexes(user, visibleIndex(user, (Integer) params.get(1)).get("id"));
        } else if (name.equals("searchItem")) {
            return searchItem(user, (String) params.get(1), ((Integer) params.get(2)).intValue(),
                    ((Integer) params.get(3)).intValue(), (String) params.get(4), (String) params.get(5));
        } else if (name.equals("getItemtypes")) {
            Vector headers = new Vector();
            for (int i = 0; i < types.size(); i++) {
                Hashtable header = new Hashtable((Map) types.get(i));
                header.remove("mainfile");
                header.remove("previewfile");
                header.remove("fields");
                headers.add(header);
            }
            return headers;
        } else if (name.equals("getItemtype")) {
            return findType(params.get(1));
        } else if (name.equals("getPreference")) {
            return getPreference(user);
        } else if (name.equals("getItemPermission")) {
            Hashtable item = findItem((String) params.get(1), (String) params.get(2));
            Hashtable permission = new Hashtable();
            permission.put("read", Boolean.valueOf(isReadable(item, user)));
            permission.put("write", Boolean.valueOf(item.get("username").equals(user)));
            permission.put("delete", Boolean.valueOf(item.get("username").equals(user)));
            return permission;
        }
        throw new XmlRpcException(FAULT_BAD_PARAMETER, "unknown method: " + method);
    }

    /**
     * "" with "" is the guest login.
     */
    private String login(String user, String password) throws XmlRpcException {
        if (!(user.equals("") && password.equals("")) && !password.equals(passwords.get(user))) {
            throw new XmlRpcException(FAULT_LOGIN, "login failed: " + user);
        }
        logins++;
        Session session = new Session();
        session.user = user;
        session.lastUsed = System.currentTimeMillis();
        String token = "s" + logins + "x" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        sessions.put(token, session);
        return token;
    }

    private String user(Object token) throws XmlRpcException {
        Session session = (Session) sessions.get(token);
        long now = System.currentTimeMillis();
        if (session == null || now - session.lastUsed > setting("timeout") * 1000L) {
            sessions.remove(token);
            throw new XmlRpcException(FAULT_SESSION, "session is unknown, closed or timed out");
        }
        session.lastUsed = now;
        return session.user;
    }

    private Hashtable findType(Object id) throws XmlRpcException {
        for (int i = 0; i < types.size(); i++) {
            if (((Hashtable) types.get(i)).get("id").equals(id)) {
                return (Hashtable) types.get(i);
            }
        }
        throw new XmlRpcException(FAULT_BAD_PARAMETER, "no such item type: " + id);
    }

    // ---- indexes

    private boolean isVisible(Hashtable index, String user) {
        Object owner = indexOwners.get(index.get("id"));
        return owner == null || owner.equals(user);
    }

    private Hashtable visibleIndex(String user, Object id) throws XmlRpcException {
        Hashtable index = (Hashtable) indexes.get(id);
        if (index == null || !isVisible(index, user)) {
            throw new XmlRpcException(FAULT_NO_INDEX, "no such index: " + id);
        }
        return index;
    }

    private Vector getChildIndexes(String user, Object parent) {
        Vector children = new Vector();
        Iterator it = indexes.values().iterator();
        while (it.hasNext()) {
            Hashtable index = (Hashtable) it.next();
            if (index.get("parent").equals(parent) && isVisible(index, user)) {
                children.add(index);
            }
        }
        return children;
    }

    private Hashtable getRootIndex(String user, String name) throws XmlRpcException {
        Vector roots = getChildIndexes(user, new Integer(1));
        for (int i = 0; i < roots.size(); i++) {
            if (((Hashtable) roots.get(i)).get("name").equals(name)) {
                return (Hashtable) roots.get(i);
            }
        }
        throw new XmlRpcException(FAULT_NO_INDEX, "no such root index: " + name);
    }

    // ---- items

    /**
     * An item is read by its owner, and by anyone when it is registered in a public index.
     */
    private boolean isReadable(Hashtable item, String user) {
        if (item.get("username").equals(user)) {
            return true;
        }
        Vector in = (Vector) item.get("indexes");
        for (int i = 0; i < in.size(); i++) {
            Hashtable index = (Hashtable) indexes.get(in.get(i));
            if (index != null && index.get("open_level").equals("public")) {
                return true;
            }
        }
        return false;
    }

    private Hashtable findItem(String id, String idType) throws XmlRpcException {
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            Hashtable item = (Hashtable) it.next();
            if (id.equals(idType.equals("ext_id") ? item.get("ext_id") : item.get("item_id").toString())) {
                return item;
            }
        }
        throw new XmlRpcException(FAULT_NO_ITEM, "no such item: " + id);
    }

    private Hashtable readable(Hashtable item, String user) throws XmlRpcException {
        if (!isReadable(item, user)) {
            throw new XmlRpcException(FAULT_NO_ITEM, "no such item: " + item.get("item_id"));
        }
        return item;
    }

    private Hashtable owned(Hashtable item, String user) throws XmlRpcException {
        if (!item.get("username").equals(user)) {
            throw new XmlRpcException(FAULT_DENIED, "not the owner of item " + item.get("item_id"));
        }
        return item;
    }

    private Vector itemFiles(Object itemId) {
        Vector found = new Vector();
        Iterator it = files.values().iterator();
        while (it.hasNext()) {
            Hashtable file = (Hashtable) it.next();
            if (file.get("item").equals(itemId)) {
                found.add(file);
            }
        }
        return found;
    }

    private static Vector strings(Vector values) {
        Vector texts = new Vector();
        for (int i = 0; i < values.size(); i++) {
            texts.add(values.get(i).toString());
        }
        return texts;
    }

    /**
     * The item as getItem returns it: ids as strings, and a file field's value the id of each of
     * its files.
     */
    private Hashtable itemStruct(Hashtable item) {
        Hashtable struct = new Hashtable(item);
        struct.put("item_id", item.get("item_id").toString());
        struct.put("itemtype", item.get("itemtype").toString());
        struct.put("indexes", strings((Vector) item.get("indexes")));
        struct.put("related_to", strings((Vector) item.get("related_to")));
        Vector detail = new Vector();
        Vector given = (Vector) item.get("detail_field");
        for (int i = 0; i < given.size(); i++) {
            if (!(((Hashtable) given.get(i)).get("value") instanceof Integer)) {
                detail.add(given.get(i));
            }
        }
        Vector stored = itemFiles(item.get("item_id"));
        for (int i = 0; i < stored.size(); i++) {
            Hashtable field = new Hashtable();
            field.put("name", ((Hashtable) stored.get(i)).get("filetype"));
            field.put("value", ((Hashtable) stored.get(i)).get("id"));
            detail.add(field);
        }
        struct.put("detail_field", detail);
        return struct;
    }

    private Vector getSimpleItems(String user, Vector ids, String idType) {
        Vector simple = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            try {
                Hashtable item = readable(findItem((String) ids.get(i), idType), user);
                Hashtable entry = new Hashtable();
                entry.put("item_id", item.get("item_id"));
                entry.put("itemtypeid", item.get("itemtype"));
                entry.put("titles", item.get("titles"));
                entry.put("text", item.get("comment"));
                entry.put("username", item.get("username"));
                entry.put("registration_date", item.get("registration_date"));
                entry.put("last_modified_date", item.get("last_modified_date"));
                simple.add(entry);
            } catch (XmlRpcException unreadable) {
                // left out
            }
        }
        return simple;
    }

    private Integer putItem(String user, Hashtable item, Vector fileStructs) throws XmlRpcException {
        if (user.equals("")) {
            throw new XmlRpcException(FAULT_DENIED, "a guest may not register items");
        }
        findType(item.get("itemtype"));
        Integer id = new Integer(nextId++);
        Date now = new Date();
        item.put("item_id", id);
        item.put("username", user);
        item.put("registration_date", now);
        item.put("last_modified_date", now);
        items.put(id, item);
        storeFiles(id, fileStructs);
        return id;
    }

    private Integer updateItem(String user, Hashtable item, Vector fileStructs, Vector removeIds)
            throws XmlRpcException {
        Hashtable old = owned(findItem(String.valueOf(item.get("item_id")), "item_id"), user);
        item.put("username", user);
        item.put("registration_date", old.get("registration_date"));
        item.put("last_modified_date", new Date());
        items.put(item.get("item_id"), item);
        storeFiles((Integer) item.get("item_id"), fileStructs);
        for (int i = 0; i < removeIds.size(); i++) {
            Hashtable file = (Hashtable) files.get(removeIds.get(i));
            if (file != null && file.get("item").equals(item.get("item_id"))) {
                files.remove(removeIds.get(i));
            }
        }
        return (Integer) item.get("item_id");
    }

    private Integer removeItem(String user, Hashtable item) {
        Vector stored = itemFiles(item.get("item_id"));
        for (int i = 0; i < stored.size(); i++) {
            files.remove(((Hashtable) stored.get(i)).get("id"));
        }
        items.remove(item.get("item_id"));
        return (Integer) item.get("item_id");
    }

    /**
     * A file struct with the id of one of the item's files changes that file; any other is a new
     * file. The size comes from the bytes.
     */
    private void storeFiles(Integer itemId, Vector fileStructs) {
        Date now = new Date();
        for (int i = 0; i < fileStructs.size(); i++) {
            Hashtable given = (Hashtable) fileStructs.get(i);
            Hashtable file = given.containsKey("id") ? (Hashtable) files.get(given.get("id")) : null;
            if (file == null || !file.get("item").equals(itemId)) {
                file = new Hashtable();
                file.put("id", new Integer(nextId++));
                file.put("item", itemId);
                file.put("filetype", "");
                file.put("originalname", "");
                file.put("caption", "");
                file.put("data", new byte[0]);
                file.put("registration_date", now);
                file.put("download_count", new Integer(0));
            }
            given.remove("id");
            given.remove("size");
            file.putAll(given);
            if (!given.containsKey("mimetype")) {
                String mimetype = URLConnection.guessContentTypeFromName((String) file.get("originalname"));
                file.put("mimetype", mimetype != null ? mimetype : "application/octet-stream");
            }
            file.put("last_modified_date", now);
            files.put(file.get("id"), file);
        }
    }

    private Hashtable readableFile(String user, Integer id) throws XmlRpcException {
        Hashtable file = (Hashtable) files.get(id);
        if (file == null || !isReadable((Hashtable) items.get(file.get("item")), user)) {
            throw new XmlRpcException(FAULT_NO_ITEM, "no such file: " + id);
        }
        return file;
    }

    /**
     * download_count_sum is the downloads of all the files of the file's item.
     */
    private Hashtable fileMetadata(Hashtable file) {
        Hashtable meta = new Hashtable(file);
        meta.remove("item");
        meta.remove("data");
        meta.put("size", new Integer(((byte[]) file.get("data")).length));
        meta.put("thumbnail", new byte[0]);
        int sum = 0;
        Vector siblings = itemFiles(file.get("item"));
        for (int i = 0; i < siblings.size(); i++) {
            sum += ((Integer) ((Hashtable) siblings.get(i)).get("download_count")).intValue();
        }
        meta.put("download_count_sum", new Integer(sum));
        return meta;
    }

    // ---- search

    private static boolean containsAll(String text, String[] words) {
        for (int i = 0; i < words.length; i++) {
            if (text.indexOf(words[i]) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The item's own text: titles, keywords, comment, ext_id and its text detail values.
     */
    private String itemText(Hashtable item) {
        StringBuffer text = new StringBuffer();
        text.append(item.get("titles")).append(' ').append(item.get("keywords")).append(' ');
        text.append(item.get("comment")).append(' ').append(item.get("ext_id"));
        Vector detail = (Vector) item.get("detail_field");
        for (int i = 0; i < detail.size(); i++) {
            Object value = ((Hashtable) detail.get(i)).get("value");
            if (value instanceof String) {
                text.append(' ').append(value);
            }
        }
        return text.toString().toLowerCase();
    }

    private String fileText(Hashtable item) {
        StringBuffer text = new StringBuffer();
        Vector stored = itemFiles(item.get("item_id"));
        for (int i = 0; i < stored.size(); i++) {
            Hashtable file = (Hashtable) stored.get(i);
            text.append(' ').append(file.get("originalname")).append(' ').append(file.get("caption"));
        }
        return text.toString().toLowerCase();
    }

    private static final String[] SORT_FIELDS = { "title", "ext_id", "last_modified_date", "registration_date",
            "creation_date" };

    private static Comparable sortKey(Hashtable item, String sort) {
        if (sort.equals("title")) {
            Vector titles = (Vector) item.get("titles");
            return titles.isEmpty() ? "" : (String) titles.get(0);
        } else if (sort.equals("creation_date")) {
            return item.get("creation_year") + "-" + pad((String) item.get("creation_month")) + "-"
                    + pad((String) item.get("creation_mday"));
        }
        return (Comparable) item.get(sort);
    }

    private static String pad(String number) {
        return number.length() < 2 ? "0" + number : number;
    }

    /**
     * "keyword:WORDS" finds the items whose own text (1), whose files' names and captions (2), or
     * both (3) hold every word; "index:N" the items registered in index N (4).
     */
    private Vector searchItem(String user, String query, int offset, int limit, final String sort,
            final String order) throws XmlRpcException {
        if (!Arrays.asList(SORT_FIELDS).contains(sort) || !(order.equals("asc") || order.equals("desc"))) {
            throw new XmlRpcException(FAULT_BAD_PARAMETER, "bad sort: " + sort + " " + order);
        }
        if (!query.startsWith("keyword:") && !query.startsWith("index:")) {
            throw new XmlRpcException(FAULT_BAD_PARAMETER, "bad query: " + query);
        }
        String[] words = query.substring(query.indexOf(':') + 1).trim().toLowerCase().split("\\s+");
        Vector found = new Vector();
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            Hashtable item = (Hashtable) it.next();
            int matchfor = 0;
            if (!isReadable(item, user)) {
                continue;
            } else if (query.startsWith("index:")) {
                if (((Vector) item.get("indexes")).contains(new Integer(query.substring(6).trim()))) {
                    matchfor = 4;
                }
            } else {
                matchfor = (containsAll(itemText(item), words) ? 1 : 0)
                        + (containsAll(fileText(item), words) ? 2 : 0);
            }
            if (matchfor != 0) {
                Hashtable hit = new Hashtable();
                hit.put("item", item.get("item_id"));
                hit.put("matchfor", new Integer(matchfor));
                found.add(hit);
            }
        }
        Collections.sort(found, new Comparator() {
            public int compare(Object a, Object b) {
                Hashtable first = (Hashtable) items.get(((Hashtable) a).get("item"));
                Hashtable second = (Hashtable) items.get(((Hashtable) b).get("item"));
                int c = sortKey(first, sort).compareTo(sortKey(second, sort));
                if (c == 0) {
                    c = ((Integer) first.get("item_id")).compareTo((Integer) second.get("item_id"));
                }
                return order.equals("asc") ? c : -c;
            }
        });
        int end = limit == 0 ? found.size() : Math.min(found.size(), offset + limit);
        return new Vector(found.subList(Math.min(offset, end), end));
    }

    // ---- preferences

    private Vector getPreference(String user) {
        int itemCount = 0;
        int storage = 0;
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            Hashtable item = (Hashtable) it.next();
            if (item.get("username").equals(user)) {
                itemCount++;
                Vector stored = itemFiles(item.get("item_id"));
                for (int i = 0; i < stored.size(); i++) {
                    storage += ((byte[]) ((Hashtable) stored.get(i)).get("data")).length;
                }
            }
        }
        Vector preferences = new Vector();
        addPreference(preferences, "version", setting("version"));
        addPreference(preferences, "maximum_filesize", setting("maximum_filesize"));
        addPreference(preferences, "private_item_number", itemCount);
        addPreference(preferences, "private_item_number_limit", setting("item_limit"));
        addPreference(preferences, "private_item_storage", storage);
        addPreference(preferences, "private_item_storage_limit", setting("storage_limit"));
        addPreference(preferences, "private_index_number", indexOwners.contains(user) ? 1 : 0);
        addPreference(preferences, "private_index_number_limit", setting("index_limit"));
        return preferences;
    }

    private static void addPreference(Vector preferences, String name, int value) {
        Hashtable preference = new Hashtable();
        preference.put("name", name);
        preference.put("value", new Integer(value));
        preferences.add(preference);
    }
}
