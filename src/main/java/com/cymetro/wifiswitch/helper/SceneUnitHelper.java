/*
 * Reads and rewrites a scene's step list. The list is kept as a JSON string whose top-level object
 * holds one array under the key in sHeadString, and each element carries iNo, sDeviceMaxAddr,
 * sDeviceName, waitTime and isToOpen. GetSceneUnitInfoList turns that string into SceneUnitInfo
 * objects. The add, replace, move and delete methods each take the current string and return a new
 * one, so the caller must pass each result back in as the next sourceString. Every editing method
 * appends each row plus a comma to a StringBuffer, trims the trailing comma and closes the
 * brackets, renumbering iNo on rows whose position changes while copying rows ahead of the edit
 * point unchanged.
 */
package com.cymetro.wifiswitch.helper;

import com.cymetro.wifiswitch.entity.SceneUnitInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class SceneUnitHelper {
    /**
     * JSON key under which the step array is stored and from which every method parses it.
     * Changing it means strings saved under the old key are no longer found.
     */
    public final String sHeadString = "SceneInfoList";

    private static SceneUnitHelper instance;

    /**
     * Creates the shared instance on first call and returns the same one afterwards; the class
     * keeps no state that changes between calls.
     */
    public static SceneUnitHelper getInstance() {
        if (instance == null) {
            instance = new SceneUnitHelper();
        }
        return instance;
    }

    /**
     * Returns an empty list for null or empty input, otherwise one SceneUnitInfo per array element
     * in array order. Every element must contain all five keys, because JsonObject.get returns
     * null for a missing key and the following getAs call then throws.
     */
    public ArrayList<SceneUnitInfo> GetSceneUnitInfoList(String infoString) {
        ArrayList<SceneUnitInfo> result = new ArrayList<SceneUnitInfo>();
        if (infoString != null && !"".equals(infoString)) {
            JsonParser parser = new JsonParser();
            // Expects an object at the top level: malformed text makes parse throw, and an array
            // or primitive at the top level makes getAsJsonObject throw.
            JsonArray jsArray = parser.parse(infoString).getAsJsonObject().getAsJsonArray(sHeadString);
            for (int i = 0; i < jsArray.size(); i++) {
                JsonObject row = jsArray.get(i).getAsJsonObject();
                SceneUnitInfo unit = new SceneUnitInfo();
                unit.iNo = row.get("iNo").getAsInt();
                unit.sDeviceMaxAddr = row.get("sDeviceMaxAddr").getAsString();
                unit.sDeviceName = row.get("sDeviceName").getAsString();
                unit.waitTime = row.get("waitTime").getAsFloat();
                unit.isToOpen = row.get("isToOpen").getAsBoolean();
                result.add(unit);
            }
        }

        return result;
    }

    // inserts at editIndex, or appends when editIndex is -1 or out of range
    public String AddSceneUnit(int editIndex, ArrayList<SceneUnitInfo> addInfoList, String sourceString) throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            // The opening text is written before any checks, so even an input with no rows ends as
            // a valid empty array after the comma trim below.
            sb.append("{\"" + sHeadString + "\":[");
            // With no source string the new rows become the whole list, numbered 0, 1, 2 and so on
            // by their position in addInfoList, and editIndex is ignored.
            if (sourceString == null || "".equals(sourceString)) {
                for (int i = 0; i < addInfoList.size(); i++) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("iNo", i);
                    jo.addProperty("sDeviceMaxAddr", addInfoList.get(i).sDeviceMaxAddr);
                    jo.addProperty("sDeviceName", addInfoList.get(i).sDeviceName);
                    jo.addProperty("waitTime", addInfoList.get(i).waitTime);
                    jo.addProperty("isToOpen", addInfoList.get(i).isToOpen);
                    sb.append(jo.toString() + ",");
                }
            } else {
                JsonParser parser = new JsonParser();
                JsonArray jsArray = parser.parse(sourceString).getAsJsonObject().getAsJsonArray(sHeadString);
                int iCount = jsArray.size();
                // Appending covers editIndex -1 and any index at or past the current count.
                // Existing rows are copied verbatim and the new ones continue numbering from the
                // old size, e.g. 3 old rows plus 2 new gives new iNo 3 and 4.
                if (editIndex == -1 || iCount <= editIndex) {
                    for (int i = 0; i < jsArray.size(); i++) {
                        JsonObject row = jsArray.get(i).getAsJsonObject();
                        sb.append(row.toString() + ",");
                    }
                    for (int i = 0; i < addInfoList.size(); i++) {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("iNo", jsArray.size() + i);
                        jo.addProperty("sDeviceMaxAddr", addInfoList.get(i).sDeviceMaxAddr);
                        jo.addProperty("sDeviceName", addInfoList.get(i).sDeviceName);
                        jo.addProperty("waitTime", addInfoList.get(i).waitTime);
                        jo.addProperty("isToOpen", addInfoList.get(i).isToOpen);
                        sb.append(jo.toString() + ",");
                    }
                } else {
                    // Insertion walks the old rows once: rows before editIndex are copied
                    // unchanged, and on reaching editIndex the new rows are emitted first, so the
                    // old row at that position and all after it slide down.
                    for (int i = 0; i < jsArray.size(); i++) {
                        if (i < editIndex) {
                            JsonObject row = jsArray.get(i).getAsJsonObject();
                            sb.append(row.toString() + ",");
                        }
                        if (i == editIndex) {
                            for (int j = 0; j < addInfoList.size(); j++) {
                                JsonObject jo = new JsonObject();
                                jo.addProperty("iNo", editIndex + j);
                                jo.addProperty("sDeviceMaxAddr", addInfoList.get(j).sDeviceMaxAddr);
                                jo.addProperty("sDeviceName", addInfoList.get(j).sDeviceName);
                                jo.addProperty("waitTime", addInfoList.get(j).waitTime);
                                jo.addProperty("isToOpen", addInfoList.get(j).isToOpen);
                                sb.append(jo.toString() + ",");
                            }
                        }
                        // Not an else: at i == editIndex this runs after the insert block, so the
                        // displaced row lands right after the new ones. Each shifted row gets its
                        // old index plus the inserted count, e.g. inserting 2 at index 1 into 4
                        // rows gives new rows iNo 1 and 2 and old rows 1 to 3 renumbered 3, 4, 5.
                        if (i >= editIndex) {
                            int iNewNo = addInfoList.size() + i;
                            // Shifted rows are rebuilt from their five known fields rather than
                            // copied, so any other keys on them are dropped, while rows copied
                            // before the edit point keep theirs.
                            JsonObject row = jsArray.get(i).getAsJsonObject();
                            JsonObject jo = new JsonObject();
                            jo.addProperty("iNo", iNewNo);
                            jo.addProperty("sDeviceMaxAddr", row.get("sDeviceMaxAddr").getAsString());
                            jo.addProperty("sDeviceName", row.get("sDeviceName").getAsString());
                            jo.addProperty("waitTime", row.get("waitTime").getAsFloat());
                            jo.addProperty("isToOpen", row.get("isToOpen").getAsBoolean());
                            sb.append(jo.toString() + ",");
                        }
                    }
                }

            }

            // Removes the comma left after the last row; if no row was appended the buffer ends
            // with the opening bracket and is left as is.
            if (sb.toString().endsWith(",")) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]}");
        } catch (Exception ex) {
            // Rethrows unchanged, so parse errors, missing-field errors and the messages thrown
            // below all reach the caller.
            throw ex;
        }
        return sb.toString();
    }

    // replace
    public String ReplaceSceneUnit(int editIndex, ArrayList<SceneUnitInfo> replaceInfoList, String sourceString)
            throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("{\"" + sHeadString + "\":[");
            // Unlike AddSceneUnit, an empty source has nothing to replace, so this throws instead
            // of building a list.
            if (sourceString == null || "".equals(sourceString)) {
                throw new Exception("Empty error.");
            } else {
                JsonParser parser = new JsonParser();
                JsonArray jsArray = parser.parse(sourceString).getAsJsonObject().getAsJsonArray(sHeadString);
                // editIndex must be below the current row count; for example, 3 rows reject index
                // 3.
                if (jsArray.size() <= editIndex) {
                    throw new Exception("Data is not exist.");
                } else {
                    for (int i = 0; i < jsArray.size(); i++) {
                        if (i < editIndex) {
                            JsonObject row = jsArray.get(i).getAsJsonObject();
                            sb.append(row.toString() + ",");
                        } else if (i == editIndex) {
                            // The row at editIndex is dropped and replaced by every row in
                            // replaceInfoList, numbered from editIndex. An empty list therefore
                            // removes that row, and later rows each move up by one.
                            for (int j = 0; j < replaceInfoList.size(); j++) {
                                JsonObject jo = new JsonObject();
                                jo.addProperty("iNo", editIndex + j);
                                jo.addProperty("sDeviceMaxAddr", replaceInfoList.get(j).sDeviceMaxAddr);
                                jo.addProperty("sDeviceName", replaceInfoList.get(j).sDeviceName);
                                jo.addProperty("waitTime", replaceInfoList.get(j).waitTime);
                                jo.addProperty("isToOpen", replaceInfoList.get(j).isToOpen);
                                sb.append(jo.toString() + ",");
                            }
                        } else if (i > editIndex) {
                            // the replaced row is gone, so shift by the inserted count minus one
                            int iNewNo = replaceInfoList.size() + i - 1;
                            // For example, replacing index 1 of 4 rows with 3 new ones gives the
                            // new rows iNo 1, 2, 3 and renumbers old rows 2 and 3 to 4 and 5.
                            JsonObject row = jsArray.get(i).getAsJsonObject();
                            JsonObject jo = new JsonObject();
                            jo.addProperty("iNo", iNewNo);
                            jo.addProperty("sDeviceMaxAddr", row.get("sDeviceMaxAddr").getAsString());
                            jo.addProperty("sDeviceName", row.get("sDeviceName").getAsString());
                            jo.addProperty("waitTime", row.get("waitTime").getAsFloat());
                            jo.addProperty("isToOpen", row.get("isToOpen").getAsBoolean());
                            sb.append(jo.toString() + ",");
                        }
                    }
                }

            }
            if (sb.toString().endsWith(",")) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]}");
        } catch (Exception ex) {
            throw ex;
        }
        return sb.toString();
    }

    /**
     * Swaps the row at editIndex with the one above it. Index 0 and any index at or past the row
     * count throw "Data can no longer move.", and an empty source throws "Empty error.".
     */
    public String MoveUpSceneUnit(int editIndex, String sourceString) throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("{\"" + sHeadString + "\":[");
            if (sourceString == null || "".equals(sourceString)) {
                throw new Exception("Empty error.");
            } else {
                JsonParser parser = new JsonParser();
                JsonArray jsArray = parser.parse(sourceString).getAsJsonObject().getAsJsonArray(sHeadString);
                int iCount = jsArray.size();
                if (editIndex == 0 || editIndex >= iCount) {
                    throw new Exception("Data can no longer move.");
                } else {
                    for (int i = 0; i < jsArray.size(); i++) {
                        // At the two swapped positions each slot takes the other row's data but
                        // keeps its own position as iNo, e.g. editIndex 2 puts old row 1's fields
                        // at iNo 2 and old row 2's at iNo 1. All other rows are copied verbatim.
                        if (i == editIndex || i == editIndex - 1) {// the two data need replace
                            JsonObject currentJsObj = new JsonObject();
                            if (i == editIndex) {
                                currentJsObj = jsArray.get(editIndex - 1).getAsJsonObject();
                            } else if (i == editIndex - 1) {
                                currentJsObj = jsArray.get(editIndex).getAsJsonObject();
                            }
                            JsonObject jo = new JsonObject();
                            jo.addProperty("iNo", i);
                            jo.addProperty("sDeviceMaxAddr", currentJsObj.get("sDeviceMaxAddr").getAsString());
                            jo.addProperty("sDeviceName", currentJsObj.get("sDeviceName").getAsString());
                            jo.addProperty("waitTime", currentJsObj.get("waitTime").getAsFloat());
                            jo.addProperty("isToOpen", currentJsObj.get("isToOpen").getAsBoolean());
                            sb.append(jo.toString() + ",");
                        } else {
                            JsonObject jo = jsArray.get(i).getAsJsonObject();
                            sb.append(jo.toString() + ",");
                        }
                    }
                }

            }
            if (sb.toString().endsWith(",")) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]}");
        } catch (Exception ex) {
            throw ex;
        }
        return sb.toString();
    }

    /**
     * Mirror of MoveUpSceneUnit that swaps editIndex with the row below. A negative index and the
     * last index, where editIndex + 1 reaches the count, both throw.
     */
    public String MoveDownSceneUnit(int editIndex, String sourceString) throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("{\"" + sHeadString + "\":[");
            if (sourceString == null || "".equals(sourceString)) {
                throw new Exception("Empty error.");
            } else {
                JsonParser parser = new JsonParser();
                JsonArray jsArray = parser.parse(sourceString).getAsJsonObject().getAsJsonArray(sHeadString);
                int iCount = jsArray.size();
                if (editIndex < 0 || (editIndex + 1) >= iCount) {
                    throw new Exception("Data can no longer move.");
                } else {
                    for (int i = 0; i < jsArray.size(); i++) {
                        // Same swap as in MoveUpSceneUnit, so that editIndex 0 in 3 rows puts old
                        // row 1's fields at iNo 0 and old row 0's at iNo 1.
                        if (i == editIndex || i == editIndex + 1) {// the two data
                            // need replace
                            JsonObject currentJsObj = new JsonObject();
                            if (i == editIndex) {
                                currentJsObj = jsArray.get(editIndex + 1).getAsJsonObject();
                            } else if (i == editIndex + 1) {
                                currentJsObj = jsArray.get(editIndex).getAsJsonObject();
                            }
                            JsonObject jo = new JsonObject();
                            jo.addProperty("iNo", i);
                            jo.addProperty("sDeviceMaxAddr", currentJsObj.get("sDeviceMaxAddr").getAsString());
                            jo.addProperty("sDeviceName", currentJsObj.get("sDeviceName").getAsString());
                            jo.addProperty("waitTime", currentJsObj.get("waitTime").getAsFloat());
                            jo.addProperty("isToOpen", currentJsObj.get("isToOpen").getAsBoolean());
                            sb.append(jo.toString() + ",");
                        } else {
                            JsonObject jo = jsArray.get(i).getAsJsonObject();
                            sb.append(jo.toString() + ",");
                        }
                    }
                }

            }
            if (sb.toString().endsWith(",")) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]}");
        } catch (Exception ex) {
            throw ex;
        }
        return sb.toString();
    }

    /**
     * Drops the row at editIndex and pulls every later row up by one, giving it its old index
     * minus one, while earlier rows are copied unchanged. For example, deleting index 1 of 4
     * leaves iNo 0, 1, 2.
     */
    public String DeleteSceneUnit(int editIndex, String sourceString) throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("{\"" + sHeadString + "\":[");
            if (sourceString == null || "".equals(sourceString)) {
                throw new Exception("Empty error.");
            } else {
                JsonParser parser = new JsonParser();
                JsonArray jsArray = parser.parse(sourceString).getAsJsonObject().getAsJsonArray(sHeadString);
                // editIndex must be below the row count, otherwise "Data is not exist." is thrown.
                if (jsArray.size() <= editIndex) {
                    throw new Exception("Data is not exist.");
                } else {
                    for (int i = 0; i < jsArray.size(); i++) {
                        // Emitting nothing for this index is what removes the row from the output.
                        if (i == editIndex) {// delete this data
                        } else {
                            if (i < editIndex) {
                                JsonObject row = jsArray.get(i).getAsJsonObject();
                                sb.append(row.toString() + ",");
                            } else if (i > editIndex) {
                                int iNewNo = i - 1;
                                JsonObject row = jsArray.get(i).getAsJsonObject();
                                JsonObject jo = new JsonObject();
                                jo.addProperty("iNo", iNewNo);
                                jo.addProperty("sDeviceMaxAddr", row.get("sDeviceMaxAddr").getAsString());
                                jo.addProperty("sDeviceName", row.get("sDeviceName").getAsString());
                                jo.addProperty("waitTime", row.get("waitTime").getAsFloat());
                                jo.addProperty("isToOpen", row.get("isToOpen").getAsBoolean());
                                sb.append(jo.toString() + ",");
                            }
                        }
                    }
                }

            }
            if (sb.toString().endsWith(",")) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]}");
        } catch (Exception ex) {
            throw ex;
        }
        return sb.toString();
    }
}
