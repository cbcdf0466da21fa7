package jp.quadevex.xoonips;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * アイテムタイプを表すクラスです。<br>
 * すべてのアイテムタイプは本クラスを継承し、
 * 当該フォームの入出力項目名などの情報を提供します。<br>
*/
public class XooNIpsItemType {
	/**
	 * Fields are filled only by addField; fieldMap gives lookup by name and fieldList keeps the
	 * order fields were added.
	 */
	protected int typeid;
	protected String typeName;	//	type name
	protected String title;		//	display name : "Data Item"
	protected String description;
	protected String mainFileFieldName;
	protected String previewFieldName;
	protected Map fieldMap;
	protected List fieldList;
	/**
	 * Starts as an empty array, not null, so getRequiredFields never returns null for instances
	 * built by the four-argument constructor.
	 */
	protected String requiredFields[];

    /**
     * フィールドを表すコンテナ
     */
	protected class FieldDefinition{
		String fieldName;
		String fieldDisplayName;
		String fieldType;
		String [] options;
		String [] optionDisplayNames;
		boolean hasOptions;
		boolean isMulti;
		boolean isReadOnly;
		boolean isRequired;
	}
        
	/**
	 * This constructor leaves fieldMap, fieldList and requiredFields null, so addField and the
	 * field lookups throw NullPointerException until a subclass assigns them.
	 */
	protected XooNIpsItemType(){
        // do nothing
    }

    /**
     * コンストラクタ
     * @param typeid
     * @param aTypeName    アイテムタイプ種別名(xnp****)
     * @param aTitle       このアイテムタイプのタイトル
     * @param description  アイテムタイプ詳細説明
     */
	public XooNIpsItemType(int typeid, String aTypeName, String aTitle, String description){
		this.typeid = typeid;
		typeName = aTypeName;
		title = aTitle;
		this.description = description;
		fieldMap = new HashMap();
		fieldList = new Vector();
		mainFileFieldName = null;
		previewFieldName = null;
		requiredFields = new String[0];
	}

    /**
     * フィールドの追加
     */
	void addField(String name, String display_name, String type, 
                  boolean multi, boolean readonly, boolean required, boolean opt,
                  String [] options, String []optionDisplayNames)
    {
		FieldDefinition fd = new FieldDefinition();
		fd.fieldName = name;
		fd.fieldDisplayName = display_name;
		fd.fieldType = type;
		fd.hasOptions = opt;
		fd.options = options;
		fd.optionDisplayNames = optionDisplayNames;
		fd.isMulti = multi;
		fd.isReadOnly = readonly;
		fd.isRequired = required;
		// A repeated name replaces the map entry, but fieldList keeps both entries, so
		// getFieldNames lists the name twice; a repeated required field also appears twice in
		// requiredFields.
		fieldMap.put(name, fd);
		fieldList.add(fd);
		if(required){
			// The array grows by one each time, e.g. ["a","b"] plus required "c" becomes
			// ["a","b","c"]; arrays returned earlier keep their old contents.
			String list[] = new String[requiredFields.length+1];
			for (int i = 0; i < requiredFields.length; i++) {
				list[i]=requiredFields[i];
			}
			list[requiredFields.length] = name;
			requiredFields = list;
		}
	}

	/**
	 * this is for Main file
	 * @param name	field name for main file
	 */
	void setMainFileField(String name) throws XooNIpsException {
		// The field must already be added with addField; otherwise the previous main file field
		// stays set.
		if (fieldMap.containsKey(name)) {
			mainFileFieldName = name;
		} else throw new XooNIpsException("Error FIELD not Found:"+name);
	}

	/**
     * @param name
     */
	void setPreviewField(String name) throws XooNIpsException {
		if (fieldMap.containsKey(name)) {
			previewFieldName = name;
		} else throw new XooNIpsException("Error FIELD not Found:"+name);
	}

