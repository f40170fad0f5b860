/*
 * Converts one entry of the "faq" array into a WebFaq; the body text comes from the "doc" key and
 * is stored through setDoc.
 */
package com.elmevik.anibearar.dao.parsers;

import com.elmevik.anibearar.models.WebFaq;
import com.elmevik.anibearar.utils.JsonParserHelper;

import org.json.JSONObject;

/**
 * Json parser for {@link WebFaq}
 */
public class JsonWebFaqParser extends AbstractJsonModelParser<WebFaq> {

	@Override public WebFaq parseData(JSONObject json) {
		// count defaults to 0 when it is missing or not numeric.
		int count = json.optInt("count", 0);
		// optString without a fallback returns an empty string when "faqIdx" is absent.
		String faqIdx = json.optString("faqIdx");
		String title = JsonParserHelper.optString(json, "title");
		String body = JsonParserHelper.optString(json, "doc");
		String language = JsonParserHelper.optString(json, "language");
		String registeredTime = JsonParserHelper.optString(json, "registeredTime");
		return new WebFaq.Builder().setCount(count).setIdx(faqIdx).setTitle(title)
				.setDoc(body).setLanguage(language)
				.setRegisteredTime(registeredTime).build();
	}

	@Override
	public String getKey() {
		return "faq";
	}
}
