/*
 * Caches a grid cell's views so SeachRoomTypeAdapter avoids repeated lookups.
 */
package com.pelmevex.zozo.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

 class ViewHolder1{
	ImageView avatar;
	TextView name;
	LinearLayout linearLayout;
}
