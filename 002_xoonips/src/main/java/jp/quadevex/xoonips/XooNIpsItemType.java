package jp.quadevex.xoonips;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Describes one item type: its fields in the order they were added, plus optional main-file and
 * preview fields that must name one of those fields.
 */
public class XooNIpsItemType {

    protected int typeid;
    protected String typeName;
    protected String title;
    protected String description;

    protected String mainFileFieldName;
    protected String previewFieldName;

    protected Map fieldMap;
    protected List fieldList;
    protected String[] requiredFields;

    protected class FieldDefinition {
        String fieldName;
        String fieldDisplayName;
        String fieldType;
        boolean isMulti;
        boolean isReadOnly;
        boolean isRequired;
        boolean hasOptions;
        String[] options;
        String[] optionDisplayNames;
    }

    /**
     * Leaves fieldMap, fieldList and requiredFields null, so a subclass using this constructor
     * must set them before addField or any lookup.
     */
    protected XooNIpsItemType() {

    }

    public XooNIpsItemType(int typeid, String typeName, String title, String description) {
        this.typeid = typeid;
        this.typeName = typeName;
        this.title = title;
        this.description = description;

        fieldMap = new HashMap();
        fieldList = new Vector();

        mainFileFieldName = null;
        previewFieldName = null;

        requiredFields = new String[0];
    }

    /**
     * Stores the definition under fieldName in the map and appends it to the list. A repeated
     * fieldName replaces the map entry, but the list keeps both, so getFieldNames returns the name
     * twice.
     */
    void addField(String fieldName, String fieldDisplayName, String fieldType, boolean isMulti, boolean isReadOnly,
            boolean isRequired, boolean hasOptions, String[] options, String[] optionDisplayNames) {
        FieldDefinition def = new FieldDefinition();

        def.fieldName = fieldName;
        def.fieldDisplayName = fieldDisplayName;
        def.fieldType = fieldType;
        def.isMulti = isMulti;
        def.isReadOnly = isReadOnly;
        def.isRequired = isRequired;
        def.hasOptions = hasOptions;
        def.options = options;
        def.optionDisplayNames = optionDisplayNames;

        fieldMap.put(fieldName, def);
        fieldList.add(def);

        // Grows requiredFields by one slot per required field, keeping the order of addField
        // calls; three required fields give an array of length 3.
        if (isRequired) {
            String[] requiredFields = new String[this.requiredFields.length + 1];
            for (int i = 0; i < this.requiredFields.length; i++) {
                requiredFields[i] = this.requiredFields[i];
            }

            requiredFields[this.requiredFields.length] = fieldName;

            this.requiredFields = requiredFields;
        }

    }
    
    /**
     * Only fields already added are accepted, so addField must come first; hasMainFile stays false
     * until this succeeds.
     */
    void setMainFileField(String fieldName) throws XooNIpsException {
        if (fieldMap.containsKey(fieldName)) {
            mainFileFieldName = fieldName;
        }
        else {
            throw new XooNIpsException("Error FIELD not Found:" + fieldName);
        }
    }
    
    void setPreviewField(String fieldName) throws XooNIpsException {
        if (fieldMap.containsKey(fieldName)) {
            previewFieldName = fieldName;
        }
        else {
            throw new XooNIpsException("Error FIELD not Found:" + fieldName);
        }
    }
    
    public int getItemTypeID() {
        return typeid;
    }
    
