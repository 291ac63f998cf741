/*
 * Shows the logged-in user's avatar, name and sex icon, and opens dream screens from three
 * entries. The user is copied from Login in onCreate, so the view fields bound in initView are
 * filled by initContent during onCreateView. The published and read-history entries both open
 * ReadDreamActivity, told apart by the "name" extra (1 or 2); the message entry opens
 * DreamMessagerActivity with "name" set to 2.
 */
package com.pelmevex.zozo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.dream.DreamMessagerActivity;
import com.pelmevex.zozo.activity.dream.ReadDreamActivity;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;

public class MyDreamFragment extends BaseFragment implements
		View.OnClickListener {
	private View pubView, readView, messageView;
	private AvatarCacheView avatarView;
	private ImageView sexIm;
	private TextView nameTv;
	private User curUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copied once when the fragment is created, so changes to the logged-in user made later
		// show only after the fragment is created again.
		curUser = new User(Login.instance().curLoginUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mydream, container,
				false);
		initView(rootView);
		initContent();
		return rootView;
	}

	/**
	 * Needs initView to have run first, since it writes into the views it binds.
	 */
	private void initContent() {
		if (curUser != null) {
			avatarView.setAvatar(curUser.globalkey, curUser.avatar);
			nameTv.setText(curUser.name);
			// Any sex value other than DBConst.SEX_BOY shows the girl icon.
			int res = curUser.sex == DBConst.SEX_BOY ? R.drawable.ic_sex_boy
					: R.drawable.ic_sex_girl;
			sexIm.setImageResource(res);
		}
	}

	private void initView(View rootView) {
		avatarView = (AvatarCacheView) rootView.findViewById(R.id.avatar);
		sexIm = (ImageView) rootView.findViewById(R.id.sex);
		nameTv = (TextView) rootView.findViewById(R.id.name);

		pubView = rootView.findViewById(R.id.pub);
		readView = rootView.findViewById(R.id.read);
		messageView = rootView.findViewById(R.id.message);

		pubView.setOnClickListener(this);
		readView.setOnClickListener(this);
		messageView.setOnClickListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.pub:// 发布的梦境
			Intent dreamIntent = new Intent(getActivity(),
					ReadDreamActivity.class);
			// ReadDreamActivity uses this extra to pick the list: 1 for published dreams, 2 for
			// reading history.
			dreamIntent.putExtra("name", 1);
			startActivity(dreamIntent);
			break;
		case R.id.read:// 阅读记录
			Intent readIntent = new Intent(getActivity(),
					ReadDreamActivity.class);
			readIntent.putExtra("name", 2);
			startActivity(readIntent);
			break;
		case R.id.message:// 消息
			Intent messageIntent = new Intent(getActivity(),
					DreamMessagerActivity.class);
			messageIntent.putExtra("name", 2);
			startActivity(messageIntent);
			break;

		default:
			break;
		}
	}

}
