/*
 * Carries the credentials for an email or social login and passes between Android components as a
 * Parcelable. The kind of login follows from which fields are filled: getSignupType looks at the
 * social token, social id and email, and getType picks the key under which LoginInfoHolder stores
 * the object. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.elmevik.anibearar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmevik.stringhelper.StringHelper;

public class LoginInfo implements Parcelable {

    public interface Type {
        String EMAIL = "email";
        String FACEBOOK = "facebook";
        String GOOGLE = "google";
        String TWITTER = "twitter";
        String LINE = "line";
        String KAKAO = "kakao";
        String APPLE = "apple";
        String NAVER = "naver";
        String INSTAGRAM = "instagram";
    }

    public interface SignupType {
        int EMAIL = 0;
        int SOCIAL_EMAIL = 1;
        int SOCIAL_NICKNAME_ONLY = 2;
    }

    private String email;
    private String nickname;
    private String password;
    private String socialAccessToken;
    private String socialId;
    private String socialType;
    /**
     * Defaults to false so that getMarketingAgree and writeToParcel can unbox it even after the
     * no-argument constructor.
     */
    private Boolean marketingAgree = false;

    public LoginInfo() {
    }

    /**
     * Reads six strings and then one byte, in the order writeToParcel writes them; any nonzero
     * byte becomes true.
     */
    protected LoginInfo(Parcel in) {
        email = in.readString();
        nickname = in.readString();
        password = in.readString();
        socialAccessToken = in.readString();
        socialId = in.readString();
        socialType = in.readString();
        marketingAgree = in.readByte() != 0;
    }

    public LoginInfo(String email, String nickname, String password, String socialAccessToken, String socialId, String socialType, boolean marketingAgree) {
        this.email = email;
        this.nickname = nickname;
        this.password = password;
        this.socialAccessToken = socialAccessToken;
        this.socialId = socialId;
        this.socialType = socialType;
        this.setMarketingAgree(marketingAgree);
    }

    /**
     * Returns EMAIL only when both the social token and the social id are null or empty. Otherwise
     * a missing email gives SOCIAL_EMAIL and a present one gives SOCIAL_NICKNAME_ONLY; for
     * example, a social id with no email yields SOCIAL_EMAIL.
     */
    public int getSignupType() {
        if (StringHelper.isNullOrEmpty(this.socialAccessToken) && StringHelper.isNullOrEmpty(this.socialId)) {
            return SignupType.EMAIL;
        } else if (StringHelper.isNullOrEmpty(email)) {
            return SignupType.SOCIAL_EMAIL;
        } else {
            return SignupType.SOCIAL_NICKNAME_ONLY;
        }
    }

    /**
     * Returns the social type only when email is absent and a social type is set. Any info with an
     * email, social or not, reports EMAIL, so LoginInfoHolder files it under the email key.
     */
    public String getType() {
        if(StringHelper.isNullOrEmpty(email) && !StringHelper.isNullOrEmpty(socialType)) {
            return this.socialType;
        } else {
            return Type.EMAIL;
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSocialAccessToken() {
        return socialAccessToken;
    }

    public void setSocialAccessToken(String socialAccessToken) {
        this.socialAccessToken = socialAccessToken;
    }

    public String getSocialId() {
        return this.socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSocialType() { return this.socialType; }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    public boolean getMarketingAgree() { return this.marketingAgree; }

    public void setMarketingAgree(boolean agree) {
        this.marketingAgree = agree;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(nickname);
        dest.writeString(password);
        dest.writeString(socialAccessToken);
        dest.writeString(socialId);
        dest.writeString(socialType);
        dest.writeByte((byte) (marketingAgree ? 1 : 0));
    }

    /**
     * Android reads this static field to recreate LoginInfo objects from a Parcel.
     */
    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel in) {
            return new LoginInfo(in);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
