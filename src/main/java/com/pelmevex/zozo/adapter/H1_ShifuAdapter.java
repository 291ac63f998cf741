/*
 * Binds a paged list of Shifu orders to rows that show cover, title, place, status, amount,
 * payment state and taken-versus-maximum slots. The grab button is enabled only for open orders
 * that have free slots before their apply deadline. Pressing it checks the current user's
 * verification bits in a static ShifuV before passing the order on. Row taps, chat taps and grabs
 * go to the ShifuListListener, and binding the last row asks it for more data. Binding can also
 * change an order's status in place once its deadline has passed.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.model.ShifuV;

import java.util.ArrayList;
import java.util.List;

public class H1_ShifuAdapter extends BaseAdapter {

	private Context						ctx;
	private LayoutInflater				mLayoutInflater = null;
	private ShifuListListener			delegate;
	private ArrayList<Shifu>			dataSource = new ArrayList<Shifu>();
	/**
	 * Static, so one verification state is shared by every instance; until setRenZhengType
	 * supplies it, grab presses do nothing.
	 */
	private static ShifuV shifuV;

	public H1_ShifuAdapter(Context ctx, ShifuListListener dlg, List<Shifu> srcitem) {
		this.ctx = ctx;
		mLayoutInflater = LayoutInflater.from(this.ctx);
		this.delegate = dlg;

		// A null or empty source leaves the list empty, which avoids calling addAll with null.
		if (srcitem != null && srcitem.size() > 0) {
			dataSource.clear();
			dataSource.addAll(srcitem);
		}
	}
	public static void setRenZhengType(ShifuV shifuVdd) {
		shifuV=shifuVdd;
	}
	
	public void resetData(List<Shifu> srcitem) {
		dataSource.clear();

		if (srcitem != null && srcitem.size() > 0) {
			dataSource.addAll(srcitem);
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder cell;

		View v = view;
		if (v == null) {
			cell = new ViewHolder();

			v = mLayoutInflater.inflate(R.layout.h1_shifu_item, parent, false);
			cell.cover = (ImageView)v.findViewById(R.id.cover);
			cell.title = (TextView)v.findViewById(R.id.title);
			cell.location = (TextView)v.findViewById(R.id.location);
			cell.time = (TextView)v.findViewById(R.id.time);
			cell.money = (TextView)v.findViewById(R.id.money);
			cell.moneystatus = (TextView)v.findViewById(R.id.moneystatus);
			cell.info = (TextView)v.findViewById(R.id.info);
			cell.qaing = (Button)v.findViewById(R.id.qiang);
			cell.chat = (ImageView)v.findViewById(R.id.chat);
			cell.finished = (ImageView)v.findViewById(R.id.iv_finished);
			
			v.setTag(cell);
		}
		else {
			cell = (ViewHolder)v.getTag();
		}

		final Shifu shifu = dataSource.get(position);
		
		// An empty cover name sets the image view to GONE instead of loading an image.
		if (shifu.getCover().length() > 0) {
			WebMgr.instance();
			String url = WebMgr.composeShifuPath(shifu.getCover());
			
			ImageLoader.getInstance().displayImage(url, cell.cover, ImageLoadTool.options);
			cell.cover.setVisibility(View.VISIBLE);
		}
		else {
			cell.cover.setVisibility(View.GONE);
		}
		
		cell.title.setText(shifu.title);
		if (shifu.citystring != null && shifu.citystring.length() > 0) {
			cell.location.setText(shifu.citystring + " " + shifu.addr);
		}
		else {
			cell.location.setText(shifu.addr);
		}

		// Seconds since the epoch, the unit applyendtime is compared in below.
		long now = System.currentTimeMillis() / 1000;
		// an open order whose apply deadline has passed is shown as ended
		if (shifu.applyendtime <= now && shifu.status == Shifu.STATUS_QIANG) {
			// This writes to the Shifu object held in the list, so later binds, getItem and the
			// listener all see the ended status.
			shifu.status = Shifu.STATUS_QIANG_END;
		}
		cell.time.setText(shifu.getStatusString(ctx));
		// Positive status codes get the secondary color; zero or below get red.
		if(shifu.status>0){
			cell.time.setTextColor(ctx.getResources().getColor(R.color.menu_sub_color));
		}else {
			cell.time.setTextColor(ctx.getResources().getColor(R.color.red));
		}
		// Two decimal places, e.g. 12.5 shows as 12.50.
		cell.money.setText("￥ " + String.format("%.2f 元", shifu.money));
		// Tiers are checked from the top: 40 or more shows paid, 20 to 39 frozen, below 20 not
		// frozen; e.g. 30 shows the frozen text.
		if (shifu.moneystatus >= 40) {
			cell.moneystatus.setText(ctx.getString(R.string.shifu_money_pay_finished));
		}
		else if (shifu.moneystatus >= 20) {
			cell.moneystatus.setText(ctx.getString(R.string.shifu_money_frozen));
		}
		else {
			cell.moneystatus.setText(ctx.getString(R.string.shifu_money_not_frozen));
		}
		String info = shifu.qiangdan + "人 / " + shifu.maxqiangdan + "人";
		cell.info.setText(info);
		// Example: an open order with 3 of 5 slots taken and a future deadline enables the button;
		// 5 of 5 disables it even before the deadline.
		if (shifu.status == Shifu.STATUS_QIANG && shifu.qiangdan < shifu.maxqiangdan && shifu.applyendtime > now) {
			cell.qaing.setVisibility(View.VISIBLE);
			cell.qaing.setText("马上抢");
			cell.qaing.setEnabled(true);
			cell.finished.setVisibility(View.INVISIBLE);
		}
		else {
			// This branch changes only the button's text and enabled state and leaves its
			// visibility as it was.
			cell.qaing.setText("已结束");
			cell.qaing.setEnabled(false);
			cell.finished.setVisibility(View.VISIBLE);
		}

		cell.chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onChatClicked(shifu.globalkey);
				}
			}
		});
		cell.qaing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null && shifuV != null ) {
					// A grab on one's own order is refused with a toast before the verification
					// check runs.
					if(shifu.globalkey ==  Login.instance().globalkey){
						Toast.makeText(ctx, ctx.getResources().getString(R.string.shifu_qiang_cannot_qaing_myself), Toast.LENGTH_SHORT).show();
						return;
					}
					// Bit 1 takes priority over bit 2: bpersonV 3 goes straight to onQiangClicked,
					// 2 shows the in-progress toast, and 0 opens the dialog.
					if((shifuV.bpersonV & 1) == 1){   //已认证通过
						delegate.onQiangClicked(shifu);
					}else { 
						if((shifuV.bpersonV & 2) == 2){  //认证中
							Toast.makeText(ctx, "个人信息正在认证中，暂不能抢单。", Toast.LENGTH_SHORT).show();
						}else { //待认证
							AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
							View dialogView = LayoutInflater.from(ctx).inflate(R.layout.layout_alertdialog, null);
							dialogView.findViewById(R.id.titleLine);
							TextView title = (TextView) dialogView.findViewById(R.id.title);
							title.setText(ctx.getString(R.string.dlg_title_hint));
							TextView message = (TextView) dialogView.findViewById(R.id.message);
							message.setText(ctx.getString(R.string.shifu_authentication_no_hint));
							TextView okButton = (TextView) dialogView.findViewById(R.id.ok);
							okButton.setText(ctx.getString(R.string.btn_dialog_ok));
							TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
							cancelButton.setText(ctx.getString(R.string.btn_dialog_cancel));
							
							// show() returns the dialog, so the buttons wired afterwards can
							// dismiss it; both buttons only close it.
							final AlertDialog dialog = builder.setView(dialogView).show();
							
							okButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							cancelButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							CustomDialog.dialogTitleLineColor(ctx, dialog);
						}
					}
				}
			}
		});

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onItemClicked(shifu);
				}
			}
		});
		
		// reaching the last item asks for the next page
		if (dataSource.size() - position <= 1) {
			// The check passes only at position size-1, e.g. position 19 of 20, and it fires again
			// each time that row is rebound, so the listener can get repeated calls for one page.
			if (delegate != null) {
				delegate.onPullloadMore();
			}
		}
		
		return v;
	}

	static class ViewHolder {
		ImageView		cover;
		TextView		title;
		TextView		location;
		TextView		time;
		TextView		money;
		TextView		moneystatus;
		TextView		info;
		Button			qaing;
		ImageView		chat;
		ImageView finished;
	}
}
