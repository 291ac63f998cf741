/*
 * Shows a list of maps as rows with a text and a check box, reading the text from key "t" and the
 * checked state from key "checked".
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.MapUtil;

import java.util.List;
import java.util.Map;

public class CheckBoxListDialogAdapter extends BaseAdapter{

private LayoutInflater mLayoutInflater = null;

private Context mContext;

private List<Map<String,Object>> mapList;



public CheckBoxListDialogAdapter(Context context,List<Map<String,Object>> dataList){

        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mapList = dataList;

        }

/**
 * Swaps in the new list by reference and refreshes the view; a null list shows no rows.
 */
public void resetData(List<Map<String,Object>> dataList){
        this.mapList = dataList;
        this.notifyDataSetChanged();
        }

@Override
public int getCount() {
        return mapList == null ? 0:mapList.size();
        }

@Override
public Object getItem(int position) {
        return mapList.get(position);
        }

@Override
public long getItemId(int position) {
        return position;
        }

@Override
public View getView(int position, View convertView, ViewGroup parent) {

        Map<String, Object> map= mapList.get(position);

        // Inflates a fresh row on every call and ignores convertView, so no row is reused. With a
        // null root, the layout's own root parameters are not applied.
        View view = mLayoutInflater.inflate(R.layout.layout_checkbox_dialog_list_item,null);
        TextView contentTv = (TextView)view.findViewById(R.id.content);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);



        contentTv.setText(MapUtil.getString(map, "t"));
        // The cast unboxes the value, so each map must hold a Boolean under "checked"; a missing
        // key throws a NullPointerException.
        checkBox.setChecked((Boolean) map.get("checked"));

        // The row's tag is its map, so code holding the row can reach the entry behind it.
        view.setTag(map);

        return view;


        }

}
