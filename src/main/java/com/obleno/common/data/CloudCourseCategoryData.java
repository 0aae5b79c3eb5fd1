/*
 * Holds a reply message and a DataBean that groups categories into two lists, types and levels,
 * each made of CategoryParent id and name pairs. The class extends BaseEntry and adds only these
 * two fields with getters.
 */
package com.obleno.common.data;

import java.util.List;

/** GreenDay reply: the types and levels cloud courses are filed under. */
public class CloudCourseCategoryData extends BaseEntry {
    private String Message;
    private DataBean Data;

    public String getMessage() {
        return Message;
    }

    public DataBean getData() {
        return Data;
    }

    /**
     * Both lists stay null until filled, so iterating either one needs a null check.
     */
    public static class DataBean {
        private List<CategoryParent> TypeList;
        private List<CategoryParent> LevelList;

        public List<CategoryParent> getTypeList() {
            return TypeList;
        }

        public List<CategoryParent> getLevelList() {
            return LevelList;
        }
    }

    public static class CategoryParent {
        private int Id;
        private String Name;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        /** What the drop-down menu lists. */
        @Override
        public String toString() {
            // Returns Name as is, so an unset name yields null here rather than the text "null".
            return Name;
        }
    }
}
