/*
 * Html.TagHandler that turns the custom kkol, kkli and kklabel tags into plain-text list
 * numbering, using a stack of per-depth counters. kkol opens and closes a nesting level, kkli
 * appends a dotted number path, and kklabel appends a bracketed number. Each goes on a new line,
 * indented one tab per level.
 */
package com.galmeto.kkcommon.util;

import android.text.Editable;
import android.text.Html;
import android.util.SparseArray;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    ListStack listStack = new ListStack();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equalsIgnoreCase("kkol")){
            if(opening){
                listStack.pushLevel();
                Logger.logVerbose("hsw","ol opening");
            }else {
                Logger.logVerbose("hsw","ol close");
                output.append("\n");
                listStack.popLevel();
            }
        }
        // Expects an enclosing kkol, so that a counter exists at the current depth.
        if(tag.equalsIgnoreCase("kkli") && opening){
            Logger.logVerbose("hsw","li opening");
            output.append("\n" + listStack.buildNumbering());
        }
        if(tag.equalsIgnoreCase("kklabel") && opening){
            Logger.logVerbose("hsw","li opening");
            output.append("\n" + listStack.buildMarker());
        }
    }


    /**
     * counters maps each depth, starting at 1, to the next number to emit at that level, so
     * ancestor entries are one ahead of the number last shown.
     */
    static class ListStack {
        int depth = 0;
        SparseArray<Integer> counters = new SparseArray<>();


        /**
         * Removing the counter makes a later list at this depth start again from 1.
         */
        public void popLevel() {
            counters.remove(depth);
            depth--;
        }

        public String buildMarker() {
            String str = "";
            for (int i=1; i <= depth; i++){
                Integer value = counters.get(i);
                // Ancestors are one ahead of what was printed, so one is subtracted; only the
                // deepest level is written, as "(n)".
                if (i < depth)
                    value--;
                str = "\t"+str;
                if(i == depth) {
                    str =  str + "(" + value+ ")";
                }
            }
            Integer value = counters.get(depth);
            counters.put(depth, value+1);
            return str;
        }

        /**
         * Example: after one item in a top list and a nested kkol, counters are {1:2, 2:1}. This
         * gives "\t\t1.1." and advances depth 2 to 2.
         */
        public String buildNumbering() {
            String str = "";
            for (int i=1; i <= depth; i++){
                Integer value = counters.get(i);
                if (i < depth)
                    value--;
                str = "\t"+str;
                str = str + value + ".";
            }
            Integer value = counters.get(depth);
            counters.put(depth, value+1);
            return str;
        }

        public void pushLevel() {
            depth++;
            if (counters.get(depth) == null) {
                counters.put(depth, 1);
            } else {
                Integer value = counters.get(depth);
                counters.put(depth, value+1);
            }
        }
    }

}
