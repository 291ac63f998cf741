/*
 * Backs a list of people who grabbed an order (QiangPeople), binding each one to a recycled row
 * that shows avatar, praise count, completed orders, years of experience and a level label. The
 * adapter keeps its own copy of the list, filled by the constructor or by resetData. Taps on a row
 * or on its avatar go to the QiangPeopleListener given at construction. Rows are inflated once and
 * then reused through a ViewHolder stored in the view's tag.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.QiangPeopleListener;
import com.pelmevex.zozo.model.QiangPeople;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.util.ArrayList;
import java.util.List;

public class H2_MyShifuQiangListAdapter extends BaseAdapter {
    /**
     * Private copy of the caller's list, so later changes to the caller's list don't reach the
     * adapter until resetData is called.
     */
    private ArrayList<QiangPeople> dataSource = new ArrayList<QiangPeople>();
    private Context ctx;
    private LayoutInflater mLayoutInflater = null;
    /**
     * May be null; every click handler checks it before calling.
     */
    private QiangPeopleListener delegate;

    public H2_MyShifuQiangListAdapter(Context ctx, QiangPeopleListener delegate, List<QiangPeople> serviceList) {
        this.ctx = ctx;
        mLayoutInflater = LayoutInflater.from(ctx);
        this.delegate = delegate;
        // A null or empty list leaves the adapter empty rather than throwing.
        if (serviceList != null && serviceList.size() > 0) {
            dataSource.clear();
            dataSource.addAll(serviceList);
        }
    }

    /**
     * Replaces the contents, and null or empty input empties the list. It does not call
     * notifyDataSetChanged, so the caller must do so for the list to redraw.
     */
    public void resetData(List<QiangPeople> serviceList) {
        dataSource.clear();
        if (serviceList != null && serviceList.size() > 0) {
            dataSource.addAll(serviceList);
        }
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        final QiangPeople qiangPeople = dataSource.get(position);
        // A null view means there is no row to reuse, so one is inflated and its child views are
        // cached in a holder kept in the tag, which lets later binds skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.h2_shifu_qiangpeople_itme, parent, false);
            holder.avatar = (AvatarCacheView) view.findViewById(R.id.avatar);
            holder.appraise = (TextView) view.findViewById(R.id.tv_haoping);
            holder.finishedNumber = (TextView) view.findViewById(R.id.tv_finishednumber);
            holder.experience = (TextView) view.findViewById(R.id.tv_experience);
            holder.grade = (TextView) view.findViewById(R.id.tv_grade);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The global key is narrowed to int for the avatar view.
        holder.avatar.setAvatar(qiangPeople.getGlobalkey().intValue(), qiangPeople.getAvatar());
        holder.appraise.setText(qiangPeople.getHaoping() + "");
        // Experience 11 reads as over ten years and 0 reads as one year; any other value is shown
        // as the number with a year suffix, so 3 becomes 3年.
        if (qiangPeople.getExperience() == 11) {
            holder.experience.setText("10年以上");
        } else if (qiangPeople.getExperience() == 0) {
            holder.experience.setText("1年");
        } else {
            holder.experience.setText(qiangPeople.getExperience() + "年");
        }
        holder.finishedNumber.setText(qiangPeople.getCompletenum() + "");
        // Levels 1 to 4 each get their own label; 5 and every other value, including 0 or
        // negative, fall through to the same top label.
        if (qiangPeople.getLevel() == 1) {
            holder.grade.setText("初级");
        } else if (qiangPeople.getLevel() == 2) {
            holder.grade.setText("铜牌");
        } else if (qiangPeople.getLevel() == 3) {
            holder.grade.setText("银牌");
        } else if (qiangPeople.getLevel() == 4) {
            holder.grade.setText("金牌");
        } else if (qiangPeople.getLevel() == 5) {
            holder.grade.setText("钻石");
        } else {
            holder.grade.setText("钻石");
        }

        // Listeners are set again on each bind because a recycled row may now show a different
        // person; each closure captures this row's item and position.
        holder.avatar.setClickable(true);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onItemClick(qiangPeople);
                }
            }
        });

        // A tap anywhere else on the row reports both the item and its position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onItemViewClick(qiangPeople, position);
                }
            }
        });

        return view;
    }

    /**
     * Child views of one row, looked up once at inflation.
     */
    static class ViewHolder {
        AvatarCacheView avatar;    //头像
        TextView appraise;       //好评
        TextView finishedNumber;       //完成订单数
        TextView experience;       //经验
        TextView grade;       //等级
    }
}
