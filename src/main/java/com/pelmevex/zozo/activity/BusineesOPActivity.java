/*
 * Edits two tag lists, supplies and needs, received as string arrays in the launching intent and
 * handed back the same way. onCreate reads the extras, and initView builds one deletable tag per
 * non-empty string, then appends an add tag as the last item of each TagView. Later inserts go
 * before that tag, so the click handlers treat the last position as the add button. Adding opens
 * SettingTextActivity, and onActivityResult inserts the returned text. Any change sets isdirth,
 * which enables the save item and makes back press ask whether to save; submit drops the add tag
 * and finishes with RESULT_OK.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.tagview.OnTagClickListener;
import com.external.tagview.OnTagDeleteListener;
import com.external.tagview.Tag;
import com.external.tagview.TagView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.model.Login;

import java.util.List;

public class BusineesOPActivity extends BackActivity {
    /**
     * Controls which section initView hides: 1 hides gongre and gongte, and 2 hides xure and
     * textviewxuqiu. Any other value, including the default 0 when the extra is absent, leaves
     * both sections visible.
     */
    int sn;
    public static final String EXTRA_SN = "sn";
    /**
     * Read from the launching intent and put back unchanged into the result by submit; nothing
     * else here uses it.
     */
    int opTag;
    public static final String EXTRA_OPTAG = "opTag";
    String[] supplys, needs;
    public static final String EXTRA_SUPPLYS="supplys";
    public static final String EXTRA_NEEDS="needs";
    TagView tag_supply, tag_need;
    RelativeLayout gongre;
    RelativeLayout xure;
    TextView textviewxuqiu, gongte;
    /**
     * Request code for SettingTextActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private final int RESULT_REQUEST_ADDTAG = 1006;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why enableSaveButton checks it before
     * use.
     */
    MenuItem mMenuSave;
    /**
     * Passed to action_new_tag and sent on as the stEditTag extra. onActivityResult compares the
     * returned edittag with the literals 1 and 2, so these values must stay in step with those
     * checks.
     */
    public final int ADDTYPE_SUPPLY = 1, ADDTYPE_NEED = 2;

    /**
     * Set once any tag is added, clicked away or deleted, and never cleared here; it drives both
     * the save item state and the back-press dialog.
     */
    boolean isdirth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businees_op);
        Intent intent = getIntent();
        supplys = intent.getStringArrayExtra(EXTRA_SUPPLYS);
        needs = intent.getStringArrayExtra(EXTRA_NEEDS);
        opTag = intent.getIntExtra(EXTRA_OPTAG, 0);
        sn = intent.getIntExtra(EXTRA_SN, 0);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Calling updateSaveButton here applies the current isdirth state, so the item starts
        // disabled until an edit happens.
        mMenuSave = menu.findItem(R.id.submit);
        updateSaveButton();

        return super.onCreateOptionsMenu(menu);
    }

    public void initView() {
        tag_supply = (TagView) findViewById(R.id.tag_supply);
        gongre = (RelativeLayout) findViewById(R.id.gongre);
        xure = (RelativeLayout) findViewById(R.id.xure);
        textviewxuqiu = (TextView) findViewById(R.id.textviewxuqiu);
        gongte = (TextView) findViewById(R.id.gongte);
        tag_need = (TagView) findViewById(R.id.tag_need);
        if (sn == 1) {
            gongre.setVisibility(View.GONE);
            gongte.setVisibility(View.GONE);
        } else if (sn == 2) {
            xure.setVisibility(View.GONE);

            textviewxuqiu.setVisibility(View.GONE);
        }

        // Empty strings are skipped, so the one-element array holding "" that submit returns for
        // an empty list yields no tags when fed in again.
        if (supplys != null && supplys.length > 0) {
            for (int i = 0; i < supplys.length; i++) {
                if (supplys[i].length() == 0) {
                    continue;
                }
                Tag mytag = new Tag(supplys[i]);
                mytag.layoutBorderSize = 1;
                mytag.radius = 20f;
                mytag.tagTextColor = getResources().getColor(R.color.tag_supply_textColor);
                mytag.layoutBorderColor = getResources().getColor(R.color.tag_supply_textColor);
                mytag.layoutColor = getResources().getColor(R.color.white);
                mytag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
                mytag.deleteIndicatorColor = getResources().getColor(R.color.font_black_6);
                //Necessary if you want to have a delete indicator
                mytag.isDeletable = true;

                //Add tag
                tag_supply.addTag(mytag);
            }

        }
        if (needs != null && needs.length > 0) {
            for (int i = 0; i < needs.length; i++) {
                if (needs[i].length() == 0) {
                    continue;
                }
                Tag mytag = new Tag(needs[i]);
                mytag.layoutBorderSize = 1;
                mytag.radius = 20f;
                mytag.tagTextColor = getResources().getColor(R.color.tag_need_textColor);
                mytag.layoutBorderColor = getResources().getColor(R.color.tag_need_borderColor);
                mytag.layoutColor = getResources().getColor(R.color.white);
                mytag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
                mytag.deleteIndicatorColor = getResources().getColor(R.color.font_black_6);
                //Necessary if you want to have a delete indicator
                mytag.isDeletable = true;

                //Add tag
                tag_need.addTag(mytag);
            }
        }
        //增加添加按钮
        Tag mytag1 = new Tag("+添加");
        mytag1.radius = 20f;
        // The add tag must stay last: the click listeners treat the last position as add, submit
        // drops the last tag, and onActivityResult inserts new tags before it.
        tag_supply.addTag(mytag1);
        Tag mytag2 = new Tag("+添加");
        mytag2.radius = 20f;
        tag_need.addTag(mytag2);

        tag_supply.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                // A click on the last tag opens the add flow; a click on any other tag removes it
                // at once, with the same effect as its delete indicator.
                if (position == tag_supply.getTags().size() - 1) {
                    //添加新供应
                    action_new_tag(ADDTYPE_SUPPLY);
                } else {
                    tag_supply.remove(position);
                    isdirth = true;
                    updateSaveButton();
                    Log.d("[ZOZO]", "OnTagClickListener " + position);
                }
            }
        });
        // TagView removes the tag itself when the indicator is used; this listener only marks the
        // list as changed.
        tag_supply.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                isdirth = true;
                updateSaveButton();
                Log.d("[ZOZO]", "OnTagDeleteListener " + position);
            }
        });
        tag_need.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                if (position == tag_need.getTags().size() - 1) {
                    action_new_tag(ADDTYPE_NEED);
                } else {
                    tag_need.remove(position);
                    isdirth = true;
                    updateSaveButton();
                }

            }
        });
        tag_need.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                isdirth = true;
                updateSaveButton();
            }
        });
    }

    void submit() {

        String[] tempSupply;
        List<Tag> allTag_supply = tag_supply.getTags();
        // A size of 1 means only the add tag remains, and the list is then sent as a single empty
        // string rather than an empty array. Example: tags [a, b, add] give {"a", "b"}.
        if (allTag_supply != null && allTag_supply.size() > 1) {
            //去除最后一个，也就是+添加
            tempSupply = new String[allTag_supply.size() - 1];
            for (int i = 0; i < allTag_supply.size() - 1; i++) {
                tempSupply[i] = allTag_supply.get(i).text;
            }
        } else {
            tempSupply = new String[]{""};
        }
        String[] tempNeed;
        List<Tag> allTag_need = tag_need.getTags();
        if (allTag_need != null && allTag_need.size() > 1) {
            tempNeed = new String[allTag_need.size() - 1];
            for (int i = 0; i < allTag_need.size() - 1; i++) {
                tempNeed[i] = allTag_need.get(i).text;
            }
        } else {
            tempNeed = new String[]{""};
        }

        //写数据到intent
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SUPPLYS, tempSupply);
        intent.putExtra(EXTRA_NEEDS, tempNeed);
        intent.putExtra(EXTRA_OPTAG, opTag);
        setResult(RESULT_OK, intent);
        finish();
    }
    private void updateSaveButton() {
        if (isdirth) {
            enableSaveButton(true);
        } else {
            enableSaveButton(false);
        }
    }
    private void enableSaveButton(boolean enable) {
        if (mMenuSave == null) {
            return;
        }
        if (enable) {
            mMenuSave.setEnabled(true);
        } else {
            mMenuSave.setEnabled(false);
        }
    }
    /**
     * Checks the per-list limit before opening SettingTextActivity to enter one new tag, with
     * stMaxWords set to 15.
     */
    public void action_new_tag(int edittag) {
        //是否是普通用户
        int max;
        int isputong;
        // A company with comid above 0 that is also certified gets max 9, otherwise max 3. Because
        // the size checked below includes the add tag, this allows 8 or 2 real tags, matching the
        // business_op_max_8 and business_op_max_2 hints.
        if (Login.instance().getCompany().comid > 0
                && Login.instance().getCompany().isCertificated()) {

            isputong = 1;//代表已经认证，高级用户
            max = 9;
        } else {

            isputong = 0;
            max = 3;

        }
        if (edittag == ADDTYPE_SUPPLY) {
            // Example with max 3: two supply tags plus the add tag give size 3, and 3 >= 3, so the
            // hint is shown and nothing is launched. With one tag the size is 2 and the input
            // screen opens.
            if (tag_supply.getTags().size() >= max) {

                String hint = isputong != 0
                        ? getString(R.string.business_op_max_8)
                        : getString(R.string.business_op_max_2);

                showMiddleToast(hint);

                return;
            }

        } else if (edittag == ADDTYPE_NEED) {
            if (tag_need.getTags().size() >= max) {

                String hint = isputong != 0
                        ? getString(R.string.business_op_max_8)
                        : getString(R.string.business_op_max_2);

                showMiddleToast(hint);

                return;
            }
        } else {
            // Any type other than the two constants returns without launching.
            return;
        }



        Intent intent0 = new Intent(this, SettingTextActivity.class);
        intent0.putExtra("stTitle", getString(R.string.business_op_input_title));
        intent0.putExtra("stHint", getString(R.string.business_op_input_hint));
        intent0.putExtra("stValue", "");
        // The type goes out with the request and is read back as the edittag extra in
        // onActivityResult, which routes the result to the right list.
        intent0.putExtra("stEditTag", edittag);

        intent0.putExtra("stMaxWords", 15);
        startActivityForResult(intent0, RESULT_REQUEST_ADDTAG);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RESULT_REQUEST_ADDTAG && resultCode == RESULT_OK && data != null) {

            String value = data.getStringExtra("editvalue");
            int edittag = data.getIntExtra("edittag", 0);



            // 1 and 2 here are ADDTYPE_SUPPLY and ADDTYPE_NEED. Any other value, including the
            // default 0 when edittag is missing, returns without marking a change.
            if (edittag == 1) {
                //供应

                Tag mytag1 = new Tag(value);
                // Styled like the supply tags built in initView, and inserted before the last item
                // so the add tag stays at the end.
                mytag1.layoutBorderSize = 1f;
                //Corner radius
                mytag1.radius = 20f;
                //Text color
                mytag1.tagTextColor = getResources().getColor(R.color.tag_supply_textColor);
                //Layout border color

                mytag1.layoutBorderColor = getResources().getColor(R.color.tag_supply_textColor);
                //Layout color
                mytag1.layoutColor = getResources().getColor(R.color.white);
                //Layout color when tag pressed
                mytag1.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);



                mytag1.deleteIndicatorColor = getResources().getColor(R.color.font_black_6);

                //Necessary if you want to have a delete indicator
                mytag1.isDeletable = true;
                //Add tag
                tag_supply.insertTagBeforeLast(mytag1);

            } else if (edittag == 2) {

                //需求
                Tag mytag2 = new Tag(value);
                mytag2.layoutBorderSize = 1f;
                //Corner radius
                mytag2.radius = 20f;
                //Text color
                mytag2.tagTextColor = getResources().getColor(R.color.tag_need_textColor);
                //Layout border color

                mytag2.layoutBorderColor = getResources().getColor(R.color.tag_need_borderColor);
                //Layout color
                mytag2.layoutColor = getResources().getColor(R.color.white);
                //Layout color when tag pressed
                mytag2.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);



                mytag2.deleteIndicatorColor = getResources().getColor(R.color.font_black_6);

                //Necessary if you want to have a delete indicator
                mytag2.isDeletable = true;
                //Add tag
                tag_need.insertTagBeforeLast(mytag2);

            } else {
                return;
            }
            // Reached only after one of the two branches inserted a tag.
            isdirth = true;
            updateSaveButton();

        }
    }
    @Override
    public void onBackPressed() {
        // With unsaved changes the back press shows a dialog instead of leaving: save runs submit,
        // and discard finishes with RESULT_CANCELED and no data. Without changes it falls through
        // to the normal back behaviour.
        if (isdirth) {
            super.showDialog(
                    getString(R.string.dlg_title_hint),
                    getString(R.string.business_op_save_hint),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BusineesOPActivity.super.cancelAlertDialog();
                            submit();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BusineesOPActivity.super.cancelAlertDialog();
                            setResult(RESULT_CANCELED, null);
                            finish();
                        }
                    },
                    getString(R.string.btn_dialog_save),
                    getString(R.string.btn_dialog_discard));
        } else
            super.onBackPressed();

    }

}
