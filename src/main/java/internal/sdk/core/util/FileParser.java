/*
 * Builds a FileData from the init file's JSON text. It reads the top-level appId, update
 * timestamp, package names and server type, then turns each entry of "models" into a ModelsBean
 * with its id, method, added-show flag and show items. Any error anywhere returns null for the
 * whole file, including a model without a modelId or a show item that is not an integer.
 */
package internal.sdk.core.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the init file's JSON; null for null or bad JSON.
 */
public class FileParser {

    public static FileData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            FileData fileData = new FileData();
            // Missing optional fields become null for strings and 0 or false otherwise, instead of
            // failing the parse.
            fileData.setAppId(object.optString("appId", null));
            fileData.setUpdateTimeStamp(object.optLong("updateTimeStamp"));
            fileData.setPackageNameArray(object.optString("packageNameArray", null));
            fileData.setServerType(object.optInt("serverType"));
            List<FileData.ModelsBean> models = new ArrayList<>();
            JSONArray array = object.optJSONArray("models");
            // A missing "models" array gives an empty list, not null.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FileData.ModelsBean model = new FileData.ModelsBean();
                model.setModelId(item.getString("modelId"));
                model.setMethod(item.optInt("method"));
                model.setAddedShow(item.optBoolean("addedShow"));
                List<Integer> showItems = new ArrayList<>();
                JSONArray items = item.optJSONArray("showItems");
                for (int j = 0; items != null && j < items.length(); j++) {
                    showItems.add(items.getInt(j));
                }
                model.setShowItems(showItems);
                models.add(model);
            }
            fileData.setModels(models);
            return fileData;
        } catch (Exception e) {
            return null;
        }
    }
}
