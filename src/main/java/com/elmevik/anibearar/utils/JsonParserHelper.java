/*
 * Reads a JSON string field, giving an empty string when the key is absent or holds JSON null.
 */
package com.elmevik.anibearar.utils;

import org.json.JSONObject;

public class JsonParserHelper {


    private JsonParserHelper() {
    }

    public static String optString(final JSONObject jsonObject, final String key) {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key, "");
    }
}
