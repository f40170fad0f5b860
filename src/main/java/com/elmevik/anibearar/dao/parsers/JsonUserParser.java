/*
 * Builds a User from one entry of the "users" array. Unlike the nickname parser, it reads the id
 * from "user_idx" and reads profileUrl with plain optString.
 */
package com.elmevik.anibearar.dao.parsers;

import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.utils.JsonParserHelper;

import org.json.JSONObject;

/**
 * Json parser for {@link User}
 */
public class JsonUserParser extends AbstractJsonModelParser<User> {

	@Override public User parseData(JSONObject json) {
		//user_idx
		String userId = json.optString("user_idx", "");
		// Numeric flags count as true only when they are above 0.
		boolean isImageSet = json.optInt("photo", 0) > 0;
		String nickName = JsonParserHelper.optString(json, "nickname");
		boolean isFollowing = json.optInt("subscribed", 0) > 0;
		boolean isResigned = json.optInt("user_resign", 0) > 0;
		String profileUrl = json.optString("profileUrl", "");
		User.Builder builder = User.Builder.getBuilder(userId)
				.setNickname(nickName)
				.setImageSet(isImageSet)
				.setFollowing(isFollowing)
				.setProfileUrl(profileUrl);
		// Only resigned users get setResigned(true); all others keep the builder's default.
		if (isResigned) {
			builder.setResigned(true);
		}
		return builder.build();
	}

	@Override
	public String getKey() {
		return "users";
	}
}
