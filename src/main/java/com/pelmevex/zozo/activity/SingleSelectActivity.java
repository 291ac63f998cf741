/*
 * Shows a list of strings passed as an array extra, lets the user pick one row, and returns the
 * pick to the caller. onCreate copies the array into dataSource and hands it to SSAdapter along
 * with the starting index from EXTRA_SELVALUE. Each row's click stores its position in the
 * adapter's curIdx, and onSelChanged redraws the list so only that row shows the check image. The
 * OK menu item calls submit, which returns the caller's tag, the chosen index and the string at
 * that index.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;

import java.util.ArrayList;
import java.util.List;

/*
* 单选界面
*
**/

public class SingleSelectActivity extends BackActivity {

	/**
	 * EXTRA_SSTAG and EXTRA_SELVALUE are used both ways: they are read from the starting intent
	 * and written again into the result.
	 */
	public static final String EXTRA_SSTAG = "sstag";
	public static final String EXTRA_SELVALUE = "selvalue";
	public static final String EXTRA_SELSTRING = "selstring";
	public static final String EXTRA_STTITLE = "sttitle";	
	public static final String EXTRA_ARRAYVALUE = "arrayvalue";

    int sstag;
    int selvalue;
    String selstring;
    String stTitle;    
    String[] arrayvalue;  

    private ListView groupListView;
    /**
     * Stays empty when no array extra is given, and the list then shows no rows.
     */
    private ArrayList<String> dataSource = new ArrayList<String>();
    private SSAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_select);
		Intent intent = getIntent();
  
  		selvalue = intent.getIntExtra(EXTRA_SELVALUE,0);
  		sstag = intent.getIntExtra(EXTRA_SSTAG,0);
  		selstring = intent.getStringExtra(EXTRA_SELSTRING);
  		stTitle = intent.getStringExtra(EXTRA_STTITLE);
  		arrayvalue = intent.getStringArrayExtra(EXTRA_ARRAYVALUE);

	 	getSupportActionBar().setTitle(stTitle);
 		if(arrayvalue!=null){
			for(String item:arrayvalue){
				dataSource.add(item);
			}
		}

   		groupListView = (ListView) findViewById(R.id.groupListView);
        // The adapter copies the items into its own list, so later changes to dataSource reach the
        // screen only through resetData.
        adapter = new SSAdapter(SingleSelectActivity.this, dataSource,selvalue);
        groupListView.setAdapter(adapter);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
			submit();  
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * getCurString returns null when curIdx is not a valid row, such as when the list is empty.
     */
    void submit(){
    	Intent intent = new Intent();
		intent.putExtra(EXTRA_SSTAG, sstag);
    	// The index is 0 when no starting value was passed, and it is not checked against the list
    	// size.
    	intent.putExtra(EXTRA_SELVALUE, adapter.getCurIdx());
    	intent.putExtra(EXTRA_SELSTRING, adapter.getCurString());
		setResult(RESULT_OK, intent);
    	finish();
    }	

 
    /**
     * Redraws every visible row, because getView decides each row's check image from curIdx; the
     * position argument is not needed for that.
     */
    private void onSelChanged(int poi) {
        adapter.notifyDataSetChanged();
    }


    private class SSAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        private ArrayList<String> ssdataSource = new ArrayList<String>();
        /**
         * The selected row's position; only row clicks and the constructor set it.
         */
        private int  curIdx = 0;
 
        public SSAdapter(Context context, List<String> posi, int defaultcur) {
            mLayoutInflater = LayoutInflater.from(context);
            curIdx = defaultcur;
            // A null or empty list leaves ssdataSource empty rather than null.
            if (posi != null && posi.size() > 0) {
                ssdataSource.clear();
                ssdataSource.addAll(posi);
            }
        }

        /**
         * Does not notify the list, so callers must call notifyDataSetChanged afterwards for the
         * rows to refresh.
         */
        public void resetData(List<String> posi) {
            ssdataSource.clear();
            if (posi != null && posi.size() > 0) {
                ssdataSource.addAll(posi);
            }
        }

        public int getCurIdx(){
        	return curIdx;
        }

        public String getCurString(){
        	return (String) getItem(curIdx);
        }

        @Override
        public int getCount() {
            return ssdataSource == null ? 0 : ssdataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position outside the list; for example, curIdx 3 with 3 items
            // gives null.
            if (position >= getCount() || position < 0) {
                return null;
            }
            return ssdataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {           
            // Reads the list directly without a bounds check, since ListView asks only for
            // positions below getCount.
            String dataobj = ssdataSource.get(position); 

            final CGViewHolder mViewHolder;
            // Rows are recycled: a new row is inflated once and its child views are cached in the
            // tag, and later binds reuse them.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_1_text_check, parent, false);
                mViewHolder = new CGViewHolder();
                mViewHolder.name = (TextView) convertView.findViewById(R.id.title);

                mViewHolder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (CGViewHolder) convertView.getTag();
            }

            mViewHolder.name.setText(dataobj);
            
            // Both branches set the visibility, because a recycled row still carries the check
            // state of the position it showed before.
            if(curIdx==position) 
                mViewHolder.checkbox.setVisibility(View.VISIBLE);
            else
                mViewHolder.checkbox.setVisibility(View.INVISIBLE);

            // A new listener is set on each bind so a recycled row reports its current position,
            // not an old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curIdx = position;
                    onSelChanged(curIdx);
                }
            });
            return convertView;
        }
    }

    static class CGViewHolder {
        TextView name;
        ImageView checkbox;
    }
}