    /**
     * このアイテムタイプのIDを取得する。
     * @return アイテムタイプID 
     */
	public int getItemTypeID(){ return typeid; }

    /**
     * このアイテムタイプの種別名を取得する。
     * @return アイテムタイプ種別名
     */
	public String getTypeName(){ return typeName; }

    /**
     * このアイテムタイプのタイトルを取得する。
     * @return アイテムタイプタイトル
     */
	public String getTitle(){ return title; }

    /**
     * このアイテムタイプの詳細説明を取得する。
     * @return アイテムタイプ詳細説明
     */
	public String getDescription(){ return description; }

    /**
     * このアイテムタイプに定義済みのフィールド名をすべて取得する。
     * @return フィールド名の配列
     */
	public String[] getFieldNames(){
		// Names come back in the order of the addField calls.
		String names[] = new String[fieldList.size()];
		Iterator it = fieldList.iterator();
		int i = 0;
		while(it.hasNext()){
			names[i++] = ((FieldDefinition)it.next()).fieldName;
		}
		return names;
	}

	/**
     * フィールドの表示名をすべて取得する。
	 * @return list of field display names.
	 */
	public String[] getDisplayNames(){
		// In the order of the addField calls.
		String disps[] = new String[fieldList.size()];
		for (int i = 0; i < disps.length; i++) {
			disps[i] = ((FieldDefinition)fieldList.get(i)).fieldDisplayName;
		}
		return disps;
	}

    /**
     * 指定した名前のフィールドが選択肢を持つ場合、
     * その選択肢名をすべて取得する。
     * @param fieldName  フィールド名
     */
	public String[] getOptionNames( String fieldName){
		// A field added with options gives its own; otherwise only "lang" has options here, every
		// other name gives null, and a null fieldName throws NullPointerException.
		FieldDefinition fd = (FieldDefinition)fieldMap.get(fieldName);
		if (fd != null && fd.hasOptions) {
			return fd.options;
		}
		if( fieldName.equals("lang")){
			return new String[] { "jpn","eng","fra","deu","esl","ita","dut","sve","nor","dan","fin","por","chi","kor"};
		}else
		return null;
	}

    /**
     * 指定した名前のフィールドが選択肢を持つ場合、
     * その選択肢の表示名をすべて取得する。
     * @param fieldName フィールド名
     */
	public String[] getOptionDisplayNames( String fieldName){
		// Must stay the same length and order as getOptionNames, e.g. index 1 pairs "eng" with
		// "English".
		FieldDefinition fd = (FieldDefinition)fieldMap.get(fieldName);
		if (fd != null && fd.hasOptions) {
			return fd.optionDisplayNames;
		}
		if( fieldName.equals("lang")){
			return new String[] { "Japanese","English","French","German","Spanish","Italian","Dutch","Swedish","Norwegian","Danish","Finnish","Portuguese","Chinese","Korean"};
		}else
		return null;
	}

    /**
	 *  指定フィールドの表示名を取得する
	 *  @param fieldName フィールド名
	 */
	private Map displayNameMap = null;
	public String getDisplayName(String fieldName){
		// Built once on the first call and cached, so fields added later are not in the map and
		// give null.
		if (displayNameMap==null){
			//	create
			displayNameMap = new Hashtable();
			String[] fields = getFieldNames();
			String[] disps = getDisplayNames();
			// Pairs names and display names by position up to the shorter array, e.g. 5 fields and
			// 3 display names map only the first 3.
			for (int i=0;i<Math.min(disps.length,fields.length);i++){
				displayNameMap.put(fields[i],disps[i]);
			}
		}
		if (displayNameMap.containsKey(fieldName))
		return (String)displayNameMap.get(fieldName);
		return null;
	}
	
	/**
	 * @param field 指定フィールド名
	 * @return	true is field is defined in this item type
	 */
	public boolean isDefinedField(String field){
		return fieldMap.containsKey(field);
	}

