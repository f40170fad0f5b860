/*
 * Turns one JSON object into a Hashtag. It reads "idx" with an empty-string fallback and "tag"
 * through JsonParserHelper, and getKey names the "tags" array that holds these objects.
 */
package com.elmevik.anibearar.dao.parsers;

import com.elmevik.anibearar.models.Hashtag;
import com.elmevik.anibearar.utils.JsonParserHelper;

import org.json.JSONObject;

/**
 * Json parser for {@link Hashtag}
 */
public class JsonHashtagParser extends AbstractJsonModelParser<Hashtag> {

	@Override public Hashtag parseData(JSONObject json) {
		String idx = json.optString("idx", "");
		String tag = JsonParserHelper.optString(json, "tag");
		return new Hashtag(idx, tag);
	}

	@Override
	public String getKey() {
		return "tags";
	}
}
