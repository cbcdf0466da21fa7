package jp.quadevex.xoonips;

/**
 * What the session may do with one item.
 */
public class XnpRpcItemPermission {
    /**
     * The struct key of the delete flag; read and write are keyed by their own names.
     */
    public static final String FIELD_DELETE = "delete";

    private boolean read;
    private boolean write;
    private boolean delete;

    public XnpRpcItemPermission(boolean read, boolean write, boolean delete) {
        this.read = read;
        this.write = write;
        this.delete = delete;
    }

    public boolean read() {
        return read;
    }

    public boolean write() {
        return write;
    }

    public boolean delete() {
        return delete;
    }
}
