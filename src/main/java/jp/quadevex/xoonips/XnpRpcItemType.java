/*
 * Holds an item type as the server sends it: its id, name, title, description, field definitions
 * and the names of its main-file and preview fields. It is set once in the constructor and then
 * only read. The field array is returned as given.
 */
package jp.quadevex.xoonips;

/**
 * An item type with its field definitions. mainFile and previewFile name a field, or are "" when
 * the type has none.
 */
public class XnpRpcItemType {
    private int id;
    private String name;
    private String title;
    private String description;
    private XnpRpcField[] fields;
    private String mainFile;
    private String previewFile;

    public XnpRpcItemType(Integer id, String name, String title, String description, XnpRpcField[] fields,
            String mainFile, String previewFile) {
        // A null id throws NullPointerException when it is unboxed here.
        this.id = id.intValue();
        this.name = name;
        this.title = title;
        this.description = description;
        this.fields = fields;
        this.mainFile = mainFile;
        this.previewFile = previewFile;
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

    public XnpRpcField[] getFields() {
        return fields;
    }

    public String getMainFile() {
        return mainFile;
    }

    public String getPreviewFile() {
        return previewFile;
    }
}
