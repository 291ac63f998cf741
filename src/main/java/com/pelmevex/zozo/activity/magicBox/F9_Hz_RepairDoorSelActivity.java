/*
 * Lets the user pick one or more doors of the chosen box and passes them on to the repair-reason
 * screen. onCreate reads the hotel id, door count, device id and room extras and builds one label
 * per door, numbered from 1. selArray holds the 1-based numbers of the checked doors. Each row
 * click toggles its number and redraws the list. The title bar's confirm action sorts the numbers,
 * joins them with commas and starts F9_Hz_RepairReasonSelActivity with the other extras.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseCloseActivity;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class F9_Hz_RepairDoorSelActivity extends BaseCloseActivity {
	public static final String EXTRA_HID = "hid"; // 酒店ID
	public static final String EXTRA_DEVICEID = "deviceid"; // 盒子ID
	public static final String EXTRA_DOORS = "doors"; // 门数
    public static final String EXTRA_ROOM = "room"; // 房间号

    /**
     * Row labels only; a label's index plus one is the door number stored in selArray.
     */
    private ArrayList<String> dataSource; // -> array of string
    /**
     * Holds each selected door number at most once, since a click removes an existing entry
     * instead of adding a second one.
     */
    private ArrayList<Integer> selArray; // -> array of int
    
    private ListView doorListView; // menu list view
    private MenuAdapter adapter;  // door list
    
    private int hotelid = 0;
    private int doors = 0;
    private String deviceid;
    private String room;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_hz_activity_repair_door_sel);
		initTitleBar();

		hotelid = this.getIntent().getIntExtra(EXTRA_HID, 0);
		// Falls back to 8 doors when the extra is missing; a count of 0 or less builds no rows.
		doors = this.getIntent().getIntExtra(EXTRA_DOORS, 8);
		deviceid = this.getIntent().getStringExtra(EXTRA_DEVICEID);
        room = this.getIntent().getStringExtra(EXTRA_ROOM);
        
        
        dataSource = new ArrayList<String>();
        selArray = new ArrayList<Integer>();
        
        // With doors = 3, this yields three labels numbered 1 to 3.
        for (int i = 0; i < doors; ++i) {
        	String str = "门 " + (i + 1);
        	dataSource.add(str);
        }

        // menu list view
        doorListView = (ListView) findViewById(R.id.doorlist);
        
        // set adapter
        adapter = new MenuAdapter(this);
        doorListView.setAdapter(adapter);
        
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
        rb.setTitle("故障报修-选择门");
        rb.setTitleColor(Color.WHITE);
        rb.setDividerColor(Color.GRAY);
        rb.setActionTextColor(Color.WHITE);
        rb.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {
            	// Confirm needs at least one selection; with none it only shows a toast.
            	if (selArray.size() == 0) {
            		F9_Hz_RepairDoorSelActivity.this.showMiddleToast("至少选择一个门。");
            	} else {
            		if (selArray.size() > 1) {
                        // Sorts in place, so selArray stays ascending afterwards: clicks on 5 and
                        // then 2 give 2,5.
                        Collections.sort(selArray, new Comparator<Integer>() {

                            public int compare(Integer arg0, Integer arg1) {
                                return arg0.compareTo(arg1);
                            }
                        });
            		}
            		
                	String strDoors = "";
            		// Joins with commas and no trailing separator, so [2, 5] becomes "2,5".
            		for (int i = 0; i < selArray.size(); ++i) {
            			if (i > 0) {
            				strDoors += ",";
            			}
            			strDoors += selArray.get(i);
            		}

            		Intent it = new Intent(F9_Hz_RepairDoorSelActivity.this, F9_Hz_RepairReasonSelActivity.class);
                	// These extras use literal keys rather than the EXTRA_ constants of this
                	// class.
                	it.putExtra("hid", hotelid);
                	it.putExtra("strdoors", strDoors);
                	it.putExtra("deviceid", deviceid);
                    it.putExtra("room", room);

                	startActivity(it);
            	}
            }
        });
    }
    
	/* define the table cell view */
    static class AFViewHolder{	
        /**
         * Cached child views of one check row, stored as the row's tag.
         */
        TextView lefttext;
        TextView righttext;
        View devideline;
        View menuitem;
        ImageView ivCheck;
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
        	if (dataSource == null) return 0;
        	
        	Log.e("[ZOZO]", "getCount=" + dataSource.size());
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
        	if (position >= getCount() || position < 0) {
        		return null;
        	} else {
        		return dataSource.get(position);
        	}
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AFViewHolder holder;
            String str = dataSource.get(position);

            if (convertView == null) {
                // New rows inflate the shared check-row layout; recycled rows reuse the holder
                // from the tag.
                convertView = this.mLayoutInflater.inflate(R.layout.common_menu_check, parent, false);

                holder = new AFViewHolder();
                holder.lefttext = (TextView)convertView.findViewById(R.id.lefttext);
                holder.righttext = (TextView)convertView.findViewById(R.id.righttext);
                holder.devideline = (View)convertView.findViewById(R.id.devideline);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.menuitem = (View) convertView.findViewById(R.id.menuitem);
                
                convertView.setTag(holder);
            } else {
                holder = (AFViewHolder)convertView.getTag();
            }

            holder.lefttext.setText(str);
            holder.righttext.setText("");
            
            if (position == dataSource.size() - 1) {
            	holder.devideline.setVisibility(View.GONE);
            } else {
            	holder.devideline.setVisibility(View.VISIBLE);
            }
            
            // A row is shown checked when its door number is found by scanning selArray.
            boolean bChecked = false;
            final int ndoor = position + 1;
            
            for (int i = 0; i < selArray.size(); ++i) {
            	int v = selArray.get(i);
            	if (v == ndoor) {
            		bChecked = true;
            		break;
            	}
            }
            
        	holder.ivCheck.setVisibility(bChecked == true ? View.VISIBLE : View.INVISIBLE);
        	// The checkbox text follows the image's visibility; it is looked up on every bind
        	// because the holder does not cache it.
        	convertView.findViewById(R.id.checkbox_text).setVisibility(holder.ivCheck.getVisibility());
            
            // The listener is set on every bind with ndoor captured, so a recycled row toggles the
            // door it now shows.
            holder.menuitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                	boolean bDel = false;
            		for (int i = 0; i < selArray.size(); ++i) {
            			Integer vobj = selArray.get(i);
            			if (vobj.intValue() == ndoor) {

            				// remove(Object) removes by value; passing the Integer object keeps it
            				// from being taken as an index.
            				selArray.remove(vobj);
            				bDel = true;
            				break;
            			}
            		}

            		if (bDel == false) {
            			selArray.add(Integer.valueOf(ndoor));
            		}
            		// Redraws every row so the check marks match selArray after the toggle.
            		adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

}
