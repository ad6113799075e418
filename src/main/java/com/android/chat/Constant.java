/*
 * Holds string keys used elsewhere as special list-item names and as a message attribute name for
 * voice calls.
 */
package com.android.chat;

public class Constant {


    /**
     * 群item
     */
    public static final String GROUP_USERNAME = "item_groups";

    /**
     * 新好友
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    /**
     * 如果是语音通话，对应的message.setAttribute
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

}
