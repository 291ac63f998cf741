/*
 * Backs the friend-request list with TAddFriend records. Each bind picks the other party's key
 * from the record's direction and shows that avatar and the name. It then derives the memo line,
 * the action button and the status label from the progress code. It also shows an unread dot for
 * received incoming records, hides the divider under the last row, and sends avatar taps, button
 * taps and long presses to the AddFriendCellListener. Data is copied in as in the contact adapter,
 * and resetData leaves the notifyDataSetChanged call to the caller.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.interf.AddFriendCellListener;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class D2_AddFriendAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	/**
	 * Owned list that only the constructor and resetData fill.
	 */
	private ArrayList<TAddFriend> dataSource = new ArrayList<TAddFriend>();
	private Context ctx = null;
	private AddFriendCellListener delegate = null;

	public D2_AddFriendAdapter(Context context, AddFriendCellListener dele, List<TAddFriend> data) {
		ctx = context;
		mLayoutInflater = LayoutInflater.from(context);
		delegate = dele;
		if (data != null && data.size() > 0) {
			dataSource.clear();
			dataSource.addAll(data);
		}
	}

	/**
	 * Clears, then copies non-empty input; null or empty leaves the list empty, and no change
	 * notification is sent.
	 */
	public void resetData(List<TAddFriend> newdata) {
		this.dataSource.clear();
		if (newdata != null && newdata.size() > 0)
			this.dataSource.addAll(newdata);
	}

	@Override
	public int getCount() {
		if (dataSource == null)
			return 0;
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null rather than an exception.
		if (position < getCount() && position >= 0)
			return dataSource.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final AFViewHolder viewholder;
		// getView indexes directly, so position must be in range.
		final TAddFriend addfriend = dataSource.get(position);

		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.d2_addfriend_item, parent, false);
			viewholder = new AFViewHolder();
			viewholder.rootLayout = view.findViewById(R.id.rootLayout);
			viewholder.avatar = (AvatarCacheView) view.findViewById(R.id.avatar);
			viewholder.name = (EmojiconTextView) view.findViewById(R.id.name);
			viewholder.memo = (EmojiconTextView) view.findViewById(R.id.memo);
			viewholder.button = (Button) view.findViewById(R.id.btnaction);
			viewholder.status = (TextView) view.findViewById(R.id.status);
			viewholder.badgedot = (ImageView) view.findViewById(R.id.badgedot);
			viewholder.dline = view.findViewById(R.id.divide_line);
			view.setTag(viewholder);
		} else {
			viewholder = (AFViewHolder) view.getTag();
		}

		// Records sent by this user (MD_FROMME) show the recipient's key togk; every other
		// direction shows the sender's key fromgk.
		long gk = addfriend.getFromgk();
		if (addfriend.getDir() == DBConst.MD_FROMME)
			gk = addfriend.getTogk();

		// A key of 1 uses the bundled gk1 drawable; any other key goes through the avatar cache
		// with the record's avatar.
		if (gk == 1) {
			viewholder.avatar.setAvatarResource(R.drawable.gk1);
		} else {
			viewholder.avatar.setAvatar(gk, addfriend.getAvatar());
		}

		viewholder.name.setText(addfriend.getName());

		// the memo text and the button/status depend on the request's progress code
		String memo = "";
		// Each case sets the visibility of both the button and the status view, so a recycled row
		// cannot keep a button or label from another state. The memo starts empty and only some
		// cases fill it.
		switch (addfriend.getProgress()) {

		case DBConst.AFP_NOTBEGIN:
			// The phone-book name is preferred and the phone number is used when the name is null
			// or empty; either is prefixed with the mobile label.
			if (addfriend.getPbname() != null && addfriend.getPbname().length() > 0) {
				memo = ctx.getString(R.string.af_contacts_mobile) + addfriend.getPbname();
			} else {
				memo = ctx.getString(R.string.af_contacts_mobile) + addfriend.getPhone();
			}

			// Not-yet-started requests get a grey Add button with dark text.
			viewholder.button.setBackground(ctx.getResources().getDrawable(R.drawable.button_round_grey));
			viewholder.button.setTextColor(ctx.getResources().getColor(R.color.font_black_6));
			viewholder.button.setText(R.string.btn_common_add);
			viewholder.button.setVisibility(View.VISIBLE);
			viewholder.status.setVisibility(View.GONE);
			break;

		// Both rejection codes show the same refused label and leave the memo empty.
		case DBConst.AFP_BEREJECT:
		case DBConst.AFP_REJECT:
			viewholder.status.setText(R.string.txt_common_refused);
			viewholder.button.setVisibility(View.GONE);
			viewholder.status.setVisibility(View.VISIBLE);
			break;

		// Accepted-by-the-other-side shows the added label and a fixed accept memo instead of the
		// request text.
		case DBConst.AFP_BEACCEPT:
			viewholder.status.setText(R.string.txt_common_added);
			viewholder.button.setVisibility(View.GONE);
			viewholder.status.setVisibility(View.VISIBLE);
			memo = ctx.getString(R.string.af_accept_request);
			break;

		case DBConst.AFP_SENDREQUEST:
			// The stored message is split on the literal "}@$" (escaped for the regex), and the
			// second piece becomes the memo. For example, "x}@$hello" gives "hello", while a
			// message without the separator leaves the memo empty.
			String[] submessage0 = addfriend.getMessage().split("\\}@\\$");
			if (submessage0 != null && submessage0.length >= 2) {
				memo = submessage0[1];
			}
			viewholder.status.setText(R.string.af_has_applied);
			viewholder.button.setVisibility(View.GONE);
			viewholder.status.setVisibility(View.VISIBLE);
			break;

		// An incoming request gets a green Accept button; what accepting does is left to
		// onButtonClicked.
		case DBConst.AFP_RECEIVEREQUEST:
			String[] submessage1 = addfriend.getMessage().split("\\}@\\$");
			if (submessage1 != null && submessage1.length >= 2) {
				memo = submessage1[1];
			}
			viewholder.button.setBackground(ctx.getResources().getDrawable(R.drawable.button_round_green));
			viewholder.button.setTextColor(ctx.getResources().getColor(R.color.white));
			viewholder.button.setText(R.string.btn_common_accept);
			viewholder.button.setVisibility(View.VISIBLE);
			viewholder.status.setVisibility(View.GONE);
			break;

		// Accepted-by-me parses the memo the same way and shows the added label.
		case DBConst.AFP_ACCEPT:
			String[] submessage2 = addfriend.getMessage().split("\\}@\\$");
			if (submessage2 != null && submessage2.length >= 2) {
				memo = submessage2[1];
			}
			viewholder.status.setText(R.string.txt_common_added);
			viewholder.button.setVisibility(View.GONE);
			viewholder.status.setVisibility(View.VISIBLE);
			break;

		// Unknown progress codes hide the button, status and memo.
		default:
			memo = "";
			viewholder.button.setVisibility(View.GONE);
			viewholder.status.setVisibility(View.GONE);
			break;
		}

		// An empty memo is hidden with GONE so the row collapses to the name line.
		viewholder.memo.setText(memo);
		if (memo.length() > 0)
			viewholder.memo.setVisibility(View.VISIBLE);
		else
			viewholder.memo.setVisibility(View.GONE);

		// The dot shows only for incoming (MD_TOME) records still in MS_RECEIVED. INVISIBLE keeps
		// its space so names stay aligned across rows.
		if (addfriend.getDir() == DBConst.MD_TOME) {
			if (addfriend.getMsgstate() == DBConst.MS_RECEIVED)
				viewholder.badgedot.setVisibility(View.VISIBLE);
			else
				viewholder.badgedot.setVisibility(View.INVISIBLE);
		} else {
			viewholder.badgedot.setVisibility(View.INVISIBLE);
		}

		// Only the last position hides its divider; every other row shows it again when recycled.
		if (position == getCount() - 1)
			viewholder.dline.setVisibility(View.GONE);
		else
			viewholder.dline.setVisibility(View.VISIBLE);

		// Listeners are replaced on each bind so they capture the record now shown. The long-press
		// handler returns true, which consumes the event so no tap follows it.
		if (delegate != null) {
			viewholder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onAvatarClicked(addfriend);
				}
			});

			viewholder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onButtonClicked(addfriend);
				}
			});

			viewholder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					delegate.onAFLongClicked(addfriend);
					return true;
				}
			});
		}

		return view;
	}

	static class AFViewHolder {
		View rootLayout;
		AvatarCacheView avatar;
		EmojiconTextView name;
		EmojiconTextView memo;
		Button button;
		TextView status;
		View dline;
		ImageView badgedot;
	}
}
