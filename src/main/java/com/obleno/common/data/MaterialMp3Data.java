/*
 * Wraps a reply code, a message and a list of MaterialMp3Item entries, each naming a file with its
 * page number, page URL and a time string. Items define equality by page and file name together,
 * so duplicates collapse in hash-based sets and maps.
 */
package com.obleno.common.data;

import java.util.List;
import java.io.Serializable;

/** GreenDay reply: the MP3 of each page of a material. */
public class MaterialMp3Data {
    private int Code;
    private String Message;
    private List<MaterialMp3Item> Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public List<MaterialMp3Item> getData() {
        return Data;
    }

    public static class MaterialMp3Item implements Serializable {
        private String FileName;
        private int Page;
        private String PageUrl;
        private String Time;

        public String getFileName() {
            return FileName;
        }

        public int getPage() {
            return Page;
        }

        public String getPageUrl() {
            return PageUrl;
        }

        public String getTime() {
            return Time;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal when their pages match and their file names match.
            // String.valueOf turns a null name into "null", so comparing two null names throws no
            // NullPointerException.
            return o instanceof MaterialMp3Item && Page == ((MaterialMp3Item) o).Page
                    && String.valueOf(FileName).equals(String.valueOf(((MaterialMp3Item) o).FileName));
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal items always hash alike. For
            // example, page 3 gives 3 × 31 = 93 plus the hash of the name's string form.
            return Page * 31 + String.valueOf(FileName).hashCode();
        }
    }
}
