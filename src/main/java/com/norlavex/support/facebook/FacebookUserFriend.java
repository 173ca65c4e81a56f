package com.norlavex.support.facebook;

/**
 * A friend of the signed-in player who plays the game (FacebookHelper.getUserFriends).
 */
public class FacebookUserFriend extends FacebookUser {
}
