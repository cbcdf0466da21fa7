/*
 * Holds one field definition of an item type as the server describes it: the name, display name,
 * wire type, required, multiple and read-only flags, and option lists. The constructor sets every
 * value, and the getters only read them back. The option arrays are stored and returned as given,
 * without copying.
 */
package jp.quadevex.xoonips;

/**
 * One field definition of an item type. type is the server's "string", "int" or "calendar".
 */
public class XnpRpcField {
    private String name;
    private String displayName;
    private String type;
    private boolean required;
    private boolean multiple;
    private boolean readonly;
    /**
     * This flag is stored separately from options, so code should test it rather than whether
     * options is null.
     */
    private boolean hasOptions;
    private String[] options;
    private String[] optionDisplayNames;

    public XnpRpcField(String name, String displayName, String type, boolean required, boolean multiple,
            boolean readonly, boolean hasOptions, String[] options, String[] optionDisplayNames) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.required = required;
        this.multiple = multiple;
        this.readonly = readonly;
        this.hasOptions = hasOptions;
        this.options = options;
        this.optionDisplayNames = optionDisplayNames;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean hasOptions() {
        return hasOptions;
    }

    public String[] getOptions() {
        return options;
    }

    public String[] getOptionDisplayNames() {
        return optionDisplayNames;
    }
}
