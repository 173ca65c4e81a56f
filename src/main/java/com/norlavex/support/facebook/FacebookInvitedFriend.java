package com.norlavex.support.facebook;

/**
 * A friend the player invited to the game (FacebookHelper.requestGameInvitation).
 */
public class FacebookInvitedFriend extends FacebookUser {
}
