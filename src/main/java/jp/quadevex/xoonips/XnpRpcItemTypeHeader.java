package jp.quadevex.xoonips;

/**
 * One entry of getItemtypes. Only the id is read: the name, title, description and fields come
 * with getItemType.
 */
public class XnpRpcItemTypeHeader {
    private int id;

    public XnpRpcItemTypeHeader(int id, String name, String title, String description) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
