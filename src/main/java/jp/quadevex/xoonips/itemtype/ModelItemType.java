/*
 * Describes the model item type: its English field labels and the seven allowed model types. A
 * static {key, label} table is the single source for the label lookups. The first constructor call
 * builds a map and an ordered label array that every instance shares. getOptionNames,
 * getOptionDisplayNames and hasOptions handle only detail_field.model_type and pass other keys to
 * the superclass. The two option arrays must stay parallel.
 */
package jp.quadevex.xoonips.itemtype;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.xoonips.XooNIpsException;
import jp.quadevex.xoonips.XooNIpsItemType;

public class ModelItemType extends XooNIpsItemType {
    /**
     * Key-to-label lookup, null until the first ModelItemType is constructed.
     */
    private static Map map = null;
    /**
     * One label per field_info row, in the same order.
     */
    private static String[] display_names = null;
    /**
     * Each row is {key, label}. Keys are unique; labels such as "Item ID" repeat.
     */
    private static String[][] field_info = {
        {"item_id",                    "Item ID",               },
        {"itemtype",                   "Item type ID",          },
        {"username",                   "Contributor",           },
        {"titles",                     "Title",                 },
        {"keywords",                   "Free Keywords",         },
        {"comment",                    "Comment",               },
        {"ext_id",                     "ID",                    },
        {"last_modified_date",         "Last Modified Date",    },
        {"registration_date",          "Creation Date",         },
        {"creation_date",              "Date",                  },
        {"lang",                       "Language",              },
        {"url",                        "URL",                   },
        {"indexes",                    "Index",                 },
        {"related_to",                 "Related to",            },
        {"detail_field.model_id",      "Item ID",               },
        {"detail_field.model_type",    "Model type",            },
        {"detail_field.creator",       "Creator",               },
        {"detail_field.readme",        "Readme",                },
        {"detail_field.rights",        "Rights",                },
        {"detail_field.use_cc",        "Use Creative Commons",  },
        {"detail_field.cc_commercial_use",
                                "Allow commercial uses",        },
        {"detail_field.cc_modification",
                                "Allow modifications",          },
        {"detail_field.attachment_dl_limit",
                                "Download Limitation",          },
        {"detail_field.attachment_dl_notify",
                                "Download Notification",        },
        {"detail_field.model_data",                "Model file" },
        {"detail_field.preview",                   "Preview"    },
    };

    public ModelItemType(int typeid, String aTypeName, String aTitle, String description) {
        super(typeid, aTypeName, aTitle, description);

        // Both tables are static, so this guard lets only the first instance build them.
        if (map == null) {
            map = new Hashtable<String, String>();
            for (int i = 0; i < field_info.length; i++) {
                map.put(field_info[i][0], field_info[i][1]);
            }
        }
        if (display_names == null) {
            display_names = new String[field_info.length];
            for (int i = 0; i < field_info.length; i++) {
                display_names[i] = field_info[i][1];
            }
        }
    }

    public String[] getOptionNames(String fieldName) {
        // fieldName must not be null, since equals is called on it.
        if (fieldName.equals("detail_field.model_type")){
            // Seven stored codes. Index i matches index i of getOptionDisplayNames, so "a_cell" at
            // index 5 shows as "A-Cell". A fresh array is built per call.
            return new String[] {"matlab", "neuron", "original_program", "satellite", "genesis", "a_cell", "other"};
        }
        return super.getOptionNames(fieldName);
    }

    public String[] getOptionDisplayNames(String fieldName) {
        if (fieldName.equals("detail_field.model_type")) {
            // Order and length must match getOptionNames, because callers pair codes and labels by
            // position.
            return new String[] {"Matlab", "Neron", "OriginalProgram", "Satellite", "Genesis", "A-Cell", "Other"};
        }
        return super.getOptionDisplayNames(fieldName);
    }

    public boolean hasOptions(String fieldName) throws XooNIpsException {
        // Only model_type reports options here; the superclass decides for all other keys.
        if(fieldName.equals("detail_field.model_type")){
            return true;
        }
        return super.hasOptions(fieldName);
    }

    public String[] getDisplayNames() {
        // The shared static array is handed out directly.
        return display_names;
    }

    public String getDisplayName(String fieldName) {
        // Returns null when the key does not appear in field_info.
        return (String) map.get(fieldName);
    }
}
