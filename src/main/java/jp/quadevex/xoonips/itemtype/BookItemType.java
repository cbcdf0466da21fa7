/*
 * Supplies the book item type's English labels for its field keys; all other item-type behaviour
 * comes from the superclass. A two-column table pairs each key with its label. The constructor
 * turns that table once into a key-to-label lookup and a label list in table order. Both are held
 * in static fields, so every instance shares them. getDisplayName answers one key, and
 * getDisplayNames hands back the whole list.
 */
package jp.quadevex.xoonips.itemtype;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.xoonips.XooNIpsItemType;

public class BookItemType extends XooNIpsItemType {
    /**
     * Key-to-label lookup built from field_info by the first constructor call; it is null until
     * then.
     */
    private static Map map = null;
    /**
     * Labels in field_info row order, so index i names the field in row i.
     */
    private static String[] display_names = null;
    /**
     * Column 0 is the key and column 1 the label. Keys are unique, but labels repeat: "Item ID"
     * and "URL" each appear twice.
     */
    private static String[][] field_info = {
        {"item_id",                    "Item ID",               },
        {"itemtype",                   "Item type ID",          },
        {"username",                   "Contributor",           },
        {"titles",                     "Title",                 },
        {"keywords",                   "Free Keywords",         },
        {"comment",                    "Comment",               },
        {"ext_id",                     "ID",                    },
        {"last_modified_date",         "Last Modified Date",     },
        {"registration_date",          "Creation Date",         },
        {"creation_date",              "Publication Year",      },
        {"lang",                       "Language",              },
        {"url",                        "URL",                   },
        {"indexes",                    "Index",                 },
        {"related_to",                 "Related to",            },
        {"detail_field.book_id",       "Item ID",               },
        {"detail_field.author",        "Author",                },
        {"detail_field.editor",        "Editor",                },
        {"detail_field.publisher",     "Publisher",             },
        {"detail_field.isbn",          "ISBN",                  },
        {"detail_field.url",           "URL",                   },
        {"detail_field.attachment_dl_limit",
                                "Download Limitation",          },
        {"detail_field.attachment_dl_notify",
                                "Download Notification",        },
        {"detail_field.book_pdf",  "PDF File",},
    };

    public BookItemType(int typeid, String aTypeName, String aTitle, String description) {
        super(typeid, aTypeName, aTitle, description);

        // Because of the null check, only the first constructor call builds the table; later
        // instances reuse it.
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
        // Returns the shared array itself, so a change a caller makes shows in every instance.
        return display_names;
    }

    public String getDisplayName(String fieldName) {
        // Returns null for a key not in field_info; Hashtable throws a NullPointerException for a
        // null key.
        return (String) map.get(fieldName);
    }

}
