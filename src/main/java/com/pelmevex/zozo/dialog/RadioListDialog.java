/*
 * Shows a titled list of map-backed items through RadioDialogAdapter, and each tap leaves at most
 * one item with "checked" true, radio-style; tapping the marked item clears it. The list is kept
 * by reference and edited in place, so the caller sees the selection in its own maps. The public
 * button is for the caller to wire.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.RadioDialogAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RadioListDialog extends Dialog {

    public Button button;
    private List<Map<String, Object>> mapList = new ArrayList<>();
    private ListView listView;
    private TextView titleTextView;

    private Context mContext;
    private RadioDialogAdapter adapter;

    public RadioListDialog(Context context, List<Map<String, Object>> mapList) {
        super(context);
        mContext = context;
        this.mapList = mapList;
        // requestWindowFeature must come before setContentView, and initView needs the content in
        // place to find its views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_radio_list_dialog_view);
        initView();

    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listView);
        titleTextView = (TextView) findViewById(R.id.title);
        button = (Button) findViewById(R.id.button);

        adapter = new RadioDialogAdapter(mContext, mapList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is matched by identity against mapList, so the tag must be the same
                // Map object the adapter was given.
                Map<String, Object> tagMap = (Map<String, Object>) view.getTag();
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                if (tagMap != null) {
                    for (Map<String, Object> map : mapList) {
                        if (tagMap == map) {
                            if (!checkBox.isChecked()) {
                                checkBox.setChecked(true);
                                tagMap.put("checked", true);
                            } else {
                                map.put("checked", false);
                            }
                        } else {
                            map.put("checked", false);
                        }
                    }
                    adapter.resetData(mapList);

                }
            }
        });
    }

    /**
     * This works any time after construction, because initView already found titleTextView in the
     * constructor.
     */
    public void setDialogTitle(String title){
        titleTextView.setText(title);
    }
}
