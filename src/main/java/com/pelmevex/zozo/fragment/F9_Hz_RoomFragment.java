/*
 * Fetches one hotel's room report from the server and shows it as a three-column table of room,
 * last time online and last sale. onCreateView starts doHeziWebUpdate, which sends a signed
 * request. A successful reply fills the hotel, the device list and two lookup maps, which are
 * keyed by device id and by mid. refreshData then turns that shared state into one
 * ReportExcelModel through calc_hzdata, and drawView inflates one row view per line.
 */
package com.pelmevex.zozo.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.HeziDate;
import com.pelmevex.zozo.model.hezi.HeziDevice;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_Hz_RoomFragment extends BaseFragment {

    /**
     * Container that drawView appends row views to; it is set in onCreateView before any request
     * is sent.
     */
    private LinearLayout excelwrapper;
    private HotelShort hotel;
    /**
     * Holds the tables to draw. refreshData clears it before calc_hzdata adds its single model, so
     * it holds at most one entry.
     */
    private ArrayList<ReportExcelModel> dataSource;
    private ArrayList<HeziDevice> deviceArray;
    /**
     * Last-online records keyed as "deviceid_<id>". Records with the same device id overwrite each
     * other, so the last one in the reply wins.
     */
    private Map<String,HeziDate> loginDict;
    /**
     * Last-sale records keyed as "mid_<mid>", with the same last-wins rule as loginDict.
     */
    private Map<String,HeziDate> saleDict;
    /**
     * Set while a request is in flight so that a second call to doHeziWebUpdate returns at once.
     */
    private boolean isLoading = false;

    public F9_Hz_RoomFragment() {
    }

    /**
     * The collections are created here, before onCreateView sends the request, because the reply
     * callback clears and fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceArray = new ArrayList<>();
        this.loginDict = new HashMap<>();
        this.saleDict = new HashMap<>();
        this.dataSource = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.f9_hz_fragment_room, container, false);
        excelwrapper = (LinearLayout) rootView.findViewById(R.id.gridwrapper);
        this.doHeziWebUpdate();
        return rootView;
    }

    /**
     * Rebuilds the table model from the current fields and draws it. It runs only after a
     * successful reply has been parsed.
     */
    private void refreshData() {
        dataSource.clear();
        calc_hzdata();
        drawView();
    }

    private void calc_hzdata() {
        // Until a reply with a non-empty "hotel" array arrives, nothing is added, so drawView
        // draws no rows.
        if (hotel==null) {
            return;
        }
        ReportExcelModel excelModel = new ReportExcelModel();

        ReportExcelLine line_title = new ReportExcelLine();
        line_title.textArray.add(hotel.shortname);
        excelModel.addALine(line_title);

        ReportExcelLine line_head = new ReportExcelLine();
        line_head.textArray.add("房间");
        line_head.textArray.add("最近上线");
        line_head.textArray.add("最近销售");
        // Columns 0 to 2 of the header row get a yellow background through bgMap.
        line_head.bgMap.put(0,Color.YELLOW);
        line_head.bgMap.put(1,Color.YELLOW);
        line_head.bgMap.put(2,Color.YELLOW);
        excelModel.addALine(line_head);

        if (deviceArray.size()>0) {
            for (HeziDevice device:deviceArray) {
                ReportExcelLine line_hotel = new ReportExcelLine();
                line_hotel.textArray.add(device.room);
                // A device with status 1 shows a green "online" label and skips the login lookup.
                // Any other status falls back to the last-login time from loginDict.
                if (device.status==1) {
                    SpannableStringBuilder ssb1 = getCharSequenceBuilder("在线中",0,3,Color.GREEN);
                    line_hotel.textArray.add(ssb1);
                } else {
                    // The key format must match the one used when loginDict is filled from the
                    // "login" array, or every lookup misses.
                    String device_key = String.format("deviceid_%s",device.deviceid);
                    HeziDate heziLogin = loginDict.get(device_key);
                    // A missing record or a date of 0 or less shows the "no record" text instead
                    // of a relative time.
                    if (heziLogin!=null && heziLogin.date > 0) {
                        String discount_str = getTimeAgo(heziLogin.date);
                        line_hotel.textArray.add(discount_str);
                    } else {
                        line_hotel.textArray.add("无记录");
                    }
                }

                // The sale lookup goes by the device's mid, not its device id, using the same
                // "mid_%d" format as the sale parsing.
                String mid_key = String.format("mid_%d",device.mid);
                HeziDate heziSale = saleDict.get(mid_key);
                if (heziSale != null && heziSale.date>0) {
                    String discount_str = getTimeAgo(heziSale.date);
                    // The whole relative-time string is coloured blue, from 0 to its length.
                    SpannableStringBuilder ssb1 = getCharSequenceBuilder(discount_str,0,discount_str.length(),Color.BLUE);
                    line_hotel.textArray.add(ssb1);
                } else {
                    line_hotel.textArray.add("无记录");
                }

                excelModel.addALine(line_hotel);
            }
        } else {
            ReportExcelLine line_empty = new ReportExcelLine();
            line_empty.textArray.add("无记录");
            line_empty.textArray.add("");
            line_empty.textArray.add("");
            excelModel.addALine(line_empty);
        }
        dataSource.add(excelModel);
    }

    /**
     * Each table line becomes one inflated table_excel_cell row with a fixed height. Rows are
     * appended to excelwrapper, and the container is not cleared first.
     */
    private void drawView() {
        float cellHeight = 40;
        // Converts 40dp to pixels, rounding to the nearest pixel. For example, a density of 2.0
        // gives 2.0*40+0.5 = 80.5, which becomes 80 px.
        int cellHeight_px = (int) (getResources().getDisplayMetrics().density * cellHeight + 0.5f);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int pIndex = 0;
        for (ReportExcelModel excelModel_o : dataSource) {
            boolean pLineIsFirst = true;
            for (ReportExcelLine excelLine_o:excelModel_o.datas) {
                LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, cellHeight_px);
                View convertView = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);
                TableRowTextView tableRowTextView = (TableRowTextView) convertView.findViewById(R.id.tableRow);
                // A background map is applied only when the line has one, such as the header row.
                if (excelLine_o.bgMap.size()>0) {
                    tableRowTextView.setBgColorMap(excelLine_o.bgMap);
                }
                tableRowTextView.setTextList(excelLine_o.textArray);
                // Only the first row of the second and later tables gets a 15dp top margin to
                // separate the tables. With a single model in dataSource, no row gets it.
                if (pLineIsFirst && pIndex>0) {
                    headParams.topMargin = Helper.dip2px(getActivity(),15);
                    excelwrapper.addView(convertView,headParams);
                } else {
                    excelwrapper.addView(convertView,headParams);
                }
                pLineIsFirst=false;
            }
            pIndex++;
        }
    }

    /**
     * Takes a date in epoch seconds and turns the gap from now into a rough Chinese label. For
     * example, a date 7200 s ago fails the 60 and 3600 checks and passes the 86400 check, giving
     * 7200/3600 = 2 and the text "2小时前".
     */
    private String getTimeAgo(long date) {
        long nowdate = System.currentTimeMillis()/1000;
        long distancedate = nowdate - date;
        // A date in the future gives a negative gap, so it also lands in this first case.
        if (distancedate <= 60) {
            return "刚刚";
        } else if (distancedate <= 60*60) {
            return (int)distancedate/60 + "分钟前";
        } else if (distancedate <= 24*60*60) {
            return (int)distancedate/3600 + "小时前";
        } else if (distancedate <= 24*60*60*30*3) {
            return (int)distancedate/(3600*24) + "天前";
        } else {
            return "3个月以前";
        }
    }

    /**
     * Wraps text in a builder with a single foreground-colour span from start (inclusive) to end
     * (exclusive). The exclusive-exclusive flag keeps text inserted at either edge outside the
     * span.
     */
    private SpannableStringBuilder getCharSequenceBuilder(String text,int start, int end,int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        ssb.setSpan(foregroundColorSpan,
                start,end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the request parameters, signs them and hands them to WebMgr. The reply is handled on
     * the callback below.
     */
    private void doHeziWebUpdate() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> params_get =new HashMap<String,Object>();
        params_get.put("type","reportroom");
        params_get.put("phone",Login.instance().phone);
        // The same seconds timestamp goes into both the "time" parameter and the signed string, so
        // the two match.
        long time= System.currentTimeMillis()/1000;
        params_get.put("time",time);
        params_get.put("platform","android");
        String appvision="";
        try {
            // The installed app's versionCode is sent as "version". If the package lookup fails, a
            // fixed value is sent instead.
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            appvision = versionCode+"";
            Log.e("[ZOZO]","curVersionCode:  "+appvision);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appvision = "60";
        }
        params_get.put("version",appvision);
        // The seccode is made by passing "phone=…&time=…&salt=…" through ZzcryptWrapper. It ties
        // the phone and time parameters to the request.
        String seccode_str = "phone="+Login.instance().phone+"" + "&time="+time+"" + "&salt="+"SALT_PLACEHOLDER";
        String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(seccode_str);
        params_get.put("seccode",seccode);

        WebMgr.instance().request_HeziReportWithZip(params_get,new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int statusCode) {
                // The loading flag and the progress bar are reset before any other check, so a
                // later call can start a new request.
                isLoading = false;
                showProgressBar(false);
                // The screen may have been closed before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // A non-zero statusCode drops the reply without a message.
                if (statusCode == 0) {
                    Log.d("[ZOZO]", "hotel stock json: " + jsonObject.toString());
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        // Old data is cleared only when status is 1, so other replies leave the
                        // last drawn data as it is.
                        deviceArray.clear();
                        loginDict.clear();
                        saleDict.clear();
                        JSONArray hotelArray = jsonObject.optJSONArray("hotel");
                        // Only the first hotel in the array is used. An empty or missing array
                        // keeps the previous hotel.
                        if (hotelArray!=null && hotelArray.length()>0) {
                            if (hotelArray.length()>0) {
                                JSONObject hotel_object = hotelArray.optJSONObject(0);
                                HotelShort hotel = new HotelShort();
                                hotel.fromJson(hotel_object);
                                F9_Hz_RoomFragment.this.hotel = hotel;
                            }
                        }

                        // This local array shadows the field of the same name, so the field is
                        // reached through F9_Hz_RoomFragment.this.
                        JSONArray deviceArray = jsonObject.optJSONArray("device");
                        if (deviceArray!=null && deviceArray.length()>0) {
                            for (int i=0;i<deviceArray.length();i++) {
                                JSONObject device_object = deviceArray.optJSONObject(i);
                                HeziDevice device = new HeziDevice();
                                device.fromJson(device_object);
                                F9_Hz_RoomFragment.this.deviceArray.add(device);
                            }
                        }

                        JSONArray loginArray = jsonObject.optJSONArray("login");
                        if (loginArray!=null && loginArray.length()>0) {
                            for (int i=0;i<loginArray.length();i++) {
                                JSONObject login_object = loginArray.optJSONObject(i);
                                HeziDate heziDate = new HeziDate();
                                heziDate.fromJson(login_object);
                                String key = String.format("deviceid_%s",heziDate.deviceid);
                                loginDict.put(key,heziDate);
                            }
                        }

                        JSONArray saleArray = jsonObject.optJSONArray("sale");
                        if (saleArray!=null && saleArray.length()>0) {
                            for (int i=0;i<saleArray.length();i++) {
                                JSONObject sale_object = saleArray.optJSONObject(i);
                                HeziDate heziDate = new HeziDate();
                                heziDate.fromJson(sale_object);

                                String key_msid = String.format("mid_%d",heziDate.mid);
                                saleDict.put(key_msid,heziDate);
                            }
                        }
                        // The table is rebuilt only after all four arrays are parsed, because
                        // calc_hzdata joins devices to both maps.
                        refreshData();

                    } else if (status == 7001 || status==7002) { //未登录
                        showMiddleToast(R.string.error_notauth);
                    } else if (status == 7020){
                        showMiddleToast("您没有可供查看的酒店。");
                    } else {
                        showMiddleToast(R.string.error_network_error);
                    }
                }
            }

            // Left empty; all handling happens in parseJson.
            @Override
            public void done() {

            }
        });
    }
}
