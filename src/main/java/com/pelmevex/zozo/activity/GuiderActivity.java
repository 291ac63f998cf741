package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * The guide shown on the first launch (StartActivity has already cleared its "content" flag): a
 * few pages to swipe through, and a button on the last one that goes on to the login screen.
 */
public class GuiderActivity extends BaseActivity {

    private String[] pages;
    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        pages = getResources().getStringArray(R.array.act_guide_pages);

        startButton = findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuiderActivity.this, A2_LoginActivity.class));
                finish();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.guidePager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mInflater.inflate(R.layout.activity_guider_page, container, false);
                ((TextView) page.findViewById(R.id.guideText)).setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateStartButton(position);
            }
        });
        updateStartButton(0);
    }

    private void updateStartButton(int position) {
        startButton.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
    }
}
