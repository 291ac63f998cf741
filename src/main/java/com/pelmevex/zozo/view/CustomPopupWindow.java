/*
 * A full-width, focusable popup with a slide animation that offers a change-cover button and a
 * cancel button. The constructor inflates the layout, configures the window and hooks both buttons
 * to onClick, which forwards the clicked view to the listener given in setOnItemClickListener. A
 * touch released above the popup's content area closes the window.
 */
package com.pelmevex.zozo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelmevex.zozo.R;

public class CustomPopupWindow extends PopupWindow implements View.OnClickListener {
	private Context contex;
	private View mPopView;
	public interface OnItemClickListener {
		public void setOnItemClick(View view);
	}
	private Button btnSelect;
	private Button btnCancel;
	private Button changeCover;
	private OnItemClickListener mListener;

	public CustomPopupWindow(Context context) {
		super(context);
		// init must come first: setPopupWindow and the two setOnClickListener calls all use views
		// that init inflates and looks up.
		init(context);
		this.contex = context;
		setPopupWindow(context);
		changeCover.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void init(Context context) {			
		mPopView = LayoutInflater.from(context).inflate(
				R.layout.is_change_cover_layout, null);
		changeCover = (Button) mPopView.findViewById(R.id.btn_change_personal_cover);
		btnCancel = (Button) mPopView.findViewById(R.id.btn_personalcover_cancel);
	}

	@SuppressLint("InlinedApi")
	private void setPopupWindow(Context context) {
		this.setContentView(mPopView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);

		// a touch released above the popup content closes the window
		mPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop gives the content area's offset inside mPopView, and event.getY is
				// measured in mPopView too; with a top of 600 px, a release at y = 300 dismisses,
				// while one at y = 700 does not.
				int height = mPopView.findViewById(R.id.ll_change_cover_pop)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including presses that do not
				// dismiss.
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, button clicks do nothing; a listener tells the two buttons apart
		// by the view it receives, and the popup does not close itself on a click.
		if (mListener != null)
			mListener.setOnItemClick(v);
	}
}
