/*
 * Reads one entry of the "posts" array into a Post and builds its author User from the same flat
 * object, not from a nested one. Optional parts degrade instead of failing: a missing or malformed
 * thumbnails object leaves thumbnails null, and an unparsable videoSize leaves both dimensions at
 * 0.
 */
package com.elmevik.anibearar.dao.parsers;

import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.Thumbnails;
import com.elmevik.anibearar.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json parser for {@link Post}
 */
public class JsonPostParser extends AbstractJsonModelParser<Post> {

	@Override public Post parseData(JSONObject json) {
		String postId = json.optString("postId", "");
		String vimeoId = json.optString("vimeoId", "");
		// This is the same "null"-to-empty mapping used for thumbnail below, so callers can test
		// for an empty id.
		if (vimeoId.equals("null")) vimeoId = "";
		String content = json.optString("doc", "");
		int likeCount = json.optInt("likeCount", 0);
		long viewCount = json.optLong("viewCount", 0);
		String regDate = json.optString("regDate", "");
		String videoUrl = json.optString("videoUrl", "");
		String thumbnail = json.optString("thumbnail", "");
		// optString parses null to string "null"
		if (thumbnail.equals("null")) thumbnail = "";

		Thumbnails thumbnails = null;
		// getJSONObject throws if the value is not an object, for example a JSON null, and the
		// catch then leaves thumbnails null.
		if (json.has("thumbnails")) {
			try {
				JSONObject thumbnailJson = json.getJSONObject("thumbnails");
				String jpgThumb = thumbnailJson.optString("jpg", "");
				String mp4Thumb = thumbnailJson.optString("mp4", "");
				String gifThumb = thumbnailJson.optString("gif", "");
				String webpThumb = thumbnailJson.optString("webp", "");
				thumbnails = new Thumbnails(jpgThumb, mp4Thumb, gifThumb, webpThumb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A privacy value above 0 marks the post public.
		boolean isPost_public = json.optInt("privacy", 0) > 0;

		boolean isMyLike = json.optInt("myLike", 0) > 0;
		boolean isMyFavorite = json.optInt("myFavorite", 0) > 0;
		String reEditPostIdx = json.optString("reedit_post_idx", "");
		String videoWidthHeight = json.optString("videoSize");
		int videoWidth = 0;
		int videoHeight = 0;
		// Expects "WIDTHxHEIGHT", so "1280x720" gives 1280 and 720. A JSON null arrives as "null"
		// and is skipped. An absent key gives an empty string, where indexOf returns -1 and
		// substring(0, -1) throws; the catch then keeps both values at 0.
		if (videoWidthHeight.equals("null")) {
			// do nothing
		} else {
			try {
				int dimentionIndex = videoWidthHeight.indexOf("x");
				String widthString = videoWidthHeight.substring(0, dimentionIndex);
				String heightString = videoWidthHeight.substring(dimentionIndex + 1);
				videoWidth = Integer.parseInt(widthString);
				videoHeight = Integer.parseInt(heightString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String userId = json.optString("userId", "");
		boolean isImageSet = json.optInt("photo", 0) > 0;
		String nickName = json.optString("nickname", "");
		int followerCount = json.optInt("subscriber_count", 0);
		boolean isFollowing = json.optInt("subscribed", 0) > 0;
		String profileUrl = json.optString("profileUrl", "");
		// The author fields share the post object's keys, so a post must carry userId, nickname
		// and the other user fields at its top level.
		User user = User.Builder.getBuilder(userId)
				.setNickname(nickName)
				.setFollowerCount(followerCount)
				.setImageSet(isImageSet)
				.setFollowing(isFollowing)
				.setProfileUrl(profileUrl)
				.build();
		return Post.Builder.getBuilder(postId)
				.setUser(user)
				.setVimeoId(vimeoId)
				.setContent(content)
				.setLikeCount(likeCount)
				.setViewCount(viewCount)
				.setRegisteredTime(regDate)
				.setVideoUrl(videoUrl)
				.setPostPublic(isPost_public)
				.setMyLike(isMyLike)
				.setThumbnail(thumbnail)
				.setThumbnails(thumbnails)
				.setMyFavorite(isMyFavorite)
				.setOriginalPostIdx(reEditPostIdx)
				.setVideoWidth(videoWidth)
				.setVideoHeight(videoHeight).build();
	}

	@Override
	public String getKey() {
		return "posts";
	}
}
