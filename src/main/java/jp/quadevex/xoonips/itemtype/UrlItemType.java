/*
 * Labels the fields of a URL item: getDisplayName maps a field name to its label, and
 * getDisplayNames lists every label in table order. The first constructor call copies field_info
 * into a static map and array that all later instances share.
 */
package jp.quadevex.xoonips.itemtype;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.xoonips.XooNIpsItemType;

/**
 * Url item type. It only supplies field labels and adds no option or multi-value rules.
 */
public class UrlItemType extends XooNIpsItemType {
    private static Map map = null;
    private static String[] display_names = null;
    /**
     * Row order sets the order of getDisplayNames. Keys must be unique, while the labels "Item ID"
     * and "URL" appear twice.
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
        {"detail_field.url_id",        "Item ID",               },
        {"detail_field.url",           "URL",                   },
    };

    /**
     * The tables are filled on the first construction only; every later instance finds them
     * non-null and reuses them.
     */
    public UrlItemType(int typeid, String aTypeName, String aTitle, String description) {
        super(typeid, aTypeName, aTitle, description);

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


    /**
     * The same 16-entry array goes to every caller, so a write into it shows in all instances.
     */
    public String[] getDisplayNames() {
        return display_names;
    }

    /**
     * Both "url" and "detail_field.url" give "URL". A name not in the table gives null.
     */
    public String getDisplayName(String fieldName) {
        return (String) map.get(fieldName);
    }

}
