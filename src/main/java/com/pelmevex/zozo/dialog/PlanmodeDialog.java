/*
 * Shows a grid of map-backed items through DreamPlanModeAdapter, and each tap leaves at most one
 * item with its "checked" entry true. The list passed in is shared by reference with the adapter
 * and edited in place on each tap. The public button and delerIm views are left for callers to
 * wire.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.DreamPlanModeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义 Dialog
 */
public class PlanmodeDialog extends Dialog {

    public List<Map<String, Object>> mapList = new ArrayList<>();
    public Button button;
    public ImageView delerIm;

    private Context context;
    private GridView gridView;

    private DreamPlanModeAdapter adapter;

    public PlanmodeDialog(Context context, List<Map<String, Object>> mapList) {
        super(context);
        this.context = context;
        this.mapList = mapList;
        //去掉dialog自带的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.planmodedialog);
        initView();

    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        button = (Button) findViewById(R.id.button);

        adapter = new DreamPlanModeAdapter(context, mapList);

        delerIm = (ImageView) findViewById(R.id.deleter);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tapped view's tag has to be the very Map stored in mapList, since the loop
                // matches by identity (==), not equals.
                Map<String, Object> tagMap = (Map<String, Object>) view.getTag();
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                if (tagMap != null) {

                    // Example with items A, B and C, with B marked: tapping unchecked C ticks its
                    // box and sets C true, A false and B false. Tapping C again sets it false,
                    // leaving none marked. Only the tapped box is set directly; the other rows
                    // change only in their maps, which are passed to resetData.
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
}
