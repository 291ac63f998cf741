/*
 * Draws a prepared report table, one fixed-height row per line. The title comes from EXTRA_TITLE.
 * The model is read from Login.instance().hotelObj, not from the intent, so the caller must store
 * a ReportExcelModel there before starting this screen.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;

// 盒子Excel汇总表格展示页面
public class F9_Hz_ExcelActivity extends BackActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_EXCEL = "excel";

    private ReportExcelModel excelModel;
    private LinearLayout excelwrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_hz_activity_excel);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // If hotelObj holds another type, this cast throws; if it is null, the page stays empty.
        excelModel = (ReportExcelModel)Login.instance().hotelObj;

        setTitle(title);

        excelwrapper = (LinearLayout)findViewById(R.id.gridwrapper);

        drawView();
    }

    private void drawView(){
        // 40dp converted to pixels and rounded by adding 0.5, the same row height the restock
        // table uses.
        int border_h = (int)(40 * getResources().getDisplayMetrics().density + 0.5f);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (excelModel != null) {
            for (ReportExcelLine line : excelModel.datas) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, border_h);

                View view = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);
                TableRowTextView rowview = (TableRowTextView)view.findViewById(R.id.tableRow);
                // Lines without colors keep the row view's default background.
                if(line.bgMap.size() > 0){
                    rowview.setBgColorMap(line.bgMap);
                }
                rowview.setTextList(line.textArray);

                excelwrapper.addView(view, params);
            }
        }
    }

}
