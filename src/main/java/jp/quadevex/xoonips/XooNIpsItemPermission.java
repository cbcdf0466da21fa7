/*
 * Holds the read, write and delete rights on one item. Only this package can create it, and the
 * flags cannot change afterwards.
 */
package jp.quadevex.xoonips;

/**
 * アイテムに対するアクセス権限を表すクラスです。
 */
public class XooNIpsItemPermission {
    private boolean read;
    private boolean write;
    private boolean delete;

    XooNIpsItemPermission(boolean read, boolean write, boolean delete) {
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
