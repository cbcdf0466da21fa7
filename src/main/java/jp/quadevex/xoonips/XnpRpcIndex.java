/*
 * Holds one index as the server sends it: its id, name, parent id, open level and path name. It is
 * set once in the constructor and then only read.
 */
package jp.quadevex.xoonips;

/**
 * An index as the server sends it.
 */
public class XnpRpcIndex {
    private int id;
    private String name;
    private int parent;
    private String openLevel;
    private String pathName;

    /**
     * The boxed id and parent are unboxed here, so a null for either throws NullPointerException.
     */
    public XnpRpcIndex(Integer id, String name, Integer parent, String openLevel, String pathName) {
        this.id = id.intValue();
        this.name = name;
        this.parent = parent.intValue();
        this.openLevel = openLevel;
        this.pathName = pathName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParent() {
        return parent;
    }

    public String getOpenLevel() {
        return openLevel;
    }

    public String getPathName() {
        return pathName;
    }
}
