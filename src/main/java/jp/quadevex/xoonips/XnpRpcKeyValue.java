package jp.quadevex.xoonips;

/**
 * A name and its value as text, such as a detail field or a preference. An int value is kept as
 * its decimal text, and getIntValue parses it back.
 */
public class XnpRpcKeyValue {
    private String key;
    private String value;

    public XnpRpcKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public XnpRpcKeyValue(String key, int value) {
        this(key, String.valueOf(value));
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Throws NumberFormatException when the value is not a decimal integer.
     */
    public int getIntValue() {
        return Integer.parseInt(value);
    }
}
