package jp.quadevex.xoonips;

/**
 * One entry of getItemtypes; the fields come with getItemType.
 */
public class XnpRpcItemTypeHeader {
    private int id;
    private String name;
    private String title;
    private String description;

    public XnpRpcItemTypeHeader(int id, String name, String title, String description) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
