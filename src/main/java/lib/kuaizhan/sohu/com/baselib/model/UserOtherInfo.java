/*
 * Gson fills a user's id, nickname, signature and avatar URLs from the JSON keys named in
 * SerializedName. equals and hashCode compare every field by value, the nested Avatar included, so
 * two profiles parsed from the same JSON are equal and hash alike.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 用户的额外信息
 */
public class UserOtherInfo {

    @SerializedName("userId")
    public String userId;

    @SerializedName("nickyName")
    public String nickyName;

    @SerializedName("signature")
    public String signature;

    @SerializedName("avatar")
    public Avatar avatar;

    public static class Avatar {
        @SerializedName("large")
        public String large;

        @SerializedName("tiny")
        public String tiny;

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) gives false without a separate check.
            if (!(o instanceof Avatar)) return false;
            Avatar other = (Avatar) o;
            return Objects.equals(large, other.large) && Objects.equals(tiny, other.tiny);
        }

        @Override
        public int hashCode() {
            return Objects.hash(large, tiny);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserOtherInfo)) return false;
        UserOtherInfo other = (UserOtherInfo) o;
        // Objects.equals counts two nulls as equal, so two profiles that both lack an avatar or a
        // signature still match; the avatar comparison goes through Avatar.equals.
        return Objects.equals(userId, other.userId) && Objects.equals(nickyName, other.nickyName)
                && Objects.equals(signature, other.signature) && Objects.equals(avatar, other.avatar);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, nickyName, signature, avatar);
    }
}
