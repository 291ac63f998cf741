/*
 * Lets the user search for other users: the query text is tracked as it changes, and either
 * submitting it from the search bar or tapping the separate search button sends a search request
 * through WebMgr. The reply is parsed into User objects in searchedArray, a list shared with the
 * adapter, which is reset from it after every reply. A placeholder view is shown whenever that
 * list is empty. A hit matching the logged-in user's own globalkey is dropped, and if it was the
 * only hit a dialog says one cannot add oneself. Tapping a row opens that user's info screen.
 */
package com.pelmevex.zozo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.D1_AddContactAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.ListWithButtonListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class D1_AddUserActivity extends BaseActivity implements ListWithButtonListener{
    private SearchView searchView;
    private TextView searchBtn;

    private View noUserView;
    private ListView userListView;
    private D1_AddContactAdapter adapter;
    /**
     * The adapter is built on this list, and each search reply clears and refills it, so it holds
     * only the latest results.
     */
    private List<User> searchedArray = new ArrayList<User>();

    /**
     * Holds the latest text from onQueryTextChange so the search button, which has no query of its
     * own, can reuse it. It stays null until the user types.
     */
    private String curSearchString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d1_activity_add_user);

        //initiate search bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.activity_search_actionbar);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchBtn = (TextView) findViewById(R.id.searchbtn);

        // Expanding and de-iconifying the SearchView shows the input field at once instead of only
        // a search icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);

        SearchView.SearchAutoComplete searchAutoCompleteTextView =
                (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        searchAutoCompleteTextView.setTextColor(Color.WHITE);
        searchAutoCompleteTextView.setHint(getString(R.string.contact_addfriend_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchUserWithStr(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                curSearchString = s;
                return true;
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or never-typed text is ignored here. The submit path has no such check,
                // but searchUserWithStr skips empty keys itself.
                if (curSearchString != null &&
                    curSearchString.length() > 0)
                    searchUserWithStr(curSearchString);
            }
        });


        noUserView = (View)findViewById(R.id.layout_no_user);
        userListView = (ListView)findViewById(R.id.userListView);
        adapter = new D1_AddContactAdapter(this, this, searchedArray);
        userListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            overridePendingTransition(0,0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setNoUserView(){
        // Guards against findViewById having found no placeholder view in the layout.
        if (noUserView == null) {
            return;
        }
        if (searchedArray.size() == 0) noUserView.setVisibility(View.VISIBLE);
        else noUserView.setVisibility(View.GONE);
    }

    private void searchUserWithStr(String ss){
        // The query is passed through Helper.pureNumFromStr before sending. If nothing is left, no
        // request is made and the list keeps its previous results.
        String search_key = Helper.pureNumFromStr(ss);
        Log.e("[ZOZO]", "searchUserWithStr:" + search_key);

        if (search_key.length() > 0){
            showProgressBar(true, getString(R.string.loading));

            HashMap params = new HashMap();
            params.put("type", "search");
            params.put("globalkey", Login.instance().globalkey);
            params.put("session", Login.instance().websession);
            params.put("number", search_key);
            // the session must not end up in the log
            Log.e("[ZOZO]", "params: type=search, number=" + search_key);

            WebMgr.instance().request_SearchUser(params, new WebMgrCompletion() {
                @Override
                public void done() {

                }

                @Override
                public void parseJson(JSONObject json, int status) {
                    // The list is cleared before the status is checked, so a failed request or a
                    // status other than 1 also ends with an empty list and the placeholder shown.
                    showProgressBar(false);
                    searchedArray.clear();

                    if (status == 0){
                        Log.e("[ZOZO]", "request_SearchUser :"+ json.toString());
                        int s = json.optInt("status");
                        if (s == 1){
                            JSONArray data = json.optJSONArray("data");
                            if (data != null && data.length() > 0 ){
                                boolean selfContains = false;

                                User user;
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject js = data.optJSONObject(i);
                                    if (js != null){
                                        user = new User();
                                        user.basicFromJson(js);
                                        // The caller's own account is noted but not listed. For
                                        // example, results [self, A] list only A with no dialog,
                                        // while [self] alone lists nothing and shows the dialog.
                                        if (user.globalkey == Login.instance().globalkey) selfContains = true;
                                        else searchedArray.add(user);
                                    }
                                }
                                if (selfContains == true && searchedArray.size() == 0){
                                    showDialog(getString(R.string.dlg_title_hint),
                                            getString(R.string.add_contact_cannot_add_self),
                                            null, null,
                                            getString(R.string.btn_dialog_common),null);
                                }


                            }
                        }
                    }
                    // Runs for every reply, success or not, so the placeholder and the list always
                    // match searchedArray after a search.
                    setNoUserView();
                    adapter.resetData(searchedArray);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onItemClick(Object obj, View view) {
        User user = (User) obj;
        if (user == null) return;

        Log.d("[ZOZO]", "CLICK user: " + user.name);
        Helper.gotoUserInfo(user.globalkey, this, false);
    }

    @Override
    public void onButtonClick(Object obj1, Object obj2) {

    }
}
