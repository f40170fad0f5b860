/*
 * Builds a User from one entry of the "nicknames" array, turning numeric flags into booleans and
 * passing the strings on to User.Builder.
 */
package com.elmevik.anibearar.dao.parsers;

import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.utils.JsonParserHelper;

import org.json.JSONObject;

/**
 * Json parser for {@link User}
 */
public class JsonNicknameParser extends AbstractJsonModelParser<User> {

	@Override public User parseData(JSONObject json) {
		String userId = json.optString("userId", "");
		// Any value above 0 means true; 0, a negative number, a missing key or a non-numeric value
		// all give false.
		boolean isImageSet = json.optInt("photo", 0) > 0;
		String nickName = JsonParserHelper.optString(json, "nickname");
		boolean isFollowing = json.optInt("subscribed", 0) > 0;
		boolean isResigned = json.optInt("user_resign", 0) > 0;
		String profileUrl = JsonParserHelper.optString(json, "profileUrl");
		User.Builder builder = User.Builder.getBuilder(userId)
				.setNickname(nickName)
				.setImageSet(isImageSet)
				.setFollowing(isFollowing)
				.setProfileUrl(profileUrl);

		// setResigned is called only for resigned users, so every other user keeps the default
		// that User.Builder holds.
		if (isResigned) {
			builder.setResigned(true);
		}
		return builder.build();
	}

	@Override
	public String getKey() {
		return "nicknames";
	}
}
