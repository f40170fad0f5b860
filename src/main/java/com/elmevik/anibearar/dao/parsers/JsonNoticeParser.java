/*
 * Maps one entry of the "result" array onto a Notification through its builder; a missing count
 * falls back to 0 and missing ids fall back to empty strings.
 */
package com.elmevik.anibearar.dao.parsers;

import com.elmevik.anibearar.models.Notification;
import com.elmevik.anibearar.utils.JsonParserHelper;

import org.json.JSONObject;

/**
 * Json parser for {@link Notification}
 */
public class JsonNoticeParser extends AbstractJsonModelParser<Notification> {

	@Override public Notification parseData(JSONObject json) {
		int count = json.optInt("count", 0);
		// isRead is true only for a positive number, so a flag of 1 gives true while 0 or a
		// missing key gives false.
		boolean isRead = json.optInt("isRead", 0) > 0;
		String postIdx = json.optString("postId", "");
		String pushType = JsonParserHelper.optString(json, "pushType");
		String time = JsonParserHelper.optString(json, "regDate");
		String userNickName = JsonParserHelper.optString(json, "nickname");
		String targetUserIdx = json.optString("targetUserIdx", "");
		String userIdx = json.optString("userIdx", "");

		return new Notification.Builder().setUserIdx(userIdx).setPostIdx(postIdx)
				.setRegisteredTime(time).setCount(count).setRead(isRead)
				.setUserNickName(userNickName).setTargetUserIdx(targetUserIdx)
				.setPushType(pushType).build();
	}

	@Override
	public String getKey() {
		return "result";
	}
}
