/*
 * Lets the user pick a default group avatar from a horizontal list of preset drawables, shown in
 * rows of two pictures, each with a checkbox. initview turns the imager array into one map per
 * row. The adapter's click handlers write the selection into those maps, show the chosen picture
 * in the large preview and rebind the list. The confirm menu item reads the maps back, turns the
 * selected row and column into a position in imager, and returns it to the caller under the key
 * "index".
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.external.horizontallistview.HorizontalListView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class C11_1_1_1_GroupHeardPicture extends BaseActivity {

	private HorizontalListView gridView;
	private RoundAvaterView bigHeardPictureImageView;
	private ChatTypeAdapter adapter;
	private ArrayList<Integer> list = new ArrayList<Integer>();
	/**
	 * The drawables are read in pairs: row i shows imager[2i] on top and imager[2i+1] below, so
	 * the array length must stay even and the row count is length / 2, here 5.
	 */
	int[] imager = { R.drawable.roomheadpicture1, R.drawable.roomheadpicture2,
			R.drawable.roomheadpicture3, R.drawable.roomheadpicture1,
			R.drawable.roomheadpicture5, R.drawable.roomheadpicture6,
			R.drawable.roomheadpicture7, R.drawable.roomheadpicture8,
			R.drawable.roomheadpicture9, R.drawable.roomheadpicture10 };

	/**
	 * One map per row: "s" and "x" hold the top and bottom drawable ids, and "ss" and "xx" say
	 * whether that picture is selected; the click handlers leave at most one flag true across all
	 * rows.
	 */
	ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private Intent intent;
	private int index = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_c11_1_1_1__group_heard_imager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("请选择默认头像");
		initview();
		// The launching intent is kept so the confirm action can add the chosen index to it and
		// send it back as the result.
		intent = getIntent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_c11heardpicture, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.b11_allsigin) {

			// 标题栏上面的确定按钮
			for (int i = 0; i < imager.length / 2; i++) {
				Boolean ss = (Boolean) mapList.get(i).get("ss");
				Boolean xx = (Boolean) mapList.get(i).get("xx");
				if (ss) { // 表示单的头像
					index = i;
					intent.putExtra("index", index + index);
					setResult(468, intent);
					finish();
				} else if (xx) {
					index = i;
					intent.putExtra("index", index + index + 1);
					setResult(468, intent);
					finish();
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initview() {
		gridView = (HorizontalListView) findViewById(R.id.gridview);
		bigHeardPictureImageView = (RoundAvaterView) findViewById(R.id.bigheardpicture);
		bigHeardPictureImageView.setRound(100);
		// Only the top picture of row 0 starts selected, so confirming without tapping anything
		// returns index 0.
		for (int i = 0; i < imager.length / 2; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("s", imager[i * 2]);
				map.put("ss", true);
				map.put("x", imager[2 * i + 1]);
				map.put("xx", false);
				mapList.add(map);
			} else {
				map.put("s", imager[i * 2]);
				map.put("ss", false);
				map.put("x", imager[2 * i + 1]);
				map.put("xx", false);
				mapList.add(map);
			}
		}
		adapter = new ChatTypeAdapter(this);
		gridView.setAdapter(adapter);
	}

	/**
	 * Holds the two pictures and two checkboxes of one row, so a recycled row view needs no new
	 * findViewById calls.
	 */
	class ViewHolder1 {
		RoundAvaterView avatar, avatar2;
		CheckBox checkBox, checkBox2;
	}

	class ChatTypeAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;

		private Context ctx;

		public ChatTypeAdapter(Context ctx) {
			this.ctx = ctx;
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return mapList.size();
		}

		public Object getItem(int i) {
			return mapList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Binds the row at position from its map; the flags, not the checkbox state, decide what
		 * is shown, which is why each click handler updates mapList and then rebinds.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view;
			final ViewHolder1 holder;
			final Map<String, Object> map = mapList.get(position);
			if (convertView == null) {
				holder = new ViewHolder1();
				view = mLayoutInflater.inflate(R.layout.c11_groupheadimager,
						parent, false);
				holder.avatar = (RoundAvaterView) view
						.findViewById(R.id.imageview);
				holder.avatar.setRound(100);
				holder.avatar2 = (RoundAvaterView) view
						.findViewById(R.id.imageview2);
				holder.avatar2.setRound(100);
				holder.checkBox = (CheckBox) view
						.findViewById(R.id.departCheckBox);
				holder.checkBox2 = (CheckBox) view
						.findViewById(R.id.departCheckBox2);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder1) convertView.getTag();
			}
			int s = (Integer) map.get("s");
			Boolean ss = (Boolean) map.get("ss");
			int x = (Integer) map.get("x");
			Boolean xx = (Boolean) map.get("xx");
			holder.avatar.setImageResource(s);
			holder.avatar2.setImageResource(x);
			holder.checkBox.setChecked(ss);
			holder.checkBox2.setChecked(xx);
			// Listeners are attached on every bind, so the captured position always matches the
			// row a recycled view is showing now.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping a picture that is already checked only clears the checkbox; mapList
					// keeps its flag, so the rebind below shows it checked again.
					if (holder.checkBox.isChecked()) {
						holder.checkBox.setChecked(false);
					} else {
						holder.checkBox.setChecked(true);
						// Selecting clears every other flag in all rows, which keeps a single
						// choice across both columns.
						for (int i = 0; i < mapList.size(); i++) {
							if (i == position) {
								mapList.get(i).put("ss", true);
								mapList.get(i).put("xx", false);
							} else {
								mapList.get(i).put("ss", false);
								mapList.get(i).put("xx", false);
							}
						}
					}
					// The large preview shows the drawable of whichever flag is set; if no flag is
					// set, it keeps its current image.
					for (int i = 0; i < mapList.size(); i++) {
						Boolean ss = (Boolean) mapList.get(i).get("ss");
						Boolean xx = (Boolean) mapList.get(i).get("xx");
						if (ss) {
							int s = (Integer) mapList.get(i).get("s");
							bigHeardPictureImageView.setImageResource(s);
						}
						if (xx) {
							int s = (Integer) mapList.get(i).get("x");
							bigHeardPictureImageView.setImageResource(s);
						}
					}
					// Rebinding the visible rows redraws every checkbox from mapList.
					adapter.notifyDataSetChanged();
				}
			});
			// Does the same as the top handler, but for the bottom picture, setting "xx" instead
			// of "ss".
			holder.avatar2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (holder.checkBox2.isChecked()) {
						holder.checkBox2.setChecked(false);
					} else {
						holder.checkBox2.setChecked(true);
						for (int i = 0; i < mapList.size(); i++) {
							if (i == position) {
								mapList.get(i).put("xx", true);
								mapList.get(i).put("ss", false);
							} else {
								mapList.get(i).put("ss", false);
								mapList.get(i).put("xx", false);
							}
						}
					}
					for (int i = 0; i < mapList.size(); i++) {
						Boolean ss = (Boolean) mapList.get(i).get("ss");
						Boolean xx = (Boolean) mapList.get(i).get("xx");
						if (ss) {
							int s = (Integer) mapList.get(i).get("s");
							bigHeardPictureImageView.setImageResource(s);
						}
						if (xx) {
							int s = (Integer) mapList.get(i).get("x");
							bigHeardPictureImageView.setImageResource(s);
						}
					}
					adapter.notifyDataSetChanged();
				}
			});

			return view;
		}
	}

}
