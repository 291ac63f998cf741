/*
 * Defines the chat attachment menu as five action ids, 0 to 4, plus a fixed array pairing each id
 * with an icon and a label. Each id equals its entry's position, so MENUDATA[id] finds the entry.
 */
package com.pelmevex.zozo.manager;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.model.ChatMenuModel;

public class ChatMenuMgr {

	public static final int		CHATMENU_GALLERY		= 0;
	public static final int		CHATMENU_CAMERA			= 1;
	public static final int		CHATMENU_CONTACT		= 2;
	public static final int		CHATMENU_LOCATION		= 3;
	public static final int		CHATMENU_REDBAG			= 4;
	
	/**
	 * Keep this order matched to the id values, because the ids double as array indexes.
	 */
	public static final ChatMenuModel[] MENUDATA = {
		ChatMenuModel.createInstance(R.drawable.shareitem_gallery, "照片", CHATMENU_GALLERY),
		ChatMenuModel.createInstance(R.drawable.shareitem_camera, "拍摄", CHATMENU_CAMERA),
		ChatMenuModel.createInstance(R.drawable.shareitem_contact, "名片", CHATMENU_CONTACT),
		ChatMenuModel.createInstance(R.drawable.shareitem_location, "位置", CHATMENU_LOCATION),
		ChatMenuModel.createInstance(R.drawable.shareitem_redbag, "红包", CHATMENU_REDBAG)
	};
	
}
