package com.pelmevex.zozo.activity.dream;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.fragment.DreamExchangeFragment;
import com.pelmevex.zozo.fragment.DreamPlanFragment;
import com.pelmevex.zozo.fragment.MyDreamFragment;

/**
 * Host of the dream screens: three tabs (pick up a dream, the plan, my dreams) in a pager, a
 * menu item that sets which sex the picked-up dreams come from (read by DreamExchangeFragment as
 * {@link #sex}), and one that opens the dream profile (SetMyActivity).
 */
public class MainDream extends BackActivity implements View.OnClickListener {

    /** Sex of the dreams to pick up: 0 male, 1 female (as User.sex), 2 either. */
    public int sex = 2;

    private ViewPager pager;
    private TextView[] tabs;
    private final Fragment[] fragments = new Fragment[]{
            new DreamExchangeFragment(), new DreamPlanFragment(), new MyDreamFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dream);
        setTitle(R.string.act_dream_title);

        tabs = new TextView[]{(TextView) findViewById(R.id.tabExchange),
                (TextView) findViewById(R.id.tabPlan), (TextView) findViewById(R.id.tabMine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        pager = (ViewPager) findViewById(R.id.dreamPager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            tabs[i].setTextColor(i == position ? 0xff3bbd79 : 0xff666666);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.dream_menu_sex, Menu.NONE, R.string.act_dream_sex)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.dream_menu_setting, Menu.NONE, R.string.act_dream_setting)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dream_menu_sex) {
            // Items in the order 男 (0), 女 (1), 不限 (2), so the index is the sex value.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.act_dream_sex)
                    .setSingleChoiceItems(R.array.act_dream_sex_items, sex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sex = which;
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else if (item.getItemId() == R.id.dream_menu_setting) {
            startActivity(new Intent(this, SetMyActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
