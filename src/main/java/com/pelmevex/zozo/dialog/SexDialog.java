/*
 * Dialog with boy and girl options and a cancel row. The layout is set in the constructor, so the
 * public view fields are ready right after construction for callers to attach click handlers; none
 * are attached here.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmevex.zozo.R;

public class SexDialog extends Dialog {
	private Context context;
	public LinearLayout boyLi,girlLi;
	public RelativeLayout cancel;
	public Button button;

	public SexDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.sexdialog);
		initView();
	}

	private void initView() {

		boyLi = (LinearLayout) findViewById(R.id.boyli);
		girlLi = (LinearLayout) findViewById(R.id.girlli);
		cancel = (RelativeLayout) findViewById(R.id.cancel);
	}
}
