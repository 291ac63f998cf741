/*
 * Builds a contacts breakdown screen from the contacts held by MsgMgr. Only friend contacts are
 * counted, by sex, by birth-time range and by industry category. The results are shown as two
 * cropped bar images for the sexes, six age bars with percentage labels, and a pie chart of the
 * five largest industries plus an "other" slice. onCreate runs initTitleBar, then initData, then
 * initView. initData must finish first: it fills the counters, the sorted map array and onePart,
 * which initView and setData only read.
 */
package com.pelmevex.zozo.activity.peopleBase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.view.AgeView;
import com.pelmevex.zozo.view.MenView;
import com.pelmevex.zozo.view.TitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Activity that computes every statistic once in initData and then lays out views from fields. It
 * implements the chart and SeekBar listener interfaces, but its callbacks only return.
 */
public class PeopleBase extends DemoBase implements
        SeekBar.OnSeekBarChangeListener,
        OnChartValueSelectedListener {

    private PieChart mChart;
    private MenView menView;
    private AgeView ageView;
    public TextView textView1, textView2, textView3, textView4, textView5, textView6;
    public View view1, view2, view3, view4, view5, view6;
    /**
     * Number of friend contacts counted (men plus women), used as the denominator for every share
     * shown in initView.
     */
    private float zong;
    /**
     * Counters are shorts updated through a cast, so a count past 32767 wraps to a negative value.
     */
    private short menNumble, womenNumble;
    public TextView baifenTextView1, menTextView1, baifenTextView2, menTextView2, baifenTextView3, menTextView3;
    public ImageView imageView1, imageView2, imageView3;
    /**
     * Six birth-range counts; every counted friend falls into exactly one of them, so together
     * they add up to zong.
     */
    private int year00, year90, year80, year70, year60,weizhi;

    /**
     * Counters 1 to 26 follow the order of the category-name comparisons in initData;
     * IndustryNumble27 counts friends whose industry value is 0.
     */
    private int IndustryNumble1, IndustryNumble2, IndustryNumble3, IndustryNumble4, IndustryNumble5, IndustryNumble6, IndustryNumble7, IndustryNumble8, IndustryNumble9, IndustryNumble10, IndustryNumble11, IndustryNumble12, IndustryNumble13, IndustryNumble14, IndustryNumble15, IndustryNumble16, IndustryNumble17, IndustryNumble18, IndustryNumble19, IndustryNumble20, IndustryNumble21, IndustryNumble22, IndustryNumble23, IndustryNumble24, IndustryNumble25, IndustryNumble26, IndustryNumble27;
    /**
     * Collects each distinct big-category name returned by a successful industry lookup.
     */
    HashSet<String> set = new HashSet<>();
    private int[] totalIndustyList;
    private ArrayList<String> industyList = new ArrayList<>();
    /**
     * Holds exactly 26 name/count maps after initData, one per category counter, in counter order.
     */
    private ArrayList<Map<String, String>> mapList = new ArrayList<>();
    /**
     * Array copy of mapList that sort reorders, so the smallest counts come first and the five
     * largest sit at the tail.
     */
    Map<String, String> map[];
    /**
     * Sum of the 21 smallest category counts, which setData merges into the "other" slice.
     */
    private int onePart;

    /**
     * setContentView must come first because every init method looks up views. initData must
     * precede initView, which divides by its counts and passes its sorted array to setData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_people_base);
        initTitleBar();
        initData();
        initView();
    }

    /**
     * Resets the counters, then walks the contacts once, tallying sex, birth range and industry
     * for friend contacts. It then pairs the 26 category counts with names, sorts them ascending
     * and sums all but the top five into onePart.
     */
    private void initData(){
        menNumble = 0;
        womenNumble = 0;
        IndustryNumble1 = 0;
        IndustryNumble2 = 0;
        IndustryNumble3 = 0;
        IndustryNumble4 = 0;
        IndustryNumble5 = 0;
        IndustryNumble6 = 0;
        IndustryNumble7 = 0;
        IndustryNumble8 = 0;
        IndustryNumble9 = 0;
        IndustryNumble10 = 0;
        IndustryNumble11 = 0;
        IndustryNumble12 = 0;
        IndustryNumble13 = 0;
        IndustryNumble14 = 0;
        IndustryNumble15 = 0;
        IndustryNumble16 = 0;
        IndustryNumble17 = 0;
        IndustryNumble18 = 0;
        IndustryNumble19 = 0;
        IndustryNumble20 = 0;
        IndustryNumble21 = 0;
        IndustryNumble22 = 0;
        IndustryNumble23 = 0;
        IndustryNumble24 = 0;
        IndustryNumble25 = 0;
        IndustryNumble26 = 0;
        IndustryNumble27 = 0;
        onePart = 0;
        year00 = 0;
        year90 = 0;
        year80 = 0;
        year70 = 0;
        year60 = 0;

        MsgMgr msgMgr = MsgMgr.instance(PeopleBase.this);
        // If MsgMgr has not finished initializing, the loop runs over an empty list, so every
        // count stays zero and the screen shows empty results.
        for (TContact tContact : msgMgr._bHasInited ? msgMgr._contactsDict.values() : new ArrayList<TContact>()) {
            Log.d("[ZOZO]", "名字"+tContact.getName()+" getCtype "+tContact.getCtype()+"getGtype; "+tContact.getGtype());
            // Contacts whose real type is not CT_FRIENDS are skipped entirely and count toward no
            // statistic.
            if (tContact != null && tContact.getRealCType() == DBConst.CT_FRIENDS) {
                // Any sex value other than SEX_BOY is counted as a woman.
                if (tContact.getSex() == DBConst.SEX_BOY) {
                    menNumble = (short) (menNumble + 1);
                } else {
                    womenNumble = (short) (womenNumble + 1);
                }
                // The birth thresholds form contiguous, descending, half-open ranges, so exactly
                // one branch matches. For example, a birth value of 700000000 is at least
                // 631123200 and below 946656000, so it counts toward year90.
                if (tContact.getBirth() >= 946656000) {
                    year00 = year00 + 1;
                } else if ( (tContact.getBirth() >= 631123200) & (tContact.getBirth() < 946656000)) {
                    year90 = year90 + 1;
                } else if (tContact.getBirth() >= 315504000 & tContact.getBirth() < 631123200) {
                    year80 = year80 + 1;
                } else if (tContact.getBirth() >= -28800 & tContact.getBirth() < 315504000) {
                    year70 = year70 + 1;
                } else if (tContact.getBirth() >= -315648000 & -28800 > tContact.getBirth()) {
                    year60 =     year60 + 1;
                }else if (tContact.getBirth() < -315648000) {
                    weizhi = weizhi + 1;
                }
                Log.d("[ZOZO]", "行业"+tContact.getIndustry()+"     hangye;"+tContact.getIndustry());
                // An industry of 0 counts toward IndustryNumble27. A non-zero industry whose
                // lookup returns null, or whose big name matches none of the 26 strings, is
                // counted nowhere.
                if (tContact.getIndustry() != 0) {
                    IndustryMgr.HangyeMapIndex hangye = IndustryMgr.instance(PeopleBase.this).getData(tContact.getIndustry());
                    if (hangye != null) {
                        set.add(hangye.big);
                        Log.d("[ZOZO]", "industry"+tContact.getIndustry()+"hmi.big"+hangye.big);
                        // Matching is by exact equality with the category name. Counter n must sit
                        // at the same position as mParties[n-1] so that the chart labels line up
                        // with the counts.
                        if (hangye.big.equals("采矿业")) {
                            IndustryNumble1 = IndustryNumble1 + 1;
                        } else if (hangye.big.equals("制造业")) {
                            IndustryNumble2 = IndustryNumble2 + 1;
                        } else if (hangye.big.equals("仪器仪表制造业")) {
                            IndustryNumble3 = IndustryNumble3 + 1;
                        } else if (hangye.big.equals("汽车制造业")) {
                            IndustryNumble4 = IndustryNumble4 + 1;
                        } else if (hangye.big.equals("化学纤维制造业")) {
                            IndustryNumble5 = IndustryNumble5 + 1;
                        } else if (hangye.big.equals("发光显示设备行业")) {
                            IndustryNumble6 = IndustryNumble6 + 1;
                        } else if (hangye.big.equals("电力、热力、燃气及水产和供应业")) {
                            IndustryNumble7 = IndustryNumble7 + 1;
                        } else if (hangye.big.equals("建筑业")) {
                            IndustryNumble8 = IndustryNumble8 + 1;
                        } else if (hangye.big.equals("批发零售业")) {
                            IndustryNumble9 = IndustryNumble9 + 1;
                        } else if (hangye.big.equals("交通运输、仓储和邮政业")) {
                            IndustryNumble10 = IndustryNumble10 + 1;
                        } else if (hangye.big.equals("信息传输、软件和信息技术服务")) {
                            IndustryNumble11 = IndustryNumble11 + 1;
                        } else if (hangye.big.equals("金融业")) {
                            IndustryNumble12 = IndustryNumble12 + 1;
                        } else if (hangye.big.equals("房地产业")) {
                            IndustryNumble13 = IndustryNumble13 + 1;
                        } else if (hangye.big.equals("租赁和商务服务业")) {
                            IndustryNumble14 = IndustryNumble14 + 1;
                        } else if (hangye.big.equals("科学研究和技术服务业")) {
                            IndustryNumble15 = IndustryNumble15 + 1;
                        } else if (hangye.big.equals("水利、环境和公共设施管理业")) {
                            IndustryNumble16 = IndustryNumble16 + 1;
                        } else if (hangye.big.equals("农、林、牧、渔业")) {
                            IndustryNumble17 = IndustryNumble17 + 1;
                        } else if (hangye.big.equals("二手设备")) {
                            IndustryNumble18 = IndustryNumble18 + 1;
                        } else if (hangye.big.equals("居民服务、修理和其他服务业")) {
                            IndustryNumble19 = IndustryNumble19 + 1;
                        } else if (hangye.big.equals("教育")) {
                            IndustryNumble20 = IndustryNumble20 + 1;
                        } else if (hangye.big.equals("卫生和社会工作")) {
                            IndustryNumble21 = IndustryNumble21 + 1;
                        } else if (hangye.big.equals("非盈利组织")) {
                            IndustryNumble22 = IndustryNumble22 + 1;
                        } else if (hangye.big.equals("文化、体育和娱乐业")) {
                            IndustryNumble23 = IndustryNumble23 + 1;
                        } else if (hangye.big.equals("公共管理、社会保障和社会组织")) {
                            IndustryNumble24 = IndustryNumble24 + 1;
                        } else if (hangye.big.equals("国际组织")) {
                            IndustryNumble25 = IndustryNumble25 + 1;
                        } else if (hangye.big.equals("住宿和餐饮业")) {
                            IndustryNumble26 = IndustryNumble26 + 1;
                        }
                    }
                }else {
                    IndustryNumble27=IndustryNumble27+1;
                }
            }

        }
        totalIndustyList=new int[]{IndustryNumble1, IndustryNumble2, IndustryNumble3, IndustryNumble4,
                IndustryNumble5, IndustryNumble6, IndustryNumble7, IndustryNumble8,
                IndustryNumble9, IndustryNumble10, IndustryNumble11, IndustryNumble12,
                IndustryNumble13, IndustryNumble14, IndustryNumble15, IndustryNumble16,
                IndustryNumble17, IndustryNumble18, IndustryNumble19, IndustryNumble20,
                IndustryNumble21, IndustryNumble22, IndustryNumble23, IndustryNumble24,
                IndustryNumble25, IndustryNumble26, IndustryNumble27};

        // The loop stops one short of the end, so the no-industry count (IndustryNumble27) never
        // enters the ranking. setData adds it to the "other" slice instead. mParties needs at
        // least 26 entries here.
        for (int i = 0; i < totalIndustyList.length-1; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("index", "" + totalIndustyList[i]);
            map.put("name", mParties[i]);
            mapList.add(map);
        }
        // Sized 26 to match mapList after a single pass, so every slot is filled before sort reads
        // it.
        map = new Map[26];
        for (int i = 0; i < mapList.size(); i++) {
            map[i] = mapList.get(i);
        }
        sort(map);
        // With 26 entries this sums indices 0 to 20, the 21 smallest counts. Indices 21 to 25 stay
        // separate as the top five.
        for (int i = 0; i < map.length-5; i++) {
            onePart= onePart+ DataUtil.getInt(map[i].get("index"));

        }

    }

    /**
     * Binds the subviews exposed by MenView and AgeView, sizes the sex and age graphics from the
     * counts, and then configures the pie chart.
     */
    private void initView(){
        menView = (MenView) findViewById(R.id.menView);
        ageView = (AgeView) findViewById(R.id.ageView);

        imageView1 = menView.imageView1;
        imageView2 = menView.imageView2;
        imageView3 = menView.imageView3;

        view1 = ageView.view1;
        textView1 = ageView.textView1;
        view2 = ageView.view2;
        textView2 = ageView.textView2;
        view3 = ageView.view3;
        textView3 = ageView.textView3;
        view4 = ageView.view4;
        textView4 = ageView.textView4;
        view5 = ageView.view5;
        textView5 = ageView.textView5;
        view6 = ageView.view6;
        textView6 = ageView.textView6;

        baifenTextView1 = menView.baifenTextView1;
        menTextView1 = menView.menTextView1;
        baifenTextView2 = menView.baifenTextView2;
        menTextView2 = menView.menTextView2;
        baifenTextView3 = menView.baifenTextView3;
        menTextView3 = menView.menTextView3;

        // With no friend contacts zong is 0. The float divisions below then give NaN, and (int) of
        // NaN is 0, so the percentage labels read "0%".
        zong = menNumble + womenNumble;
        // menBaifenbi holds the women's fraction and is paired with baifenTextView1 and
        // imageView1. With 3 women and 1 man it is 0.75, shown as "75%".
        float menBaifenbi = (float) womenNumble / zong;
        // The cast truncates instead of rounding: with 1 woman and 2 men the labels read 33% and
        // 66%, so the two can add up to less than 100.
        int menBaifenbi1 = (int) (menBaifenbi * 100);
        baifenTextView1.setText(menBaifenbi1 + "%");
        menTextView1.setText("女生" + womenNumble + "人");
        float womenBaifenbi = (float) menNumble / (float) (menNumble + womenNumble);
        int womenBaifenbi1 = (int) (womenBaifenbi * 100);
        baifenTextView2.setText(womenBaifenbi1 + "%");
        menTextView2.setText("男生" + menNumble + "人");
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.nv);
        Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.men_image);
        // Bitmap.createBitmap rejects a zero crop width, so the image is only built for a non-zero
        // count, and a share below one pixel still crops one pixel.
        if (womenNumble != 0) {
            int width = bmp1.getWidth();
            int height = bmp1.getHeight();

            // The scale maps the bitmap's full width to 230 dp in pixels. A cropped slice
            // therefore keeps its proportion of the 230 dp bar.
            float scale = (float) Global.dpToPx(230) / width;
            Matrix matrix11 = new Matrix();
            matrix11.setScale(scale, scale);
            Log.d("[ZOZO]", "imageView1" + imageView1 + "w" + width + "h" + height);
            // Crops the left part of the image in proportion to the share. For example, a
            // 400-pixel-wide image with a share of 0.75 keeps 300 pixels, which are then scaled by
            // the matrix.
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp1, 0, 0, Math.max(1, (int) (width * menBaifenbi)), height, matrix11, false);
            ViewGroup.LayoutParams params = imageView1.getLayoutParams();
            params.height = Global.dpToPx(50);
            // The view width uses the same share of 230 dp, so the view matches the scaled crop
            // and the two bars together span at most 230 dp.
            params.width = Global.dpToPx(230 * menBaifenbi);
            imageView1.setLayoutParams(params);
            imageView1.setImageBitmap(resizedBitmap);
        }
        if (menNumble != 0) {
            int width = bmp2.getWidth();
            int height = bmp2.getHeight();
            float scale = (float) Global.dpToPx(230) / (float) width;
            Matrix matrix11 = new Matrix();
            matrix11.setScale(scale, scale);

            // womenBaifenbi holds the men's fraction and drives imageView2 in the same way as the
            // women's bar.
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp2, 0, 0, Math.max(1, (int) (width * womenBaifenbi)), height, matrix11, false);
            ViewGroup.LayoutParams params = imageView2.getLayoutParams();
            params.height = Global.dpToPx(50);
            params.width = Global.dpToPx(230 * womenBaifenbi);
            imageView2.setLayoutParams(params);
            imageView2.setImageBitmap(resizedBitmap);
        }

        // Each age share is a fraction of all counted friends, so the six bars together represent
        // 100 percent.
        float day00 = (float) year00 / zong;
        if (day00>0){
            // The float share is widened to double and rounded to one decimal, half-up. For
            // example, 1 of 3 gives 33.333336, shown as "33.3%".
            BigDecimal baifenBi_1 = new BigDecimal(day00*100).setScale(1, BigDecimal.ROUND_HALF_UP);
            textView1.setText(baifenBi_1+"%");
        }else {
            // A zero share hides only the label. The bar below is still given a height computed
            // from 0.
            textView1.setVisibility(View.GONE);
        }
        // A share of 1.0 gives a 130 dp bar. For example, 1 of 3 gives about 43.3 dp.
        float g1 = day00 * 130;
        ViewGroup.LayoutParams params1 = view1.getLayoutParams();
        params1.height = Global.dpToPx(g1);
        params1.width=Global.dpToPx(20);
        view1.setLayoutParams(params1);
        float day1990 = (float) year90 / zong;
        if (day1990>0){
            BigDecimal baifenBi_2 = new BigDecimal(day1990*100).setScale(1, BigDecimal.ROUND_HALF_UP);
            textView2.setText(baifenBi_2+"%");
        }else {
            textView2.setVisibility(View.GONE);
        }
        float g2 = day1990 *130;
        ViewGroup.LayoutParams params2 = view2.getLayoutParams();
        params2.height = Global.dpToPx(g2);
        params2.width=Global.dpToPx(20);
        view2.setLayoutParams(params2);
        float day1980 = (float) year80 / zong;
        if (day1980>0){
            BigDecimal baifenBi_3 = new BigDecimal(day1980*100).setScale(1, BigDecimal.ROUND_HALF_UP);
            textView3.setText(baifenBi_3+"%");
        }else {
            textView3.setVisibility(View.GONE);
        }
        float g3 = (day1980) * 130;
        ViewGroup.LayoutParams params3 = view3.getLayoutParams();
        params3.height = Global.dpToPx(g3);
        params3.width=Global.dpToPx(20);
        view3.setLayoutParams(params3);
        float day1970 = (float) year70 / zong;
        if (day1970>0){
            BigDecimal baifenBi_4 = new BigDecimal(day1970*100).setScale(1, BigDecimal.ROUND_HALF_UP);
            textView4.setText(baifenBi_4+"%");
        }else {
            textView4.setVisibility(View.GONE);
        }
        float g4 = day1970 *130 ;
        ViewGroup.LayoutParams params4 = view4.getLayoutParams();
        params4.height = Global.dpToPx(g4);
        params4.width=Global.dpToPx(20);
        view4.setLayoutParams(params4);
        float day1960 = (float) year60 / zong;
        if (day1960>0){
            BigDecimal baifenBi_5 = new BigDecimal(day1960*100).setScale(1, BigDecimal.ROUND_HALF_UP);
            textView5.setText(baifenBi_5+"%");
        }else {
            textView5.setVisibility(View.GONE);
        }
        float g5 = day1960*130 ;
        ViewGroup.LayoutParams params5 = view5.getLayoutParams();
        params5.height = Global.dpToPx(g5);
        params5.width=Global.dpToPx(20);
        view5.setLayoutParams(params5);
        // The last bar shows weizhi, the contacts born before the earliest threshold.
        float day1950 = (float) weizhi / zong;
        if (day1950>0){
            BigDecimal baifenBi_6 = new BigDecimal(day1950*100).setScale(1, BigDecimal.ROUND_HALF_UP);
            textView6.setText(baifenBi_6+"%");
        }else {
            textView6.setVisibility(View.GONE);
        }
        float g6 = day1950*130 ;
        ViewGroup.LayoutParams params6 = view6.getLayoutParams();
        params6.height = Global.dpToPx(g6);
        params6.width=Global.dpToPx(20);
        view6.setLayoutParams(params6);

        mChart = (PieChart) findViewById(R.id.chart1);
        mChart.setDescription("");
        // Together with the PercentFormatter set in setData, slice values are drawn as percentages
        // of the chart total instead of raw counts.
        mChart.setUsePercentValues(true);
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterTextTypeface(mTfLight);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(20f);
        mChart.setTransparentCircleRadius(30f);

        mChart.setDrawCenterText(false);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        // A tap highlights a slice and notifies onValueSelected, which takes no further action.
        mChart.setHighlightPerTapEnabled(true);

        mChart.setOnChartValueSelectedListener(this);

        // Data is attached after the chart is configured and before the animation starts, so the
        // first frame animates the real slices.
        setData(4, 100);

        // The slices grow in along the Y axis over 1400 ms.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // The legend sits outside the chart at the top right, listed vertically with wrapping. It
        // carries the industry names, because slice text is turned off below.
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setWordWrapEnabled(true);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTypeface(mTfRegular);
        mChart.setEntryLabelTextSize(12f);
        mChart.setDrawSliceText(false);
    }
    /**
     * Sets up the header. The left back control finishes this activity and returns to the previous
     * screen.
     */
    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PeopleBase.this.finish();
            }
        });
        titleBar.setTitle("人脉分布");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
    }

    /**
     * Builds up to six pie slices: "other" first, then the five largest categories from the tail
     * of the sorted array in ascending order. Slices with a count of zero are left out.
     */
    private void setData(int count, float range) {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // The "other" slice combines the 21 smallest categories with the friends who have no
        // industry.
        if (onePart+IndustryNumble27 != 0) {
            entries.add(new PieEntry((float) onePart+IndustryNumble27, "其他"));
        }
        // These locals shadow the IndustryNumble fields. Here they hold the counts at positions 21
        // to 25 of the sorted array, read back through DataUtil.getInt.
        int IndustryNumble1 = DataUtil.getInt(map[map.length - 5].get("index"));
        String name1 = map[map.length - 5].get("name");
        if (IndustryNumble1 != 0) {
            entries.add(new PieEntry(IndustryNumble1, name1));
        }
        int IndustryNumble2 = DataUtil.getInt(map[map.length - 4].get("index"));
        String name2 = map[map.length - 4].get("name");
        if (IndustryNumble2 != 0) {
            entries.add(new PieEntry(IndustryNumble2, name2));
        }
        int IndustryNumble3 = DataUtil.getInt(map[map.length - 3].get("index"));
        String name3 = map[map.length - 3].get("name");
        if (IndustryNumble3 != 0) {
            entries.add(new PieEntry(IndustryNumble3, name3));
        }
        int IndustryNumble4 = DataUtil.getInt(map[map.length - 2].get("index"));
        String name4 = map[map.length - 2].get("name");
        if (IndustryNumble4 != 0) {
            entries.add(new PieEntry(IndustryNumble4, name4));
        }
        int IndustryNumble5 = DataUtil.getInt(map[map.length - 1].get("index"));
        String name5 = map[map.length - 1].get("name");
        if (IndustryNumble5 != 0) {
            entries.add(new PieEntry(IndustryNumble5, name5));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        int[] VORDIPLOM_COLORS = {
                Color.rgb(50, 205, 50), Color.rgb(255, 165, 0), Color.rgb(100, 149, 237), Color.rgb(255, 105, 180), Color.rgb(255, 99, 71), Color.rgb(64, 224, 208)
        };
        // The same six non-zero checks decide both entries and colors, so the color count always
        // equals the slice count. The chart assigns the colors by slice position in the order they
        // were added.
        if (onePart+IndustryNumble27 != 0) {
            colors.add(VORDIPLOM_COLORS[0]);
        }
        if (IndustryNumble5 != 0) {
            colors.add(VORDIPLOM_COLORS[1]);
        }
        if (IndustryNumble4 != 0) {
            colors.add(VORDIPLOM_COLORS[2]);
        }
        if (IndustryNumble3 != 0) {
            colors.add(VORDIPLOM_COLORS[3]);
        }
        if (IndustryNumble2 != 0) {
            colors.add(VORDIPLOM_COLORS[4]);
        }
        if (IndustryNumble1 != 0) {
            colors.add(VORDIPLOM_COLORS[5]);
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Formats the percent values produced by setUsePercentValues for display on each slice.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(mTfLight);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }


    /**
     * In-place bubble sort in ascending order of each map's parsed "index" count. Counts are
     * compared as integers rather than strings, so 9 sorts before 10. It swaps only on strictly
     * greater values, so equal counts keep their category order. For example, counts 3, 0, 3
     * become 0, 3, 3.
     */
    public void sort(Map<String, String>[] a) {

        for (int i = 0; i < a.length - 1; i++) {

            for (int j = 0; j < a.length - i - 1; j++) {
                if (DataUtil.getInt(a[j].get("index")) > DataUtil.getInt(a[j + 1].get("index"))) {
                    Map<String, String> aa = a[j];
                    a[j] = a[j + 1];
                    a[j + 1] = aa;
                }
            }
        }
    }

    /**
     * Registered as the chart's selection listener in initView. A selected slice is only
     * highlighted, and nothing else changes.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (e == null)
            return;
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * The SeekBar callbacks leave the chart as setData built it; none of them rebuilds the data.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
