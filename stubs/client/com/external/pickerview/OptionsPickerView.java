// Stand-in for com.external.pickerview.OptionsPickerView (a vendored option picker not served
// by any registry): a dialog at the bottom of the screen with a title, one or two wheels
// (NumberPickers) and cancel / confirm buttons. Confirm reports the wheels' positions to the
// OnOptionsSelectListener. With linkage, the second wheel lists options2Items.get(first
// position) and follows the first wheel; without it, it lists options2Items.get(0). An item
// shows its getPickerViewText() where it has one (AddressMgr.CityMapIndex), else its string.
package com.external.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPickerView<T> {
    private final Context context;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private boolean linkage;
    private int option1;
    private int option2;
    private boolean cyclic1;
    private boolean cyclic2;
    private String title = "";
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
    }

    public void setSelectOptions(int option1) {
        this.option1 = option1;
    }

    /**
     * option3 is ignored: this picker has no third wheel.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
    }

    public void setCyclic(boolean cyclic) {
        cyclic1 = cyclic;
        cyclic2 = cyclic;
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        Button confirm = new Button(context);
        confirm.setText("确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker wheel1 = new NumberPicker(context);
        final NumberPicker wheel2 = new NumberPicker(context);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fill(wheel1, options1Items, option1, cyclic1);
        if (options2Items != null) {
            wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            fill(wheel2, secondItems(wheel1.getValue()), option2, cyclic2);
            if (linkage) {
                wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        fill(wheel2, secondItems(newVal), 0, cyclic2);
                    }
                });
            }
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1 = wheel1.getValue();
                option2 = options2Items != null ? wheel2.getValue() : 0;
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(option1, option2, 0);
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private ArrayList<T> secondItems(int position) {
        int index = linkage ? position : 0;
        if (options2Items == null || index >= options2Items.size()) {
            return null;
        }
        return options2Items.get(index);
    }

    /**
     * Shows items on wheel with selected chosen (0 when out of range); an empty list gives an
     * empty wheel.
     */
    private void fill(NumberPicker wheel, ArrayList<T> items, int selected, boolean cyclic) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        if (items == null || items.isEmpty()) {
            wheel.setMaxValue(0);
            wheel.setDisplayedValues(new String[]{""});
            wheel.setValue(0);
            return;
        }
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = pickerText(items.get(i));
        }
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setWrapSelectorWheel(cyclic);
        wheel.setValue(selected >= 0 && selected < values.length ? selected : 0);
    }

    private static String pickerText(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (ReflectiveOperationException e) {
            return String.valueOf(item);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
