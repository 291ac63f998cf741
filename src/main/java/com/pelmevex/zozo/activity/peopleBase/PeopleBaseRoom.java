/*
 * Shows one chat room's member statistics on a single screen: head counts by gender, by decade and
 * by industry category, taken from the TChatRoom passed in the intent. initData reads the room's
 * gender, age and industry lists into counter fields. It tallies industries into 26 named
 * categories plus an unclassified remainder and sorts those categories by size. initView then uses
 * those fields to size cropped gender images and age bars and to build a pie chart. The pie chart
 * shows the five largest categories plus one "其他" slice. initData must run before initView,
 * because every display step reads the counters and the sorted map array it leaves behind.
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
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.NameNum;
import com.pelmevex.zozo.view.AgeView;
import com.pelmevex.zozo.view.MenView;
import com.pelmevex.zozo.view.TitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Takes the mParties labels and the mTfLight and mTfRegular typefaces from DemoBase, and registers
 * itself as the pie chart's selection listener.
 */
public class PeopleBaseRoom extends DemoBase implements SeekBar.OnSeekBarChangeListener,
        OnChartValueSelectedListener {


    private PieChart mChart;
    /**
     * Holds a count cast from int to short, so a count above 32767 wraps to a negative value.
     */
    private short menNumble; // 男的数量
    private short womenNumble; // 女的数量
    public ImageView imageView1, imageView2, imageView3;
    public TextView baifenTextView1, baifenTextView2, baifenTextView3;
    public TextView menTextView1, menTextView2, menTextView3;
    private MenView menView; // 人员性别分布视图
    /**
     * IndustryNumble1 to 26 each count one big category, in the order of the if chain in initData;
     * IndustryNumble27 holds the people not matched to any category.
     */
    private int IndustryNumble1, IndustryNumble2, IndustryNumble3, IndustryNumble4, IndustryNumble5, IndustryNumble6,
            IndustryNumble7, IndustryNumble8, IndustryNumble9, IndustryNumble10, IndustryNumble11, IndustryNumble12,
            IndustryNumble13, IndustryNumble14, IndustryNumble15, IndustryNumble16, IndustryNumble17, IndustryNumble18,
            IndustryNumble19, IndustryNumble20, IndustryNumble21, IndustryNumble22, IndustryNumble23, IndustryNumble24,
            IndustryNumble25, IndustryNumble26, IndustryNumble27; // 行业数量
    private AgeView ageView;
    public View view1, view2, view3, view4, view5, view6;
    private int weizhi;
    /**
     * Total of men and women as a float, so each later division gives a fraction rather than an
     * integer quotient.
     */
    private float zong;
    public TextView textView1, textView2, textView3, textView4, textView5, textView6;
    /**
     * Distinct big category names seen among the room's industry codes that the industry lookup
     * recognised.
     */
    HashSet<String> set = new HashSet<>();
    private ArrayList<String> industyList = new ArrayList<String>();
    /**
     * Collects the 26 category maps ("index" holds the count as text, "name" the label) in counter
     * order, before they are copied into map.
     */
    private ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
    /**
     * After initData, 26 category maps sorted by ascending count, so the last five entries are the
     * largest categories shown as their own pie slices.
     */
    Map<String, String>[] map;
    /**
     * All 27 counters in field order; the last one, the unclassified remainder, is kept out of the
     * sorted maps.
     */
    private int[] totalIndustyList;
    private int year00, year90, year80, year70, year60;
    private TChatRoom room;
    /**
     * Sum of the 21 smallest category counts, which are folded into the "其他" pie slice together
     * with the unclassified remainder.
     */
    private int onePart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_base);
        // The intent must carry a "room" extra, because the log line right after this calls
        // getRoomname on it.
        room=(TChatRoom)getIntent().getSerializableExtra("room");
        Log.d("[ZOZO]", "age"+room+"    num;"+room.getRoomname());
        initTitleBar();
        // initData comes before initView because initView and setData read the counters and the
        // sorted map array that initData fills.
        initData();
        initView();
    }

    /**
     * Resets every counter, then fills them from the room's gender, age and industry lists. It
     * finishes by sorting the 26 category maps and summing all but the top five into onePart.
     */
    private void initData() {
        menNumble = 0;
        womenNumble = 0;
        IndustryNumble1 = IndustryNumble2 = IndustryNumble3 = IndustryNumble4 = IndustryNumble5 =
                IndustryNumble6 = IndustryNumble7 = IndustryNumble8 = IndustryNumble9 = IndustryNumble10 =
                IndustryNumble11 = IndustryNumble12 = IndustryNumble13 = IndustryNumble14 = IndustryNumble15 =
                IndustryNumble16 = IndustryNumble17 = IndustryNumble18 = IndustryNumble19 = IndustryNumble20 =
                IndustryNumble21 = IndustryNumble22 = IndustryNumble23 = IndustryNumble24 = IndustryNumble25 =
                IndustryNumble26 = IndustryNumble27 = 0;
        onePart = 0;
        year00 = year90 = year80 = year70 = year60 = 0;
        // Until MsgMgr reports it is initialised, the room lists are not read. Instead, 26
        // zero-count maps are built so that initView and setData still find a full array; all
        // their counts are zero, so no named slice is added.
        if (MsgMgr.instance(PeopleBaseRoom.this)._bHasInited == false) {
            map = new Map[26];
            for (int i = 0; i < map.length; i++) {
                map[i] = new HashMap<String, String>();
                map[i].put("index", "0");
                map[i].put("name", mParties[i]);
            }
            return;
        }
        // Gender counts are assigned, not added, so if "girl" or "boy" appears twice, the later
        // entry wins.
        ArrayList<NameNum> genderList = room.genderList;
        for (int i = 0; i < genderList.size(); i++) {
            if (genderList.get(i).name.equals("girl")) {
                womenNumble = (short) genderList.get(i).num;
            }
            if (genderList.get(i).name.equals("boy")) {
                menNumble = (short) genderList.get(i).num;
            }
        }
        // Decade buckets are keyed by name ("0", "90", "80", "70", "60"); other names are ignored,
        // and a repeated name overwrites the earlier value.
        ArrayList<NameNum> ageList = room.ageList;
        for (int i = 0; i < ageList.size(); i++) {
            if (ageList.get(i).name.equals("0")) {
                year00 = (short) ageList.get(i).num;
            } else if (ageList.get(i).name.equals("90")) {
                year90 = (short) ageList.get(i).num;
            } else if (ageList.get(i).name.equals("80")) {
                year80 = (short) ageList.get(i).num;
            } else if (ageList.get(i).name.equals("70")) {
                year70 = (short) ageList.get(i).num;
            }else if (ageList.get(i).name.equals("60")) {
                year60 = (short) ageList.get(i).num;
            }
        }

        ArrayList<NameNum> industryList = room.industryList;
        boolean hasUnmapped = false;
        for (int i = 0; i < industryList.size(); i++) {
            // Each entry name is an industry code parsed to int and looked up. A known code adds
            // to one of 26 named big categories. If two codes share a category, their counts are
            // added together.
            IndustryMgr.HangyeMapIndex dd = IndustryMgr.instance(this)
                    .getData(DataUtil.getInt(industryList.get(i).name));
            if (dd != null) {
                // Any recognised code records its category here, even one whose name matches none
                // of the branches below. Such a code adds to no counter and does not set
                // hasUnmapped either.
                set.add(dd.big);
                if (dd.big.equals("采矿业")) {
                    IndustryNumble1 += industryList.get(i).num;
                }else if (dd.big.equals("制造业")) {
                    IndustryNumble2 += industryList.get(i).num;
                }else if(dd.big.equals("仪器仪表制造业")) {
                    IndustryNumble3 += industryList.get(i).num;
                }else if(dd.big.equals("汽车制造业")) {
                    IndustryNumble4 += industryList.get(i).num;
                }else if(dd.big.equals("化学纤维制造业")) {
                    IndustryNumble5 += industryList.get(i).num;
                }else if (dd.big.equals("发光显示设备行业")) {
                    IndustryNumble6 += industryList.get(i).num;
                }else if (dd.big.equals("电力、热力、燃气及水产和供应业")) {
                    IndustryNumble7 += industryList.get(i).num;
                }else if (dd.big.equals("建筑业")) {
                    IndustryNumble8 += industryList.get(i).num;
                }else if (dd.big.equals("批发零售业")) {
                    IndustryNumble9 += industryList.get(i).num;
                }else if (dd.big.equals("交通运输、仓储和邮政业")) {
                    IndustryNumble10 += industryList.get(i).num;
                }else if (dd.big.equals("信息传输、软件和信息技术服务")) {
                    IndustryNumble11 += industryList.get(i).num;
                }else if (dd.big.equals("金融业")) {
                    IndustryNumble12 += industryList.get(i).num;
                }else if (dd.big.equals("房地产业")) {
                    IndustryNumble13 += industryList.get(i).num;
                }else if (dd.big.equals("租赁和商务服务业")) {
                    IndustryNumble14 += industryList.get(i).num;
                }else if (dd.big.equals("科学研究和技术服务业")) {
                    IndustryNumble15 += industryList.get(i).num;
                }else if (dd.big.equals("水利、环境和公共设施管理业")) {
                    IndustryNumble16 += industryList.get(i).num;
                }else if (dd.big.equals("农、林、牧、渔业")) {
                    IndustryNumble17 += industryList.get(i).num;
                }else if (dd.big.equals("二手设备")) {
                    IndustryNumble18 += industryList.get(i).num;
                }else if (dd.big.equals("居民服务、修理和其他服务业")) {
                    IndustryNumble19 += industryList.get(i).num;
                }else if (dd.big.equals("教育")) {
                    IndustryNumble20 += industryList.get(i).num;
                }else if (dd.big.equals("卫生和社会工作")) {
                    IndustryNumble21 += industryList.get(i).num;
                }else if (dd.big.equals("非盈利组织")) {
                    IndustryNumble22 += industryList.get(i).num;
                }else if (dd.big.equals("文化、体育和娱乐业")) {
                    IndustryNumble23 += industryList.get(i).num;
                }else if (dd.big.equals("公共管理、社会保障和社会组织")) {
                    IndustryNumble24 += industryList.get(i).num;
                }else if (dd.big.equals("国际组织")) {
                    IndustryNumble25 += industryList.get(i).num;
                }else if (dd.big.equals("住宿和餐饮业")) {
                    IndustryNumble26 += industryList.get(i).num;
                }
            }else{
                // Only a code the lookup does not recognise triggers the remainder calculation
                // below.
                hasUnmapped = true;
            }
        }
        if (hasUnmapped) {
            // With a code that has no mapping, the unclassified count is the total head count minus
            // the matched categories, settled after the loop so later entries are also subtracted.
            // Example: 10 men plus 5 women with 9 matched gives 6.
            IndustryNumble27 = womenNumble + menNumble - (IndustryNumble1 + IndustryNumble2 + IndustryNumble3
                    + IndustryNumble4 + IndustryNumble5 + IndustryNumble6 + IndustryNumble7 + IndustryNumble8
                    + IndustryNumble9 + IndustryNumble10 + IndustryNumble11 + IndustryNumble12 + IndustryNumble13
                    + IndustryNumble14 + IndustryNumble15 + IndustryNumble16 + IndustryNumble17 + IndustryNumble18
                    + IndustryNumble19 + IndustryNumble20 + IndustryNumble21 + IndustryNumble22 + IndustryNumble23
                    + IndustryNumble24 + IndustryNumble25 + IndustryNumble26);
        }
        // The array order follows the field numbering, so index i holds the counter for the i-th
        // branch of the chain above.
        totalIndustyList = new int[]{IndustryNumble1, IndustryNumble2, IndustryNumble3, IndustryNumble4, IndustryNumble5,
                IndustryNumble6, IndustryNumble7, IndustryNumble8, IndustryNumble9, IndustryNumble10,
                IndustryNumble11, IndustryNumble12, IndustryNumble13, IndustryNumble14, IndustryNumble15,
                IndustryNumble16, IndustryNumble17, IndustryNumble18, IndustryNumble19, IndustryNumble20,
                IndustryNumble21, IndustryNumble22, IndustryNumble23, IndustryNumble24, IndustryNumble25, IndustryNumble26, IndustryNumble27};

        // Stops one short of the end, leaving the unclassified remainder out of the ranking; it
        // reaches the chart only through the "其他" slice.
        for (int i = 0; i < totalIndustyList.length-1; i++) {
            // This local map hides the map field inside the loop; the field is assigned only after
            // the loop.
            Map<String, String> map = new HashMap<String, String>();
            map.put("index", "" + totalIndustyList[i]);
            // The label is taken by position, so mParties[i] names whatever counter i tallied, and
            // mParties needs at least 26 entries.
            map.put("name", mParties[i]);
            mapList.add(map);
        }
        // A fixed size of 26 matches the number of maps in mapList, so every array slot is filled.
        map = new Map[26];

        for (int i = 0; i < mapList.size(); i++) {
            map[i] = mapList.get(i);
        }
        // After sorting, the five largest categories sit at indices 21 to 25.
        sort(map);
        // Adds indices 0 to 20. For example, if the sorted counts are twenty-one 1s followed by 2,
        // 3, 4, 5 and 6, onePart becomes 21.
        for (int i = 0; i < map.length - 5; i++) {
            onePart += (DataUtil.getInt(map[i].get("index")));
        }
    }


    /**
     * Binds the child views exposed by MenView and AgeView, writes gender percentages and crops
     * the gender images to their share. It sizes each age bar to its share of the total and
     * configures the pie chart.
     */
    private void initView() {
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
        zong = menNumble + womenNumble;
        float dd1 = womenNumble / zong;
        // The cast truncates instead of rounding: 2 women out of 3 give 0.666, which is shown as
        // 66%.
        baifenTextView1.setText((int) (dd1 * 100) + "%");
        menTextView1.setText("女生" + womenNumble + "人");
        // Gives the same men's share as menNumble / zong; the two percentages can add up to 99
        // because both are truncated.
        float dd2 = menNumble / (float) (menNumble + womenNumble);
        baifenTextView2.setText((int) (dd2 * 100) + "%");
        menTextView2.setText("男生" + menNumble + "人");

        Bitmap scaleBitmap1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.nv);
        Bitmap scaleBitmap2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.men_image);
        // Bitmap.createBitmap rejects a crop width of 0, so the image is cut only when this gender
        // has members, and a share below one pixel still crops one pixel.
        if (womenNumble != 0) {
            int width01 = scaleBitmap1.getWidth();
            int height01 = scaleBitmap1.getHeight();


            // The scale factor makes the full source width map to Global.dpToPx(230), so the
            // cropped part keeps its share of that width after scaling.
            float sca = Global.dpToPx(230) / (float) width01;
            Matrix matrix = new Matrix();
            matrix.setScale(sca, sca);
            // 按照三分之几截取图片
            Log.d("[ZOZO]", "imageView1"+imageView1+"w"+width01+"h"+height01);
            // The crop keeps the leftmost share of the image. For example, with a 400-pixel-wide
            // bitmap and a share of 0.4, 160 pixels are kept.
            Bitmap bitmap01 = Bitmap.createBitmap(scaleBitmap1, 0, 0,
                    Math.max(1, (int) (width01 * dd1)), height01, matrix, false);
            ViewGroup.LayoutParams param = imageView1.getLayoutParams();
            param.height = Global.dpToPx(50);
            // The view width follows the same share of 230 dp as the cropped image, so a share of
            // 0.4 gives a 92 dp wide view.
            param.width = Global.dpToPx(dd1 * 230);
            imageView1.setLayoutParams(param);
            imageView1.setImageBitmap(bitmap01);
        }
        if (menNumble != 0) {
            int width02 = scaleBitmap2.getWidth();
            int height02 = scaleBitmap2.getHeight();

            // Same scaling as for the women's image, so both bars are measured against one common
            // full width.
            float sca02 = Global.dpToPx(230) / (float) width02;
            Matrix matrix02 = new Matrix();
            matrix02.setScale(sca02, sca02);
            // 按照三分之几截取图片
            Bitmap bitmap02 = Bitmap.createBitmap(scaleBitmap2, 0, 0,
                    Math.max(1, (int) (width02 * dd2)), height02, matrix02, false);
            ViewGroup.LayoutParams param02 = imageView2.getLayoutParams();
            param02.height = Global.dpToPx(50);
            param02.width = Global.dpToPx(dd2 * 230);
            imageView2.setLayoutParams(param02);
            imageView2.setImageBitmap(bitmap02);
        }
        // 处理年龄占用率
        float age1 = year00 / zong;
        if (age1 > 0) {
            // The label rounds half up to one decimal place: 1 person out of 3 gives 33.333…,
            // shown as 33.3%.
            BigDecimal bd01 = new BigDecimal(age1 * 100).setScale(1,
                    BigDecimal.ROUND_HALF_UP);
            textView1.setText(bd01 + "%");
        } else {
            // A zero share hides only the label; the bar below is still sized, to a height of 0.
            textView1.setVisibility(View.GONE);
        }
        // A share of 1.0 gives the largest bar, 130 dp tall; a share of 0.25 gives 32.5 dp.
        float viewL1 = age1 * 130;
        ViewGroup.LayoutParams params1 = view1.getLayoutParams();
        params1.height = Global.dpToPx(viewL1);
        params1.width = Global.dpToPx(20);
        view1.setLayoutParams(params1);
        float age2 = year90 / zong;
        if (age2 > 0) {
            BigDecimal bd02 = new BigDecimal(age2 * 100).setScale(1,
                    BigDecimal.ROUND_HALF_UP);
            textView2.setText(bd02 + "%");
        } else {
            textView2.setVisibility(View.GONE);
        }
        float viewL2 = age2 * 130;
        ViewGroup.LayoutParams params2 = view2.getLayoutParams();
        params2.height = Global.dpToPx(viewL2);
        params2.width = Global.dpToPx(20);
        view2.setLayoutParams(params2);
        float age3 = year80 / zong;
        if (age3 > 0) {
            BigDecimal bd03 = new BigDecimal(age3 * 100).setScale(1,
                    BigDecimal.ROUND_HALF_UP);
            textView3.setText(bd03 + "%");
        } else {
            textView3.setVisibility(View.GONE);
        }
        float viewL3 = age3 * 130;
        ViewGroup.LayoutParams params3 = view3.getLayoutParams();
        params3.height = Global.dpToPx(viewL3);
        params3.width = Global.dpToPx(20);
        view3.setLayoutParams(params3);
        float age4 = year70 / zong;
        if (age4 > 0) {
            BigDecimal bd04 = new BigDecimal(age4 * 100).setScale(1,
                    BigDecimal.ROUND_HALF_UP);
            textView4.setText(bd04 + "%");
        } else {
            textView4.setVisibility(View.GONE);
        }
        float viewL4 = age4 * 130;
        ViewGroup.LayoutParams params4 = view4.getLayoutParams();
        params4.height = Global.dpToPx(viewL4);
        params4.width = Global.dpToPx(20);
        view4.setLayoutParams(params4);
        float age5 = year60/ zong;
        if (age5 > 0) {
            BigDecimal bd05 = new BigDecimal(age5 * 100).setScale(1,
                    BigDecimal.ROUND_HALF_UP);
            textView5.setText(bd05 + "%");
        } else {
            textView5.setVisibility(View.GONE);
        }
        float viewL5 = age5 * 130;
        ViewGroup.LayoutParams params5 = view5.getLayoutParams();
        params5.height = Global.dpToPx(viewL5);
        params5.width = Global.dpToPx(20);
        view5.setLayoutParams(params5);
        float age6 = weizhi / zong;
        if (age6 > 0) {
            BigDecimal bd06 = new BigDecimal(age6 * 100).setScale(1,
                    BigDecimal.ROUND_HALF_UP);
            textView6.setText(bd06 + "%");
        } else {
            textView6.setVisibility(View.GONE);
        }
        float viewL6 = age6 * 130;
        ViewGroup.LayoutParams params6 = view6.getLayoutParams();
        params6.height = Global.dpToPx(viewL6);
        params6.width = Global.dpToPx(20);
        view6.setLayoutParams(params6);


        mChart = (PieChart) findViewById(R.id.chart1);
        mChart.setDescription("");
        // With percent values on, each slice value is drawn as its share of the slice total, and
        // the PercentFormatter set in setData adds the % sign.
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
        mChart.setHighlightPerTapEnabled(true);

        // add a selection listener
        mChart.setOnChartValueSelectedListener(this);

        // Must run after initData, since it reads map, onePart and IndustryNumble27.
        setData(4, 100);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        // The legend lists the slice names top-right in one vertical column, because slice labels
        // themselves are turned off below.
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
        // Slice names are not drawn on the pie; only the percentage values appear on the slices.
        mChart.setDrawSliceText(false);

    }

    /**
     * Sets up the title bar with a back control that closes this screen and a white title.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);//左侧图标
        titleBar.setLeftText("返回");//左侧文字
        titleBar.setLeftTextColor(Color.WHITE);//左侧文字颜色
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });//左侧控件的点击事件
        titleBar.setTitle("人脉分布");//标题
        titleBar.setTitleColor(Color.WHITE);//文字颜色
        titleBar.setDividerColor(Color.GRAY);//底部分割线颜色
    }

    /**
     * A tap on a slice only highlights it; apart from the null check, nothing else happens.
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
     * Builds up to six pie slices: "其他" first, then the fifth-largest through the largest
     * category. Each slice is added only when its count is non-zero, so empty categories never
     * show up as zero-width slices.
     */
    private void setData(int count, float range) {

        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        // The "其他" slice joins the 21 smallest categories and the unclassified remainder into one
        // slice.
        if (onePart + IndustryNumble27 != 0) {
            yVals1.add(new PieEntry(onePart + IndustryNumble27, "其他"));
        }
        // Index length - 5 (21) is the fifth-largest category after the ascending sort; the
        // indices that follow climb to the largest at length - 1.
        int data06 = DataUtil.getInt(map[map.length - 5].get("index"));
        String name06 = map[map.length - 5].get("name");
        if (data06 != 0) {
            yVals1.add(new PieEntry(data06, name06));
        }

        int data05 = DataUtil.getInt(map[map.length - 4].get("index"));
        String name05 = map[map.length - 4].get("name");
        if (data05 != 0) {
            yVals1.add(new PieEntry(data05, name05));
        }
        int data04 = DataUtil.getInt(map[map.length - 3].get("index"));
        String name04 = map[map.length - 3].get("name");
        if (data04 != 0) {
            yVals1.add(new PieEntry(data04, name04));
        }
        int data03 = DataUtil.getInt(map[map.length - 2].get("index"));
        String name03 = map[map.length - 2].get("name");
        if (data03 != 0) {
            yVals1.add(new PieEntry(data03, name03));
        }
        int data02 = DataUtil.getInt(map[map.length - 1].get("index"));
        String name02 = map[map.length - 1].get("name");
        if (data02 != 0) {
            yVals1.add(new PieEntry(data02, name02));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // A colour is added under the same non-zero test as each slice, so the colour list is
        // always exactly as long as the entry list.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        int[] colorTest = {Color.rgb(50, 205, 50), Color.rgb(255, 165, 0),
                Color.rgb(100, 149, 237), Color.rgb(255, 105, 180),
                Color.rgb(255, 99, 71), Color.rgb(64, 224, 208)};
        if (onePart + IndustryNumble27 != 0) {
            colors.add(colorTest[0]);
        }
        if (data02 != 0) {
            colors.add(colorTest[1]);
        }
        if (data03 != 0) {
            colors.add(colorTest[2]);
        }
        if (data04 != 0) {
            colors.add(colorTest[3]);
        }
        if (data05 != 0) {
            colors.add(colorTest[4]);
        }
        if (data06 != 0) {
            colors.add(colorTest[5]);
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Together with setUsePercentValues, this prints each slice as a percentage of the whole
        // pie.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(mTfLight);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // Redraws the chart with the new data.
        mChart.invalidate();
    }

    /**
     * Bubble sort in place by the numeric "index" value, in ascending order. For example, counts
     * 3, 0, 5 become 0, 3, 5. The strict comparison never swaps equal counts, so ties keep their
     * mParties order.
     */
    public void sort(Map<String, String>[] map) {
        for (int i = 0; i < map.length - 1; i++)
            for (int j = 0; j < map.length - i - 1; j++) {
                // Counts are compared as parsed ints, not as text, so "10" is placed after "9".
                if (DataUtil.getInt(map[j].get("index")) > DataUtil
                        .getInt(map[j + 1].get("index"))) { // 比较两个整数的大小
                    Map<String, String> cc = map[j];
                    map[j] = map[j + 1];
                    map[j + 1] = cc;
                }
            }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; does nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; does nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; does nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
