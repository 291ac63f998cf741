/*
 * Shows a sales screen by placing an F9_Hz_SaleFragment into R.id.container and handing it the
 * hotel id read from the launching intent. The fragment is built only on a fresh start.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.fragment.F9_Hz_SaleFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.GoodsShort;
import com.pelmevex.zozo.model.hezi.HotelGoods;
import com.pelmevex.zozo.model.hezi.HotelReport;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 销量信息界面: F9_Hz_SaleFragment's report; with a hotel id ("hid") only that hotel's.
 */
public class F9_Hz_SaleActivity extends BackActivity {
	/**
	 * Key used both to read the hotel id from the launching intent and to pass it on in the
	 * fragment's arguments.
	 */
	public static final String EXTRA_HID = "hid";

	private boolean isLoading = false;
	
	/**
	 * Taken from the intent on every creation; 0 when the launching intent carries no hid extra.
	 */
	private int hotelid;
	private long nwatchday = 0;

	//hid.hid = [hotelgoods]
	private Map<String, HotelGoods> placeholderUnused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_hz_activity_sale);
		setTitle("销量信息");
		hotelid = getIntent().getIntExtra(EXTRA_HID, 0);
		// On recreation the fragment manager restores the fragment it already holds, so adding
		// another here would put a second copy in the container.
		if (savedInstanceState != null) return;
		// Arguments are kept by the fragment manager and restored with the fragment, so the id is
		// not lost on recreation.
		Bundle args = new Bundle();
		args.putInt(EXTRA_HID, hotelid);
		F9_Hz_SaleFragment fragment = new F9_Hz_SaleFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}
}
