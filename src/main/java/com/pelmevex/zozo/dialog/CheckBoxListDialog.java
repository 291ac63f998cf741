/*
 * A dialog with no title bar that lists maps, each row with a checkbox, and toggles a map's
 * "checked" entry when its row is tapped. The constructor sets up the window and layout and calls
 * initView at once, so the views exist as soon as the object is built and setDialogTitle can be
 * called before show. A row click takes the map stored as that row's tag, flips both the checkbox
 * and the map's "checked" value, then hands the same list back to the adapter.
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
import com.pelmevex.zozo.adapter.CheckBoxListDialogAdapter;

import java.util.List;
import java.util.Map;

/**
 * 带有checkbox的列表造型Dialog
 */
public class CheckBoxListDialog extends Dialog {

    private TextView titleTextView;
    private ListView listView;
    public Button button;

    private Context mContext;
    private List<Map<String, Object>> mapList;
    private CheckBoxListDialogAdapter adapter;

    public CheckBoxListDialog(Context context, List<Map<String, Object>> mapList) {
        super(context);
        this.mContext = context;
        this.mapList = mapList;
        // The title feature must be requested before setContentView adds content, because Android
        // rejects window feature requests after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_checkbox_list_dialog_view);
        initView();
    }


    public void initView() {
        listView = findViewById(R.id.listView);
        button = findViewById(R.id.button);
        titleTextView = findViewById(R.id.title);
        adapter = new CheckBoxListDialogAdapter(mContext, mapList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is expected to be its map; a null tag leaves every checkbox and
                // map untouched.
                Map map = (Map) view.getTag();
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                if (map != null) {
                    for (Map map_temp : mapList) {
                        // Identity comparison, so only the very same map object held in mapList
                        // matches, not an equal copy; if none matches, nothing toggles but the
                        // adapter is still reset.
                        if (map == map_temp) {
                            // The checkbox on screen, not the map, decides the new value: a
                            // checked box becomes unchecked and the map gets "checked" = false.
                            if (checkBox.isChecked()) {
                                //原设置为选中，点击后更新为未选中
                                checkBox.setChecked(false);
                                //更新数据
                                map.put("checked", false);
                            } else {
                                //原设置未选中，点击后更新为选中
                                checkBox.setChecked(true);
                                //更新数据
                                map.put("checked", true);
                            }
                            break;
                        }
                    }
                    //刷新适配器
                    adapter.resetData(mapList);
                }
            }
        });

    }

    /**
     * Safe right after construction, since the constructor already looked up titleTextView.
     */
    public void setDialogTitle(String s) {
        titleTextView.setText(s);
    }

}
