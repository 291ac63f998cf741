/*
 * Builds a paged menu: the ChatMenuMgr.MENUDATA entries are split into pages of eight, each page a
 * four-column GridView inside a ViewPager, with a row of indicator dots below when there is more
 * than one page. The constructors lay out the pager and dot row and compute the page count, but
 * the grids are only built when setAdapter is called, and that needs the click listener registered
 * first. A tap on a grid cell is turned into its index in MENUDATA and handed to the listener
 * together with the page number.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.ChatMenuGridViewAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.manager.ChatMenuMgr;
import com.pelmevex.zozo.model.ChatMenuModel;

import java.util.ArrayList;
import java.util.List;

public class ChatMenuView extends LinearLayout
{
	private LinearLayout _llDot;
	/**
	 * Allocated only when there are at least two pages; the dot of the current page is the one
	 * left disabled.
	 */
	private ImageView[] dots;
	private ViewPager _viewPager;
	private Context _context;
	private OnChatMenuGridViewItemClick onChatMenuGridViewItemClick;
	private List<View> list_Views;

	/**
	 * Items per page, held as a double so the page-count division is fractional and Math.ceil can
	 * round it up instead of truncating.
	 */
	private double pageItemCount = 8.0;
	/**
	 * Page count, 0 when MENUDATA is empty, in which case no dots or pages are built.
	 */
	private int viewPager_size;
	private int currentIndex;

	public ChatMenuView(Context context)
	{
		super(context);
		this._context = context;
		initViewPage();
		initFootDots();
	}

	public ChatMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this._context = context;
		initViewPage();
		initFootDots();
	}

	private void initViewPage()
	{
		this.setOrientation(VERTICAL);
		_viewPager = new ViewPager(_context);
		_llDot = new LinearLayout(_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.BOTTOM;
		_viewPager.setLayoutParams(params);

		_llDot.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		_llDot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		_llDot.setOrientation(LinearLayout.HORIZONTAL);

		addView(_viewPager);
		addView(_llDot);
	}

	/**
	 * 初始化脚点
	 */
	private void initFootDots()
	{

		// For example 19 entries give ceil(2.375) = 3 pages, the last holding three items.
		viewPager_size = (int) Math.ceil(ChatMenuMgr.MENUDATA.length / pageItemCount);

		if (viewPager_size > 0)
		{
			if (viewPager_size == 1)
			{
				// A single page needs no indicator, so the row is hidden; with zero pages the row
				// keeps its default visibility and stays empty.
				_llDot.setVisibility(View.GONE);
			}
			else
			{
				_llDot.setVisibility(View.VISIBLE);
				for (int i = 0; i < viewPager_size; i++)
				{
					ImageView imgView = new ImageView(_context);
					imgView.setTag(i);
					LayoutParams params = new LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, Helper.getElementSzie(_context) / 2, 5,
							Helper.getElementSzie(_context) / 2);
					imgView.setBackgroundResource(R.drawable.default_emo_dots);
					imgView.setEnabled(false);
					_llDot.addView(imgView, params);

				}
			}

		}

		// The second pass reads the dots back by child position, so it relies on the row holding
		// exactly these views in page order; all are enabled and then only the first page's dot is
		// disabled.
		if (viewPager_size > 1)
		{
			dots = new ImageView[viewPager_size];
			for (int i = 0; i < viewPager_size; i++)
			{
				dots[i] = (ImageView) _llDot.getChildAt(i);
				dots[i].setEnabled(true);
				dots[i].setTag(i);
			}
			currentIndex = 0;
			dots[currentIndex].setEnabled(false);
			// The page listener is installed only when dots exist, so setCurDot never runs against
			// a null array.
			_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrollStateChanged(int state)
				{
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int index)
				{
					setCurDot(index);
				}
			});
		}

	}

	/**
	 * 当前脚点位置
	 */
	private void setCurDot(int positon)
	{
		// Ignores positions outside the page range and reselection of the current page, so a dot
		// is never toggled when nothing changed.
		if (positon < 0 || positon > viewPager_size - 1 || currentIndex == positon)
		{
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	public void setAdapter()
	{
		// Without a listener no pages are built at all, so setOnChatMenuGridViewItemClick must
		// come first; each further call builds fresh views and a new adapter.
		if (onChatMenuGridViewItemClick == null)
		{
			return;
		}
		list_Views = new ArrayList<View>();

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		for (int i = 0; i < viewPager_size; i++)
		{
			RelativeLayout rltv = new RelativeLayout(_context);
			rltv.addView(getViewPagerItem(i), params);
			list_Views.add(rltv);
		}
		_viewPager.setAdapter(new ChatViewPageAdapter(list_Views));

	}

	/**
	 * 获取GridView数据
	 */
	private ChatMenuModel[] getGridViewData(int index)
	{
		// For page index 1 this gives startIndex 8 and endIndex 15; with 19 entries endIndex is
		// clamped to 18, so the returned array holds 3 items.
		int currentCount = index + 1;
		int startIndex = (currentCount - 1) * ((int)pageItemCount);
		int endIndex = currentCount * ((int)pageItemCount) - 1;
		if (endIndex >= ChatMenuMgr.MENUDATA.length)
		{
			endIndex = ChatMenuMgr.MENUDATA.length - 1;
		}
		ChatMenuModel eNames[] = new ChatMenuModel[endIndex - startIndex + 1];
		int j = 0;
		for (int i = startIndex; i <= endIndex; i++)
		{
			eNames[j] = ChatMenuMgr.MENUDATA[i];
			j++;
		}
		return eNames;

	}
	/**
	 * 填充ViewPager数据
	 */
	private GridView getViewPagerItem(final int index)
	{

		GridView bigGridView = new GridView(_context);
		bigGridView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		// Disabling splitting keeps a multi-finger touch from reaching two cells at once.
		bigGridView.setMotionEventSplittingEnabled(false);
		bigGridView.setNumColumns(4);
		bigGridView.setBackgroundColor(Color.TRANSPARENT);
		bigGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		bigGridView.setCacheColorHint(0);
		bigGridView.setVerticalScrollBarEnabled(false);
		bigGridView.setHorizontalScrollBarEnabled(false);

		bigGridView.setPadding(8, 8, 8, 8);
		bigGridView.setHorizontalSpacing(Helper.dip2px(_context, 20));
		bigGridView.setVerticalSpacing( Helper.dip2px(_context, 14));
		bigGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bigGridView.setGravity(Gravity.CENTER);

		ChatMenuGridViewAdapter emoGridViewAdapter = new ChatMenuGridViewAdapter(_context,
				getGridViewData(index));
		bigGridView.setAdapter(emoGridViewAdapter);
		bigGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Converts the page-local position into an index in MENUDATA, e.g. the fourth cell
				// (position 3) on page 1 becomes 3 + 1 * 8 = 11.
				int currentPostion = (position + (index * ((int)pageItemCount)));
				onChatMenuGridViewItemClick.onItemClick(currentPostion, index);

			}

		});
		return bigGridView;

	}

	/**
	 * ViewPage适配器
	 */
	private class ChatViewPageAdapter extends PagerAdapter
	{

		/**
		 * Pages are built once in setAdapter; the pager only attaches and detaches these same
		 * views, never recreating them.
		 */
		private List<View> mListViews;

		public ChatViewPageAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			try
			{
				// Detaching leaves the view in the list so it can be re-added when the page comes
				// back into range; failures are logged, not rethrown.
				container.removeView(mListViews.get(position));
			}
			catch (Exception e)
			{
				Log.e("[ZOZO]",e.getMessage());
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			try
			{
				// The view itself is returned as the page key, which isViewFromObject then matches
				// by identity.
				container.addView(mListViews.get(position), 0);
				return mListViews.get(position);
			}
			catch (Exception e)
			{
				Log.e("[ZOZO]",e.getMessage());
				return null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}

	public void setOnChatMenuGridViewItemClick(
			OnChatMenuGridViewItemClick onChatMenuGridViewItemClick)
	{
		this.onChatMenuGridViewItemClick = onChatMenuGridViewItemClick;
	}

	/**
	 * position is the entry's index in MENUDATA and pageNo the zero-based page it was tapped on.
	 */
	public interface OnChatMenuGridViewItemClick
	{
		void onItemClick(int position, int pageNo);
	}

}