    public String getTypeName() {
        return typeName;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String[] getFieldNames() {
        String[] result = new String[fieldList.size()];

        int index = 0;
        Iterator it = fieldList.iterator();
        while (it.hasNext()) {
            FieldDefinition def = (FieldDefinition) it.next();
            result[index] = def.fieldName;
            index++;
        }

        return result;
    }
    
    public String[] getDisplayNames() {
        String[] result = new String[fieldList.size()];

        int index = 0;
        Iterator it = fieldList.iterator();
        while (it.hasNext()) {
            FieldDefinition def = (FieldDefinition) it.next();
            result[index] = def.fieldDisplayName;
            index++;
        }

        return result;
    }
    
    /**
     * Returns the stored options array itself. An unknown field, or one added with hasOptions
     * false, gives an empty array.
     */
    public String[] getOptionNames(String fieldName) {
        if (!isDefinedField(fieldName)) {
            return new String[0];
        }

        FieldDefinition def = (FieldDefinition) fieldMap.get(fieldName);
        if (def.hasOptions) {
            return def.options;
        }
        else {
            return new String[0];
        }
    }
    
    public String[] getOptionDisplayNames(String fieldName) {
        if (!isDefinedField(fieldName)) {
            return new String[0];
        }

        FieldDefinition def = (FieldDefinition) fieldMap.get(fieldName);
        if (def.hasOptions) {
            return def.optionDisplayNames;
        }
        else {
            return new String[0];
        }
    }
    
    /**
     * Unlike the lookups below, an unknown field yields null here instead of an exception.
     */
    public String getDisplayName(String fieldName) {
        if (!isDefinedField(fieldName)) {
            return null;
        }

        FieldDefinition def = (FieldDefinition) fieldMap.get(fieldName);
        return def.fieldDisplayName;
    }
    
    public boolean isDefinedField(String fieldName) {
        return fieldMap.containsKey(fieldName);
    }
    
    public String getFieldType(String fieldName) throws XooNIpsException {
        if (fieldMap.containsKey(fieldName)) {
            FieldDefinition def = (FieldDefinition) fieldMap.get(fieldName);
            return def.fieldType;
        }
        else {
            throw new XooNIpsException("Error FIELD not Found:" + fieldName);
        }
    }
    
    /**
     * True only when the stored flag is set and both arrays are non-empty and of equal length; 3
     * options with 2 display names gives false.
     */
    public boolean hasOptions(String fieldName) throws XooNIpsException {
        if (fieldMap.containsKey(fieldName)) {
            return getOptionNames(fieldName).length > 0 && getOptionDisplayNames(fieldName).length > 0
                    && getOptionNames(fieldName).length == getOptionDisplayNames(fieldName).length;
        }
        else {
            throw new XooNIpsException("Error FIELD not Found:" + fieldName);
        }
    }
    
    public boolean isReadOnly(String fieldName) throws XooNIpsException {
        if (fieldMap.containsKey(fieldName)) {
            FieldDefinition def = (FieldDefinition) fieldMap.get(fieldName);
            return def.isReadOnly;
        }
        else {
            throw new XooNIpsException("Error FIELD not Found:" + fieldName);
        }
    }
    
    public boolean isMultiple(String fieldName) throws XooNIpsException {
        if (fieldMap.containsKey(fieldName)) {
            FieldDefinition def = (FieldDefinition) fieldMap.get(fieldName);
            return def.isMulti;
        }
        else {
            throw new XooNIpsException("Error FIELD not Found:" + fieldName);
        }
    }
    
    public boolean isRequired(String fieldName) throws XooNIpsException {
        if (fieldMap.containsKey(fieldName)) {
            FieldDefinition def = (FieldDefinition) fieldMap.get(fieldName);
            return def.isRequired;
        }
        else {
            throw new XooNIpsException("Error FIELD not Found:" + fieldName);
        }
    }
    
    public boolean hasMainFile() {
        if (mainFileFieldName != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public String getMainFileField() {
        return mainFileFieldName;
    }
    
    public boolean hasPreview() {
        if (previewFieldName != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public String getPreviewField() {
        return previewFieldName;
    }
    
    /**
     * Builds a new item bound to this type on every call.
     */
    public XooNIpsItem getInstance() {
        return new XooNIpsItem(this);
    }
    
    /**
     * Returns the internal array. Later required fields are seen only by calling again, because
     * addField replaces the array.
     */
    public String[] getRequiredFields() {
        return requiredFields;
    }

    public static final String StringType = "STRING";
    public static final String DateType = "DATE";
    public static final String FileType = "FILE";

}
