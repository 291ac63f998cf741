/*
 * Lists the boxes of one hotel and lets the user pick one to report a fault on. onCreate reads the
 * hotel id extra, binds an empty list to MenuAdapter and starts doHeziWebUpdate. The web callback
 * fills deviceArray (and hotel, if the reply has one), refreshes the adapter and toggles the
 * no-data view. Tapping a row starts F9_Hz_RepairDoorSelActivity with the hotel id, door count,
 * device id and room of that box. deviceArray is shared by the callback and the adapter, so the
 * rows show whatever the last successful reply filled in.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseCloseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.HeziDevice;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_Hz_RepairDeviceSelActivity extends BaseCloseActivity {
	public static final String EXTRA_HID = "hid"; // 酒店ID

    /**
     * Filled only in the status-1 branch of doHeziWebUpdate's callback, which clears it first, so
     * a repeated load replaces the rows instead of appending to them.
     */
    private ArrayList<HeziDevice> deviceArray; // -> array of HeziDevice
    
    private ListView deviceListView; // menu list view
    private View blankLayout; // no data present
    private MenuAdapter adapter;  // device list
    
    /**
     * Set from the first entry of the reply's hotel array; stays null when the reply has none, and
     * the row click then falls back to hotelid.
     */
    private HotelShort hotel;

    /**
     * Makes doHeziWebUpdate return early while a request is pending; cleared at the start of
     * parseJson.
     */
    private boolean isLoading = false; // status of url connection

    private int hotelid = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_hz_activity_repair_device_sel);
		initTitleBar();

		// 0 when the extra is missing; the value is sent as the request's hotel parameter.
		hotelid = this.getIntent().getIntExtra(EXTRA_HID, 0);
        
        // Starts empty, so the list shows no rows until a reply arrives.
        deviceArray = new ArrayList<HeziDevice>();

        // menu list view
        deviceListView = (ListView) findViewById(R.id.devicelist);
        blankLayout = (View) this.findViewById(R.id.layout_no_data);
        
        // set adapter
        adapter = new MenuAdapter(this);
        deviceListView.setAdapter(adapter);
        
        // Runs last, after the adapter exists, because the callback calls
        // adapter.notifyDataSetChanged.
        doHeziWebUpdate();
	}
	
	
    private void initTitleBar() {
        TitleBar rb = (TitleBar) findViewById(R.id.title_bar);
        rb.setLeftImageResource(R.drawable.title_back);
        rb.setLeftText("返回");
        rb.setLeftTextColor(Color.WHITE);
        rb.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rb.setTitle("故障报修-选择盒子");
        rb.setTitleColor(Color.WHITE);
        rb.setDividerColor(Color.GRAY);
        rb.setActionTextColor(Color.WHITE);
    }
    
	/**
	 * Called only after a successful reload, so until the first reply the no-data view keeps the
	 * visibility the layout declares.
	 */
	private void setBlankLayout() {
		if (blankLayout != null) {
			if (deviceArray.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
			} else {
				blankLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/* define the table cell view */
    static class AFViewHolder{	
        /**
         * Cached child views of one row, stored as the row's tag so a recycled row skips
         * findViewById.
         */
        TextView lefttext;
        TextView righttext;
        View devideline;
        View hotelitem;
    }

    private class MenuAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        private Context ctx;

        public MenuAdapter(Context context)
        {
            ctx = context;
            this.mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
        	if (deviceArray == null) return 0;
        	
        	Log.e("[ZOZO]", "getCount=" + deviceArray.size());
            return deviceArray.size();
        }

        @Override
        public Object getItem(int position) {
        	// Out-of-range positions return null instead of throwing.
        	if (position >= getCount() || position < 0) {
        		return null;
        	} else {
        		return deviceArray.get(position);
        	}
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AFViewHolder holder;
            final HeziDevice hd = deviceArray.get(position);

            // Inflates and caches views only for new rows; a recycled convertView already carries
            // its holder in the tag.
            if (convertView == null) {
                convertView = this.mLayoutInflater.inflate(R.layout.f9_hz_hotel_item, parent,false);

                holder = new AFViewHolder();
                holder.lefttext = (TextView)convertView.findViewById(R.id.lefttext);
                holder.righttext = (TextView)convertView.findViewById(R.id.righttext);
                holder.devideline = (View)convertView.findViewById(R.id.devideline);
                holder.hotelitem = (View) convertView.findViewById(R.id.hotelitem);
                
                convertView.setTag(holder);
            } else {
                holder = (AFViewHolder)convertView.getTag();
            }

            holder.lefttext.setText("房间：" + hd.room + " 盒子：" + hd.deviceid);
            holder.righttext.setText("");
            
            // Hides the divider under the last row: with 3 devices, only position 2 has none.
            if (position == deviceArray.size() - 1) {
            	holder.devideline.setVisibility(View.GONE);
            } else {
            	holder.devideline.setVisibility(View.VISIBLE);
            }
            

            // The listener is set again on every bind, so a recycled row opens the door screen for
            // the device it now shows, captured as hd.
            holder.hotelitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                	Intent it = new Intent(F9_Hz_RepairDeviceSelActivity.this, F9_Hz_RepairDoorSelActivity.class);
            		// Passes the hid parsed from the server's hotel entry, or the hotelid extra
            		// this screen received when the reply had no hotel.
            		it.putExtra(F9_Hz_RepairDoorSelActivity.EXTRA_HID, hotel != null ? hotel.hid : hotelid);
            		// The door count sets how many door rows the next screen builds; that screen
            		// uses 8 when this extra is absent.
            		it.putExtra(F9_Hz_RepairDoorSelActivity.EXTRA_DOORS, hd.doors);
            		it.putExtra(F9_Hz_RepairDoorSelActivity.EXTRA_DEVICEID, hd.deviceid);
            		it.putExtra(F9_Hz_RepairDoorSelActivity.EXTRA_ROOM, hd.room);
                	
                	startActivity(it);
                }
            });

            return convertView;
        }
    }
    
    /**
     * Builds the fetchhotelroom request, signs it and posts it; the completion below handles the
     * reply.
     */
    private void doHeziWebUpdate() {
    	if (isLoading) {
    		return;
    	}
    	isLoading = true;
    	this.showProgressBar(true);

    	
    	HashMap<String, Object> params = new HashMap<String, Object>();

    	params.put("type", "fetchhotelroom");
    	params.put("phone", Login.instance().phone);
    	
    	
    	// Unix time in seconds. The same value goes in the time parameter and in the signed info
    	// string, so both must come from this single read.
    	long now = System.currentTimeMillis() / 1000;
    	params.put("time", now);
    	
    	params.put("platform", "android");
        // Default that is sent when the package lookup fails; otherwise the installed versionCode
        // is sent.
        String curVersionCode = "60";
        try {
            curVersionCode = "" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            Log.e("[ZOZO]", "curVersionCode: " + " " + curVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("version", curVersionCode);

        // The seccode is computed over phone, time and salt in this order and format, so changing
        // any part changes the signature the server receives.
        String info = "phone=" + Login.instance().phone + "&time=" + now + "&salt=" + "YOUR_SALT_HERE";
        String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(info);
    	
    	params.put("seccode", seccode);
    	params.put("hotel", hotelid);

    	Log.e("[ZOZO]", "params_get: " + params.toString());
    	
    	WebMgr.instance().request_HeziReportWithZip(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject jsonObject, int statusCode) {
				// The flag is cleared and the progress bar hidden before any status check, so a
				// failed reply still allows another load.
				isLoading = false;
				F9_Hz_RepairDeviceSelActivity.this.showProgressBar(false);

				// A non-zero statusCode skips all handling and leaves the list and the no-data
				// view as they were.
				if (statusCode == 0) {
					Log.d("[ZOZO]", "hotel stock json: " + jsonObject.toString());

					int status = jsonObject.optInt("status");
					if (status == 1) {
						// clear all data
		        		deviceArray.clear();
		        		
						// Only the first hotel entry is parsed; any others are ignored.
						JSONArray hotelArray = jsonObject.optJSONArray("hotel");
						if (hotelArray != null && hotelArray.length() > 0) {
							if (hotelArray.length() > 0) {
								JSONObject json = hotelArray.optJSONObject(0);
								HotelShort h = new HotelShort();
								h.fromJson(json);
								hotel = h;
							}
						}
						
						// get device list
		        		JSONArray deviceArray = jsonObject.optJSONArray("device");
		        		// parse device list
		        		if (deviceArray != null && deviceArray.length() > 0) {
		        			// The local deviceArray here is the JSON array and shadows the field,
		        			// so rows are added through
		        			// F9_Hz_RepairDeviceSelActivity.this.deviceArray.
		        			for (int j = 0; j < deviceArray.length(); ++j) {
		        				JSONObject json = deviceArray.optJSONObject(j);
		        				HeziDevice d = new HeziDevice();
		        				d.fromJson(json);
		        				F9_Hz_RepairDeviceSelActivity.this.deviceArray.add(d);
		        			}
		        		}
		        		
		        		// refresh UX
		        		adapter.notifyDataSetChanged();
		        		// Runs after notifyDataSetChanged so the no-data view matches the list
		        		// just filled; for example, an empty device array shows it.
		        		setBlankLayout();

					} else {
						// show error
						if (status == 7001 || status == 7002) {
							// The status code picks the toast: 7001 and 7002 show error_notauth,
							// 7020 a no-hotel message, and any other the network error. The list
							// is left unchanged.
							F9_Hz_RepairDeviceSelActivity.this.showMiddleToast(R.string.error_notauth);
						} else if (status == 7020) {
							F9_Hz_RepairDeviceSelActivity.this.showMiddleToast("您没有可供查看的酒店。");
						} else {
							F9_Hz_RepairDeviceSelActivity.this.showMiddleToast(R.string.error_network_error);
						}
					}
				}
			}

			@Override
			public void done() {
			}
		});

    }

}
