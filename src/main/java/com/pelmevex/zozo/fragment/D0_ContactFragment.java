/*
 * Shows the user's friends as a list split into letter sections, with a header row of shortcuts
 * and a footer showing the friend count. doLoadContactsByGroup reads contacts from MsgMgr and
 * keeps those in the group picked in MainActivity's spinner, which getCurGroupBySel maps to a
 * group type. It sorts them by pinyin and flattens them into dataSource as section-letter Strings,
 * each followed by its XTContact rows. refreshUI, onGroupChanged and searchItem hand either
 * dataSource or the search list dispSource to the adapter. MsgMgrEvent posts trigger reloads. Memo
 * edits run through an editor activity result, then a WebMgr request, then a local contact update.
 */
package com.pelmevex.zozo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.AddFriendActivity;
import com.pelmevex.zozo.activity.D2_1_NewFriendActivity;
import com.pelmevex.zozo.activity.D4_GroupManageActivity;
import com.pelmevex.zozo.activity.D6_MemoActivity;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.oa.work.G5_6_StaffSelActivity;
import com.pelmevex.zozo.activity.room.C11_GroupChatActivity;
import com.pelmevex.zozo.adapter.D0_ContactAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.db.entity.TContactsGroup;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.ContactCellDelegate;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.TContactSortByPinyin;
import com.pelmevex.zozo.message.XTContact;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.BadgeView;
import com.pelmevex.zozo.view.SortSideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class D0_ContactFragment extends BaseFragment implements ContactCellDelegate, SortSideBar.OnTouchingLetterChangedListener, View.OnClickListener {
    /**
     * Tag used for the log lines of this fragment.
     */
    private static String TAG = "D0_ContactFragment";

    private View listHeaderView;
    private View listFooterView;
    private TextView footerTextView;
    private TextView companyname;

    private SortSideBar sortSideBar;
    private TextView toast;
    private ListView contactListView;
    private D0_ContactAdapter contactAdapter;

    /**
     * Number of contacts that passed the group filter in the last load. It is reset on each load
     * and shown in the footer. initOtherView shows it when the view is built, so it depends on
     * onCreate having loaded first.
     */
    private int totalFriends;

    /**
     * Request code for the memo editor started in needPopMenu; onActivityResult matches it.
     */
    final private int RESULT_REQUEST_MEMO = 1001;

    /**
     * Flattened list the adapter draws: a String section letter, then one XTContact per contact in
     * that section. The adapter gets this same instance at construction, so loads clear and refill
     * it in place.
     */
    private ArrayList<Object> dataSource = new ArrayList<>();
    /**
     * Search results in the same String/XTContact shape as dataSource, cleared and rebuilt on
     * every non-empty query.
     */
    private ArrayList<Object> dispSource = new ArrayList<>();

    public MenuItem searchMenuItem;
    /**
     * Null when no search is active, otherwise the trimmed upper-case query. refreshUI checks it
     * to reapply the search after reloading contacts.
     */
    public String searchString = null;

    /**
     * Built lazily by setAddFriendUnreadBadge. initOtherView sets it back to null so a newly
     * inflated header view gets its own badge.
     */
    private BadgeView afBadge = null;

    public D0_ContactFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "D0_ContactFragment onCreate");
        // With the instance retained, onCreate (the first load and the EventBus registration) does
        // not run again when the activity is recreated. onCreateView still runs for each new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        int groupsel = 0;
        // The fragment must sit in MainActivity, or this cast fails. Until the spinner adapter
        // exists, group 0 is used, and doLoadContactsByGroup treats 0 as "no group filter".
        if (((MainActivity) getActivity()).mSpinnerAdapter != null) {
            groupsel = this.getCurGroupBySel(((MainActivity) getActivity()).mSpinnerAdapter.getCheckPos());
        }
        // Runs before any view exists. If MsgMgr has not finished initialising, the load returns
        // false and leaves dataSource empty; the MME_DIDMSGMGRFINISHEDINIT event later calls
        // refreshUI to fill it.
        this.doLoadContactsByGroup(groupsel);

        // Registers with priority 180, so EventBus delivers MsgMgrEvent posts to
        // onEventMainThread. onDestroy undoes this, pairing with onCreate because the instance is
        // retained.
        EventBus.getDefault().register(this, 180);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.d0_contact, container, false);
        Log.e(TAG, "D0_ContactFragment onCreateView");

        // Order matters: initRes finds contactListView, initOtherView adds the header and footer
        // to it, and only then does initAdapter set the adapter. Older ListView versions reject
        // header views added after setAdapter.
        initRes(vi);
        initOtherView();
        initAdapter();

        return vi;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("[ZOZO]", "D0_ContactFragment onDestroy");


        EventBus.getDefault().unregister(this);
    }




    /*********
     * MGo_UI
     **********/
    protected void initRes(View viewWithHierarchy) {
        sortSideBar = (SortSideBar) viewWithHierarchy.findViewById(R.id.sidrbar);
        toast = (TextView) viewWithHierarchy.findViewById(R.id.toast);
        contactListView = (ListView) viewWithHierarchy.findViewById(R.id.contact_list);

        // The side bar shows the touched letter in the toast view and reports it to
        // onTouchingLetterChanged.
        sortSideBar.setTextView(toast);
        sortSideBar.setOnTouchingLetterChangedListener(this);

        // Pauses image loading while the list is scrolled or flung and resumes it when the list
        // stops.
        contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initAdapter() {
        // The adapter is given the dataSource list itself. Later loads that refill dataSource
        // reach it through resetContactsArray and notifyDataSetChanged.
        contactAdapter = new D0_ContactAdapter(getContext(), this, dataSource);
        contactListView.setAdapter(contactAdapter);
    }

    private void initOtherView() {
        // The header and footer are inflated without a parent because ListView attaches them
        // through addHeaderView and addFooterView.
        listHeaderView = mInflater.inflate(R.layout.d0_menu_head, null, false);
        afBadge = null;
        listFooterView = mInflater.inflate(R.layout.d0_menu_footer, null, false);
        contactListView.addHeaderView(listHeaderView);
        contactListView.addFooterView(listFooterView);
        footerTextView = (TextView) listFooterView.findViewById(R.id.footer);
        companyname = (TextView) listHeaderView.findViewById(R.id.companyname);
        listHeaderView.findViewById(R.id.menu_newfriends).setOnClickListener(this);
        listHeaderView.findViewById(R.id.menu_groupchat).setOnClickListener(this);
        listHeaderView.findViewById(R.id.menu_company).setOnClickListener(this);

        // A company id above 0 means the user belongs to a company. onActivityResult and
        // onEventMainThread repeat the same label choice.
        if (Login.instance().getCompany().comid > 0)
            companyname.setText(Login.instance().getCompany().comname);
        else
            companyname.setText(getString(R.string.company_no_account_hint));

        // The footer reads the count followed by the string resource. For example, 12 friends
        // gives "12" plus the contacts_totalnum text.
        footerTextView.setText(("" + totalFriends) + getString(R.string.contacts_totalnum));

        setAddFriendUnreadBadge(MsgMgr.instance(getContext()).getUnreadAddFriend());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 加载Menu到清单
        menu.clear();
        // The menu is cleared first so items already in it are not kept alongside this fragment's
        // items.
        inflater.inflate(R.menu.frag_contact, menu);

        // 设置搜索菜单
        searchMenuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        // The inner text field of the SearchView is looked up by the support library's
        // search_src_text id to set its colour and hint.
        SearchView.SearchAutoComplete sourceView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        sourceView.setTextColor(Color.WHITE);
        sourceView.setHint(getString(R.string.search_hint_user));

        // Submit does nothing, because filtering runs on every text change. Each keystroke
        // rebuilds dispSource through searchItem.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("[ZOZO]", "Contacts search stirng :" + newText);

                searchItem(newText);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed here; its action view handles expanding.
        if (id == R.id.action_search) {
            Log.v("[ZOZO]", "menu --> action_search");
            return true;
        } else if (id == R.id.action_addfriend) {
            startActivity(new Intent(getActivity(), AddFriendActivity.class));
            return true;
        } else if (id == R.id.action_groupmanager) {
            Log.v("[ZOZO]", "menu --> action_groupmanager");
            if (true) {
                startActivity(new Intent(getActivity(), D4_GroupManageActivity.class));

                getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The memo editor returns memo, memophone and globalkey. A missing globalkey reads as 0,
        // and then no update is sent.
        if (requestCode == RESULT_REQUEST_MEMO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String newmemo = data.getStringExtra("memo");
                    String newmemophone = data.getStringExtra("memophone");
                    long gk = data.getLongExtra("globalkey", 0);

                    if (gk > 0)
                        changeMemo(gk, newmemo, newmemophone);
                }
            }
        }else  if (requestCode == this.REQUEST_COMPANY) {
            // RESULT_COMPANY means the company may have changed, so only the label is refreshed.
            // RESULT_OK carries a staff member's globalkey from the picker, which opens that
            // user's info.
            if (resultCode == this.RESULT_COMPANY) {
                if (Login.instance().getCompany().comid > 0)
                    companyname.setText(Login.instance().getCompany().comname);
                else
                    companyname.setText(getString(R.string.company_no_account_hint));
            } else if (resultCode == Activity.RESULT_OK) {
                Helper.gotoUserInfo(data.getLongExtra(G5_6_StaffSelActivity.EXTRA_GLOBALKEY, 0), getActivity(), false);
            }
        }
    }


    public void onTouchingLetterChanged(String s) {
        // Does nothing before the adapter exists or while the list is empty.
        if (contactAdapter == null || dataSource.size() == 0)
            return;

        // A negative position means no section has this letter, and the list is not moved.
        int position = contactAdapter.getPositionForSection(s);
        if (position >= 0) {
            contactListView.setSelection(position);
        }
        Log.d("[ZOZO]", "onTouchingLetterChanged pos=" + position);
    }

    public void onTabChanged() {
        // Collapses the search action and clears searchString, so the next refreshUI shows the
        // full list instead of reapplying the old query.
        if (searchMenuItem != null) {
            MenuItemCompat.collapseActionView(searchMenuItem);
            searchMenuItem = null;
        }
        searchString = null;
    }

    /*****************
     * contact
     *******************/
    // 获得当前界面选择的 组
    public  final static  int REQUEST_COMPANY = 1002;
    /**
     * Request code used to start the company staff picker, and the result code that means the
     * company changed; onActivityResult checks both.
     */
    public  final static  int RESULT_COMPANY  = 1003;

    /**
     * Maps a spinner position to a group type. Positions 0 to 3 are returned as they are. If
     * protected groups exist, position 4 maps to FGT_SECRET. Then come one entry per self-defined
     * group and a last entry that maps to FGT_NONEGROUP. Example with two self-defined groups and
     * protected groups present: totalCount is 8, position 5 gives index 0 (the first group's
     * gtype) and position 7 gives index 2, which is past the list, so FGT_NONEGROUP.
     */
    public int getCurGroupBySel(int spinnerSelect) {
        ArrayList<TContactsGroup> showGroupsArray = new ArrayList<>();
        MsgMgr msgMgr = MsgMgr.instance(getContext());
        // add dupli groups
        if (msgMgr._groupsArray.size() > 0) {
            for (int iIndex = 0; iIndex < msgMgr._groupsArray.size(); iIndex++) {
                TContactsGroup group = msgMgr._groupsArray.get(iIndex);
                if (group != null) {
                    // Only groups with a gtype no greater than FGT_SELFDEF_MAX become spinner
                    // entries, in the order of _groupsArray. That order must match the spinner's
                    // order for positions to line up.
                    if (group.getGtype() <= DBConst.FGT_SELFDEF_MAX)
                        showGroupsArray.add(group);
                }
            }
        }
        // add protected group
        boolean bHasProtectGroup = false;
        if (msgMgr._deProtectGroupDict.size() > 0)
            bHasProtectGroup = true;

        // Four fixed entries, one trailing no-group entry, one per kept group, and one more when
        // protected groups exist.
        int totalCount = 4/*全部，陌生人，非好友，黑名单*/ + 1 + showGroupsArray.size() + (bHasProtectGroup ? 1 : 0);
        // The modulo wraps positions past the end. For example, position 9 with totalCount 8 is
        // treated as 1.
        int realpos = spinnerSelect % totalCount;

        int index = -1;
        if (realpos <= 3) {
            index = realpos;
        } else if (bHasProtectGroup) {
            if (realpos == 4) {
                index = DBConst.FGT_SECRET;
            } else {
                index = realpos - 4 - 1;
                if (showGroupsArray.size() > 0) {
                    if (index < showGroupsArray.size()) {
                        TContactsGroup group = showGroupsArray.get(index);
                        // A null group gives 0, which doLoadContactsByGroup treats as showing all
                        // groups.
                        if (group != null)
                            index = group.getGtype();
                        else
                            index = 0;
                    } else {
                        index = DBConst.FGT_NONEGROUP;
                    }
                } else
                    index = DBConst.FGT_NONEGROUP;
            }
        } else {
            index = realpos - 3 - 1;
            if (showGroupsArray.size() > 0) {
                if (index < showGroupsArray.size()) {
                    TContactsGroup group = showGroupsArray.get(index);
                    if (group != null)
                        index = group.getGtype();
                    else
                        index = 0;
                } else
                    index = DBConst.FGT_NONEGROUP;
            } else
                index = DBConst.FGT_NONEGROUP;
        }

        return index;
    }

    /**
     * Keeps only friends (real contact type CT_FRIENDS). A positive group type keeps contacts of
     * that type, with any gtype in the secret range counted as FGT_SECRET; 0 skips the group
     * check. Contacts in the secret range are also dropped unless their gtype is a key of
     * _deProtectGroupDict. Returns false, leaving dataSource untouched, when MsgMgr is not
     * initialised.
     */
    public boolean doLoadContactsByGroup(int currentGroupType) {
        MsgMgr msgMgr = MsgMgr.instance(getContext());
        if (!msgMgr._bHasInited)
            return false;

        Log.d("[ZOZO]", "doLoadContactsByGroup group=" + currentGroupType);

        ArrayList<Map<String, Object>> sortArray = new ArrayList<Map<String, Object>>();
        totalFriends = 0;

        String sIndex = null;
        // Starts as a space, which is never a section key (keys are 'A' to 'Z' or '#'), so the
        // first contact always opens a section.
        char iLastIndex = ' ';

        char index = 0;

        ArrayList<TContact> filterContacts = new ArrayList<TContact>();
        Collection<TContact> allContacts = msgMgr._contactsDict.values();

        for (TContact contact : allContacts) {
            if (contact != null && contact.getRealCType() == DBConst.CT_FRIENDS) {
                if (currentGroupType > 0) {
                    int contactGtype = contact.getGtype();
                    if ((contact.getGtype() >= DBConst.FGT_SECRET_1) && (contact.getGtype() <= DBConst.FGT_SECRET_END))
                        contactGtype = DBConst.FGT_SECRET;
                    if (currentGroupType != contactGtype)
                        continue;
                }
                // The empty branch keeps the contact when it is outside the secret range or its
                // group is unlocked; the else branch skips it.
                if (((contact.getGtype() < DBConst.FGT_SECRET_1) || (contact.getGtype() > DBConst.FGT_SECRET_END)) || msgMgr._deProtectGroupDict.containsKey(contact.getGtype()))
                    ;
                else
                    continue;
                filterContacts.add(contact);
            }
        }
        totalFriends = filterContacts.size();

        Log.e(TAG, "sortArray_size: " + filterContacts.size());

        if (totalFriends > 0) {
            if (filterContacts.size() > 1) {
                // Sorting by pinyin puts contacts that share a first letter next to each other,
                // and the sectioning loop below depends on that.
                Collections.sort(filterContacts, new TContactSortByPinyin());
            }
            ArrayList<TContact> array = null;
            for (int i = 0; i < filterContacts.size(); ++i) {
                TContact contact = filterContacts.get(i);
                if (contact.getPinyin() != null && contact.getPinyin().length() > 0)
                //获取拼音首字母
                {
                    index = contact.getPinyin().charAt(0);
                } else {
                    //当没有名字信息时归入 “#”
                    index = 0;

                }
                // Only upper-case 'A' to 'Z' get their own section. For example, pinyin "ZHANG"
                // goes under 'Z', while "123", a lower-case start or an empty pinyin go under '#'.
                if (index < 'A' || index > 'Z') {
                    index = '#';//当名字的index不是字母时显示
                }

                // A new section map, and a new row list, starts each time the first letter differs
                // from the previous contact's.
                if (iLastIndex != index) {
                    array = new ArrayList<TContact>();
                    Map<String, Object> map = new HashMap<String, Object>();
                    sIndex = String.format("%c", index);
                    map.put("index", sIndex);
                    map.put("data", array);
                    sortArray.add(map);
                    iLastIndex = index;
                }
                if (array != null)
                    array.add(contact);
            }
        }

        // Moves the first '#' section to the end of the list. The loop breaks right after the move
        // because it has just changed the list it is walking.
        if (sortArray != null && sortArray.size() > 0) {
            for (int i = 0; i < sortArray.size(); i++) {
                Map<String, Object> map = sortArray.get(i);
                if (map != null) {
                    String index1 = (String) map.get("index");
                    if (index1 != null && index1.equals("#")) {//确保 “#” 显示在联系人列表最下方
                        sortArray.remove(map);
                        sortArray.add(map);
                        break;
                    }
                }
            }
        }

        // Cleared and refilled in place, because the adapter may still hold this same list.
        dataSource.clear();
        if (sortArray != null && sortArray.size() > 0) {
            for (Map<String, Object> map : sortArray) {
                String index1 = (String) map.get("index");
                ArrayList<TContact> data = (ArrayList<TContact>) map.get("data");
                if (data == null) continue;
                if (true) {
                    dataSource.add(index1);
                }
                for (int indexA = 0; indexA < data.size(); ++indexA) {
                    TContact contact = data.get(indexA);
                    XTContact xtcontact = new XTContact();
                    xtcontact.t = contact;
                    // Only the last row of each section has blastone set. For example, a section
                    // "A" with three contacts gets false, false, true.
                    if (indexA == data.size() - 1) {//同一column的最后一项，在后面需要加颜色
                        xtcontact.blastone = true;

                    } else {
                        xtcontact.blastone = false;
                    }
                    dataSource.add(xtcontact);
                }
            }
        }

        return true;
    }

    /**
     * Reloads the currently selected group. An active search is then reapplied; searchItem reads
     * MsgMgr directly and blanks the footer. With no search, dataSource is shown and the footer
     * count updated. The add-friend badge is refreshed either way.
     */
    public void refreshUI() {
        int groupsel = 0;
        if (((MainActivity) getActivity()).mSpinnerAdapter != null) {
            groupsel = this.getCurGroupBySel(((MainActivity) getActivity()).mSpinnerAdapter.getCheckPos());
        }
        this.doLoadContactsByGroup(groupsel);

        if (searchString != null && searchString.length() > 0) {
            searchItem(searchString);
        } else {
            if (contactAdapter != null) {
                contactAdapter.resetContactsArray(dataSource);
                contactAdapter.notifyDataSetChanged();
            }

            if (footerTextView != null)
                footerTextView.setText(("" + this.totalFriends) + getString(R.string.contacts_totalnum));
        }

        setAddFriendUnreadBadge(MsgMgr.instance(getContext()).getUnreadAddFriend());
    }


    /**
     * EventBus calls this on the main thread for each MsgMgrEvent. Finished initialisation,
     * contact updates and add-friend changes all rebuild the list; a company update only relabels
     * the header.
     */
    public void onEventMainThread(MsgMgrEvent result) {
        switch (result.event) {
            case MME_DIDMSGMGRFINISHEDINIT:
            case MME_DIDWEBUPDATECONTACTS:
            case MME_NEEDREFRESHADDFRIEND:
                refreshUI();
                break;
            case MME_DIDUPDATECOMPANY: {
                if (Login.instance().getCompany().comid > 0)
                    companyname.setText(Login.instance().getCompany().comname);
                else
                    companyname.setText(getString(R.string.company_no_account_hint));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the full list of the newly chosen group. Unlike refreshUI, it does not reapply an
     * active search.
     */
    public void onGroupChanged(int spinnerSelect) {
        int groupsel = this.getCurGroupBySel(spinnerSelect);
        this.doLoadContactsByGroup(groupsel);

        if (contactAdapter != null) {
            contactAdapter.resetContactsArray(dataSource);
            contactAdapter.notifyDataSetChanged();
        }

        if (footerTextView != null)
            footerTextView.setText(("" + this.totalFriends) + getString(R.string.contacts_totalnum));
    }

    /**
     * Called by the adapter through ContactCellDelegate. Only the first menu entry is handled: it
     * opens the memo editor with the current memo and phone (null becomes "") and the contact's
     * globalkey.
     */
    public void needPopMenu(final TContact contact, View v) {
        Log.d("[ZOZO]", "needPopMenu " + contact.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // add menu string
        // setup click listener
        builder.setItems(R.array.contact_pop_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//修改备注
                    String memo = contact.getMemo();
                    String memophone = contact.getMemophone();
                    if (memo == null)
                        memo = "";
                    if (memophone == null)
                        memophone = "";

                    Intent intent = new Intent(getActivity(), D6_MemoActivity.class);
                    intent.putExtra("memovalue", memo);
                    intent.putExtra("memophonevalue", memophone);
                    intent.putExtra("gk", contact.getGlobalkey());
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult under RESULT_REQUEST_MEMO.
                    startActivityForResult(intent, RESULT_REQUEST_MEMO);
                }
            }
        });
        // display it
        AlertDialog dialog = builder.show();
        CustomDialog.dialogTitleLineColor(getContext(), dialog);
    }

    /**
     * Wraps the contact in a User and passes it as a Serializable extra to the friend view screen.
     */
    public void didClicked(TContact contact, View fromviewCENTER) {
        Log.d(TAG, "didClicked " + contact.getName());
        User user = new User(contact);

        Intent i = new Intent(getActivity(), F2_FriendViewActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(F2_FriendViewActivity.EXTRA_CURUSER, user);
        i.putExtras(args);
        startActivity(i);
    }

    /**
     * Searches every friend in MsgMgr, not just the selected group. Locked secret-range contacts
     * and the user's own entry are excluded. A friend matches if the query appears in the
     * upper-cased name, in the phone as stored, or in the upper-cased memo. Results follow the
     * map's iteration order: a header is added whenever a match's first pinyin letter differs from
     * the previous match's.
     */
    private void searchItem(String searchstring) {
        Log.d("[ZOZO]", "search string = " + searchstring);

        // For example, " li " becomes "LI", so name and memo matching ignore case.
        searchstring = searchstring.trim().toUpperCase();

        if (searchstring.length() == 0) {
            searchString = null;
            contactAdapter.resetContactsArray(dataSource);
            if (footerTextView != null)
                footerTextView.setText(("" + this.totalFriends) + getString(R.string.contacts_totalnum));
        } else {
            searchString = searchstring;
            dispSource.clear();

            // search
            char last = 0;
            String sIndex = null;
            for (Object contact1 : MsgMgr.instance(getContext())._contactsDict.values()) {
                if (contact1 instanceof TContact) {
                    TContact c = (TContact) contact1;

                    if (c != null && c.getRealCType() == DBConst.CT_FRIENDS) {
                        // Same lock rule as doLoadContactsByGroup: a secret-range gtype is shown
                        // only when its key is in _deProtectGroupDict.
                        if (((c.getGtype() >= DBConst.FGT_SECRET_1) && (c.getGtype() <= DBConst.FGT_SECRET_END)) && !MsgMgr.instance(getContext())._deProtectGroupDict.containsKey(c.getGtype()))
                            continue;

                        if (c.getGlobalkey() != Login.instance().globalkey) {
                            if (c.getName().toUpperCase().contains(searchstring) || c.getPhone().contains(searchstring) || (c.getMemo() != null && c.getMemo().toUpperCase().contains(searchstring))) {
                                char cur = 0;
                                if (c.getPinyin() != null && c.getPinyin().length() > 0) {
                                    cur = c.getPinyin().charAt(0);//获取拼音首字母
                                }

                                if (cur == last) {
                                    XTContact xtcontact = new XTContact();
                                    xtcontact.t = c;
                                    xtcontact.blastone = false;
                                    dispSource.add(xtcontact);

                                } else {
                                    sIndex = String.format("%c", cur);
                                    dispSource.add(sIndex);

                                    XTContact xtcontact = new XTContact();
                                    xtcontact.t = c;
                                    xtcontact.blastone = false;
                                    dispSource.add(xtcontact);

                                    last = cur;
                                }
                            }
                        }
                    }
                }
            }


            // A second pass marks each row that comes right before a header, and the final row, as
            // the last of its run. For example, [A, x1, x2, B, y1] marks x2 and y1.
            if (dispSource.size() > 0) {
                for (int indexA = 0; indexA < dispSource.size(); ++indexA) {
                    Object object_A = dispSource.get(indexA);
                    if (object_A instanceof XTContact) {
                        XTContact xtcontact = (XTContact) object_A;
                        if (indexA == dispSource.size() - 1) {
                            xtcontact.blastone = true;
                        } else {
                            Object object_B = dispSource.get(indexA + 1);
                            if (object_B instanceof String)
                                xtcontact.blastone = true;
                        }
                    }
                }
            }

            // The footer is blanked while results are shown, because totalFriends counts the group
            // list rather than the matches.
            contactAdapter.resetContactsArray(dispSource);
            if (footerTextView != null)
                footerTextView.setText("");
        }

        // Shared by both branches, so the view redraws after either the restore or the search.
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a modifriend request with both memo flags set, so memo and memo phone are updated
     * together. Success needs transport status 0, a JSON status of 1 and the contact found
     * locally; the local copy is then updated through MsgMgr and the list refreshed. Any other
     * outcome shows the failure toast.
     */
    private void changeMemo(long glkey, String memo, String memophone) {
        showProgressBar(R.string.contact_updating_memo);
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("type", "modifriend");
        dict.put("globalkey", Login.instance().globalkey);
        dict.put("session", Login.instance().websession);
        dict.put("memo", memo);
        dict.put("memophone", memophone);
        dict.put("friendgk", glkey);
        dict.put("moditype", DBConst.UUDT_MEMO | DBConst.UUDT_MEMOPHONE);

        WebMgr.instance().request_updateFriend(dict, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject result, int status) {
                boolean bSucceed = false;
                if (status == 0) {
                    // optInt returns 0 when "status" is missing, which counts as failure.
                    int nStatus = result.optInt("status");
                    if (nStatus == 1) {
                        TContact contact = MsgMgr.instance(getContext()).queryAContact(glkey);
                        if (contact != null)
                        {
                            contact.setMemo(memo);
                            contact.setMemophone(memophone);
                            MsgMgr.instance(getContext()).updateAContact(contact);
                            Log.d("[ZOZO]", "changememo c=" + contact.getName());

                            showProgressBar(false);
                            showMiddleToast(R.string.contact_modi_memo_ok);
                            refreshUI();
                            bSucceed = true;
                        }
                    }
                }

                if (!bSucceed) {
                    showProgressBar(false);
                    showMiddleToast(R.string.contact_modi_memo_failed);
                }
            }

            @Override
            public void done() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_groupchat:
                startActivity(new Intent(getActivity(), C11_GroupChatActivity.class));
                break;
            case R.id.menu_company:
                // The company entry does nothing when the user has no company (comid not above 0).
                if (Login.instance().getCompany().comid > 0)
                    startActivityForResult(new Intent(getActivity(), G5_6_StaffSelActivity.class), REQUEST_COMPANY);
                break;
            case R.id.menu_newfriends:
                // Android 6.0 起需要动态申请通讯录权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Contacts access is a runtime permission from Android 6.0 on, so it is
                    // checked before opening the new-friends screen.
                    int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        //如果用户已经拒绝申请过，此时显示一个对话框对用户解释该权限的用途
                        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS);
                        // True when the user denied the permission before without choosing not to
                        // be asked again. An explanation dialog is shown first, and its confirm
                        // button requests again.
                        if (shouldProvideRationale) {
                            //提示用户需要向他申请权限
                            showDialog("权限提示", "需要访问通讯录进行好友推荐", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The request code 100 used here must match the one checked in
                                    // onRequestPermissionsResult.
                                    cancelAlertDialog();
                                    //重新请求用户同意权限。
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                }
                            }, "开启", "取消");
                        } else {
                            //直接申请权限，结果在 onRequestPermissionsResult() 中返回
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
                        }
                    } else {
                        //有权限
                        Log.e("[ZOZO]", "onRequestPermissionsResultD2_1_NewFriendActivity_5555555");
                        startActivity(new Intent(getActivity(), D2_1_NewFriendActivity.class));
                    }
                } else {
                    //Android 6.0以前
                    Log.e("[ZOZO]", "onRequestPermissionsResultD2_1_NewFriendActivity_66666666");
                    startActivity(new Intent(getActivity(), D2_1_NewFriendActivity.class));
                }
                break;
        }
    }

    //权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the contacts permission requested from onClick. An empty grantResults, as when
        // the request is interrupted, counts as a denial, and the explanation dialog offers to
        // request again.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //监听权限通过
                Log.e("[ZOZO]", "onRequestPermissionsResultD2_1_NewFriendActivity_");
                startActivity(new Intent(getActivity(), D2_1_NewFriendActivity.class));
            } else {
                //监听权限没有通过
                Log.e("[ZOZO]", "onRequestPermissionsResultD2_1_NewFriendActivity_2222");
                showDialog("权限提示", "需要访问通讯录进行好友推荐", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelAlertDialog();
                        //重新请求用户同意权限。
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelAlertDialog();
                    }
                }, "开启", "取消");
            }
        }
    }

    /**
     * The badge is built once per header view and reused; it needs listHeaderView to exist. 0
     * hides it, and any count above 99 shows "99+".
     */
    public void setAddFriendUnreadBadge(int nUnreadMessage) {
        // Created once and attached to the unread_notify view inside the list header, then reused
        // on later calls.
        if (this.afBadge == null) {
            View top_imageView = this.listHeaderView.findViewById(R.id.unread_notify);
            this.afBadge = new BadgeView(this.getContext(), top_imageView);
            this.afBadge.setBadgePosition(2);
            this.afBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            this.afBadge.setBackgroundResource(R.drawable.message_notify);
            this.afBadge.setGravity(Gravity.CENTER);
        }

        if (nUnreadMessage == 0) {
            this.afBadge.hide();
        } else {
            String num = nUnreadMessage > 99 ? "99+" : Integer.toString(nUnreadMessage);
            this.afBadge.setText(num);
            this.afBadge.show();
        }
    }

}
