/*
 * Converts one entry of the "notices" array into a WebNotice through its builder and turns the
 * numeric isImportant flag into a boolean.
 */
package com.elmevik.anibearar.dao.parsers;

import com.elmevik.anibearar.models.WebNotice;
import com.elmevik.anibearar.utils.JsonParserHelper;

import org.json.JSONObject;

/**
 * Json parser for {@link WebNotice}
 */
public class JsonWebNoticeParser extends AbstractJsonModelParser<WebNotice> {

	@Override public WebNotice parseData(JSONObject json) {
		int count = json.optInt("count", 0);
		// An absent "noticeIdx" gives an empty string, since optString without a fallback defaults
		// to one.
		String noticeIdx = json.optString("noticeIdx");
		// Only values above 0 mark the notice important.
		boolean isImportant = json.optInt("isImportant", 0) > 0;
		String title = JsonParserHelper.optString(json, "title");
		String body = JsonParserHelper.optString(json, "body");
		String language = JsonParserHelper.optString(json, "language");
		String registeredTime = JsonParserHelper.optString(json, "registeredTime");
		return new WebNotice.Builder().setCount(count).setIdx(noticeIdx)
				.setImportant(isImportant).setTitle(title).setBody(body)
				.setLanguage(language).setRegisteredTime(registeredTime).build();
	}

	@Override
	public String getKey() {
		return "notices";
	}
}
