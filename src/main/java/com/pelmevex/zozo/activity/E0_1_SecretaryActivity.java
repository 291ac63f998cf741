/*
 * Shows the entries of the secretary_list string array as a list whose rows each hold a guide view
 * that opens another screen. onCreate wraps every string in a map under CONTENT, and ListAdapter
 * reads mapList directly for its count and rows. The guide in row 0 opens
 * E0_1_1_ProtectContactsActivity, row 1 E0_1_1_CancelProtectActivity and row 2
 * AndroidNewsActivity; taps on later rows do nothing.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class E0_1_SecretaryActivity extends BaseActivity {
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

	private static final String CONTENT = "content";

	private ListView listView;
	private ListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e0_1_activity_secretary);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listAdapter = new ListAdapter(this);

		String[] secretaryList = getResources().getStringArray(
				R.array.secretary_list);
		// mapList is filled after the adapter is created but before it is attached, so the first
		// layout sees every entry.
		for (String string : secretaryList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(CONTENT, string);
			mapList.add(map);
		}

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class ListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mapList.size();
		}

		@Override
		public Object getItem(int i) {
			return mapList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Positions double as ids, since mapList only changes in onCreate.
			return i;
		}

		@Override
		public View getView(final int position, View itemView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			Map<String, Object> map = mapList.get(position);
			// Inflates and caches the row's views only for a fresh row; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (itemView == null) {
				viewHolder = new ViewHolder();
				itemView = layoutInflater.inflate(
						R.layout.e0_1_secretary_list_item,
						viewGroup, false);
				viewHolder.textView = (TextView) itemView
						.findViewById(R.id.textView);
				viewHolder.guide = itemView.findViewById(R.id.guide);
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}
			viewHolder.textView.setText(MapUtil.getString(map, CONTENT));

			// The listener is replaced on every bind because a recycled row may now show a
			// different position, and the captured final position picks the screen to open.
			viewHolder.guide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (position) {
						case 0:
							Intent intent = new Intent(E0_1_SecretaryActivity.this,
									E0_1_1_ProtectContactsActivity.class);
							startActivity(intent);
							break;
						case 1:
							Intent intent1 = new Intent(E0_1_SecretaryActivity.this,
									E0_1_1_CancelProtectActivity.class);
							startActivity(intent1);
							break;
						case 2:
							Intent intent2 = new Intent(E0_1_SecretaryActivity.this,
									AndroidNewsActivity.class);
							startActivity(intent2);
							break;
					}
				}
			});

			return itemView;
		}


		class ViewHolder {
			TextView textView;
			View guide;
		}
	}
}
