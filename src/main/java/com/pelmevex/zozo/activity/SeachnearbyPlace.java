package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;

import java.util.ArrayList;

/**
 * Place search for a post's location (SearchQureyLocationSendTweetActivity, request 1005): a
 * keyword POI search; tapping a place returns it as "location" (PoiItem), or the typed text
 * itself can be used as the place name, returned as "city".
 */
public class SeachnearbyPlace extends BackActivity implements PoiSearch.OnPoiSearchListener {

    private EditText editKeyword;
    private TextView useKeyword;
    private ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();
    private ArrayList<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private PoiSearch.Query query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach_nearby_place);
        setTitle(R.string.act_place_title);

        editKeyword = (EditText) findViewById(R.id.editKeyword);
        useKeyword = (TextView) findViewById(R.id.useKeyword);
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        useKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(SearchQureyLocationSendTweetActivity.CITY, editKeyword.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        editKeyword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                useKeyword.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);
                useKeyword.setText(getString(R.string.act_place_use_keyword, keyword));
            }
        });

        ListView listView = (ListView) findViewById(R.id.placeListView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poi = poiItems.get(position);
                Intent data = new Intent();
                data.putExtra(SearchQureyLocationSendTweetActivity.CHOOSE_LOCATION, poi);
                data.putExtra(SearchQureyLocationSendTweetActivity.CITY, poi.getCityName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void search() {
        String keyword = editKeyword.getText().toString().trim();
        if (keyword.length() == 0) {
            return;
        }
        query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
        showProgressBar(true);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        showProgressBar(false);
        // Only the latest query's answer is shown.
        if (rCode != 0 || result == null || result.getQuery() != query) {
            return;
        }
        poiItems.clear();
        rows.clear();
        if (result.getPois() != null) {
            for (PoiItem poi : result.getPois()) {
                poiItems.add(poi);
                rows.add(poi.getTitle() + "\n" + poi.getSnippet());
            }
        }
        adapter.notifyDataSetChanged();
        if (poiItems.size() == 0) {
            showMiddleToast(R.string.act_place_none);
        }
    }
}
