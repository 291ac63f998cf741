/*
 * Full-screen popup for choosing where a picture comes from, shown over a faded activity window.
 * Constructing it already fades the window from alpha 1.0 to 0.5. Each dismiss in this class pairs
 * with the reverse fade, so a caller that dismisses it some other way must restore the alpha
 * itself. The album button reports its choice to the PictureSelectListener.
 */
package com.pelmevex.zozo.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pelmevex.zozo.R;

public class SelectPicturePopupWindow extends PopupWindow {
	/**
	 * Source codes passed as fromWhere; in this class only FROM_ALBUM is ever sent.
	 */
	public static final int FROM_CEMERA = 1000;
	public static final int FROM_ALBUM = 1001;
	public static final int FROM_GOODS = 1002;
	public static final int FROM_CERTIFICATE = 1003;
	private Activity activity;
	private PictureSelectListener listener;
	private View contentView;

	/**
	 * where is a caller tag, passed back unchanged as the first argument of onItemSelected.
	 */
	public SelectPicturePopupWindow(Activity context,final int where) {
		activity = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.select_picture_popupwindow, null);
		setContentView(contentView);
		setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		setFocusable(false);
		dimBackground(1.0f, 0.5f);
		update();
		setAnimationStyle(R.style.AnimBottom);
		Button fromAlbumBt = (Button) contentView
				.findViewById(R.id.selectFromAlbumBt);
		fromAlbumBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setPictureListener must have been called before this click, since listener is
				// used without a null check.
				listener.onItemSelected(where,FROM_ALBUM);
				dismiss();
				dimBackground(0.5f, 1.0f);
			}
		});
		Button btn_personalcoverBt = (Button) contentView
				.findViewById(R.id.btn_personalcover_cancel);
		btn_personalcoverBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				dimBackground(0.5f, 1.0f);
			}
		});
	}

	/**
	 * Animates the activity window's alpha from the first value to the second over 500 ms, writing
	 * new LayoutParams on each frame. An alpha of 0.5 makes the window behind the popup half
	 * transparent.
	 */
	private void dimBackground(float from, float to) {
		final Window window = this.activity.getWindow();
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				WindowManager.LayoutParams params = window.getAttributes();
				params.alpha = (Float) valueAnimator.getAnimatedValue();
				window.setAttributes(params);
			}
		});
		animator.start();
	}

	public void showPopupWindow(View parent) {
		// Calling this again while the popup is showing closes it, so it acts as a toggle. This
		// path also restores the dimming.
		if (!this.isShowing()) {
			showAtLocation(parent, Gravity.TOP, 0, 0);
		} else {
			dismiss();
			dimBackground(0.5f, 1.0f);
		}
	}

	public void setPictureListener(PictureSelectListener listener) {
		this.listener = listener;
	}

	public interface PictureSelectListener {
		public void onItemSelected(int where,int fromWhere);
	}
}
