/*
 * Mostly pairs each message kind as FROMME and TOME constants, which split items by direction,
 * plus hint and red-packet notice kinds.
 */
package com.pelmevex.zozo.message;

/**
 * 聊天界面消息列表中各个Item类型定义
 */
public enum MsgCellType {
    /**
     * Constants follow declaration order, so inserting or reordering them changes the ordinal() of
     * every later one.
     */
    MCT_INVALID,

    MCT_HINT,
    MCT_TEXT_FROMME,
    MCT_TEXT_TOME,
    MCT_VOICE_FROMME,
    MCT_VOICE_TOME,
    MCT_EMOTION_FROMME,
    MCT_EMOTION_TOME,
    MCT_PICTURE_FROMME,
    MCT_PICTURE_TOME,
    MCT_VIDEO_FROMME,
    MCT_VIDEO_TOME,
    MCT_FILE_FROMME,
    MCT_FILE_TOME,
    MCT_MAP_FROMME,
    MCT_MAP_TOME,
    MCT_NAMECARD_FROMME,
    MCT_NAMECARD_TOME,
    MCT_GIF_FROMME,
    MCT_GIF_TOME,
    MCT_VOICE_TEXT_FROMME,
    MCT_VOICE_TEXT_TOME,
    MCT_DESTORY_FROMME,
    MCT_DESTORY_TOME,
    MCT_REDBAG_FROMME,
    MCT_REDBAG_TOME,
    MCT_REDBAGOPEN_FROMME,
    MCT_REDBAGOPEN_TOME,
    MCT_REDBAG_NOTI
}
