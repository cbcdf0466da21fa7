/*
 * Describes the paper item type: its English field labels, and that the author field holds several
 * values. A static {key, label} table feeds a map and an ordered label array. The first
 * constructor call builds both, and all instances share them. isMultiple answers only for the
 * author key and defers every other field to the superclass.
 */
package jp.quadevex.xoonips.itemtype;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.xoonips.XooNIpsException;
import jp.quadevex.xoonips.XooNIpsItemType;

public class PaperItemType extends XooNIpsItemType {
    /**
     * Null until the first instance is built, then holds every field_info key with its label.
     */
    private static Map map = null;
    /**
     * Labels in field_info order; here creation_date, at index 9, shows as "Publication Year".
     */
    private static String[] display_names = null;
    /**
     * Rows are {key, label}; row order fixes what getDisplayNames returns.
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
        {"creation_date",              "Publication Year",      },
        {"lang",                       "Language",              },
        {"url",                        "URL",                   },
        {"indexes",                    "Index",                 },
        {"related_to",                 "Related to",            },
        {"detail_field.paper_id",      "Item ID",               },
        {"detail_field.author",        "Author",                },
        {"detail_field.journal",       "Journal",               },
        {"detail_field.volume",        "Volume",                },
        {"detail_field.number",        "Number",                },
        {"detail_field.page",          "Page",                  },
        {"detail_field.abstract",      "Abstract",              },
        {"detail_field.pubmed_id",     "PubMedID",              },
        {"detail_field.paper_pdf_reprint",
                                "PDF Reprint",                  },
    };
    /**
     * Key that isMultiple treats as multi-valued.
     */
    private static final String FIELD_AUTHOR = "detail_field.author";

    public PaperItemType(int typeid, String aTypeName, String aTitle, String description) {
        super(typeid, aTypeName, aTitle, description);

        // Built once: later constructor calls find the map non-null and skip filling it.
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

    public String[] getDisplayNames() {
        // Returns the shared static array, not a copy.
        return display_names;
    }

    public String getDisplayName(String fieldName) {
        // Unknown keys give null; a null key throws a NullPointerException from Hashtable.
        return (String) map.get(fieldName);
    }

    public boolean isMultiple(String fieldName) throws XooNIpsException {
        // A null fieldName throws a NullPointerException here. Any key other than the author key
        // falls through to the superclass.
        if (fieldName.equals(FIELD_AUTHOR)) {
            return true;
        }
        return super.isMultiple(fieldName);
    }

}