	/**
	 * 指定フィールドの型を取得する。
	 * @param fieldName  フィールド名
	 * @return フィールド型名
	 */
	public String getFieldType(String fieldName) throws XooNIpsException{
        String type;

        if(fieldMap.containsKey(fieldName)){
            FieldDefinition fd = (FieldDefinition)(fieldMap.get(fieldName));
            type = fd.fieldType;
        }else{
            throw new XooNIpsException("Error FIELD not Found:"+fieldName);
        }
		return type;
	}
	
	/**
	 * for a field defined with options, and for LANGUAGE
	 * @param fieldName
	 * @return
	 */
	public boolean hasOptions(String fieldName) throws XooNIpsException {
		// An unknown field throws here, unlike getOptionNames, which returns null for it.
		if( !fieldMap.containsKey(fieldName))
           throw new XooNIpsException("Error FIELD not Found:"+fieldName);
		if (((FieldDefinition)fieldMap.get(fieldName)).hasOptions) {
			return true;
		}
		if( fieldName.equals("lang")){
			return true;
		}else
		return false;
	}
	
	/**
	 * read only flag
	 * @param fieldName	Field Name which is checked the attribute.
	 * @return	true if read only field
	 */
	public boolean isReadOnly(String fieldName) throws XooNIpsException {
        boolean b;

        // As in the other flag getters, an unknown field throws instead of returning false.
        if(fieldMap.containsKey(fieldName)){
            FieldDefinition fd = (FieldDefinition)(fieldMap.get(fieldName));
            b = fd.isReadOnly;
        }else{
            throw new XooNIpsException("Error FIELD not Found:"+fieldName);
        }
        return b;
	}
	
	/**
	 * multiple value flag
	 * @param fieldName	Field identifier for caller.
	 * @return	true if field can accept multiple values.
	 */
	public boolean isMultiple(String fieldName) throws XooNIpsException {
        boolean b;

        if(fieldMap.containsKey(fieldName)){
            FieldDefinition fd = (FieldDefinition)(fieldMap.get(fieldName));
            b = fd.isMulti;
        }else{
            throw new XooNIpsException("Error FIELD not Found:"+fieldName);
        }
        return b;
	}	

	/**
	 * required or not flag
	 * @param fieldName	Field Name which is checked the attribute.
	 * @return	true if it is required
	 */
	public boolean isRequired(String fieldName) throws XooNIpsException {
        boolean b;

        if(fieldMap.containsKey(fieldName)){
            FieldDefinition fd = (FieldDefinition)(fieldMap.get(fieldName));
            b = fd.isRequired;
        }else{
            throw new XooNIpsException("Error FIELD not Found:"+fieldName);
        }
		return b;
	}
	
	/**
	 * Does it have main file?
	 * @return true if main file field is defined in the current type.
	 */
	public boolean hasMainFile(){
		// True only after setMainFileField has succeeded.
		if (mainFileFieldName!=null) return true;
		return false;
	}
	
	public String getMainFileField(){
		return mainFileFieldName;
	}
	
	/**
	 * Does it have preview field?
	 * @return true if preview field is defined in the current type.
	 */
	public boolean hasPreview(){
		if (previewFieldName!=null) return true;
		return false;
	}

	/**
	 * @return Preview Field
	 */
	public String getPreviewField(){
		return previewFieldName;
	}
	
	public  static final String StringType = "STRING";
	public  static final String DateType = "DATE";
	public  static final String FileType = "FILE";

	/**
	 * このアイテムタイプのインスタンスを生成する。
	 * @return XooNIpsItem（または派生クラス）のインスタンス
	 */
	public XooNIpsItem getInstance(){
		return new XooNIpsItem(this);
	}
	
	public String[] getRequiredFields(){
		// Returns the internal array itself, so changes made by the caller change this type's
		// required list.
		return requiredFields;
	}
}
