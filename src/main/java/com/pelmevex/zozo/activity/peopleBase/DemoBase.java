/*
 * Abstract base activity that gives its subclasses shared sample data: month abbreviations,
 * twenty-six Chinese category labels (mostly industry sectors), two Open Sans typefaces loaded
 * from assets in onCreate, a random-float helper and a slide transition on back.
 */
package com.pelmevex.zozo.activity.peopleBase;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pelmevex.zozo.R;

public abstract class DemoBase extends FragmentActivity {

    protected String[] mMonths = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
    };

    protected String[] mParties = new String[] {
           "采矿业", "制造业", "仪器仪表制造业", "汽车制造业", "化学纤维制造业", "发光显示设备行业", "电力、热力、燃气及水产和供应业", "建筑业", "批发零售业", "交通运输、仓储和邮政业", "信息传输、软件和信息技术服务", "金融业", "房地产业", "租赁和商务服务业", "科学研究和技术服务业", "水利、环境和公共设施管理业", "农、林、牧、渔业", "二手设备", "居民服务、修理和其他服务业", "教育", "卫生和社会工作", "非盈利组织", "文化、体育和娱乐业", "公共管理、社会保障和社会组织", "国际组织", "住宿和餐饮业"
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The typefaces stay null until this runs, so subclasses must call super.onCreate before
        // using them.
        mTfRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
    }

    /**
     * Returns a value in [startsfrom, startsfrom + range); e.g. range 10 and startsfrom 5 give a
     * value from 5 up to, but not including, 15.
     */
    protected float getRandom(float range, float startsfrom) {
        return (float) (Math.random() * range) + startsfrom;
    }

    protected Typeface mTfRegular;
    protected Typeface mTfLight;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the finish that the default back handling starts uses the
        // left-in/right-out animation instead of the default one.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }
}
