/*
 * A screen that edits one text value passed in through intent extras and returns it to the caller.
 * onCreate reads the title, hint, starting value, tag, length limit, empty-allowed flag and input
 * type, and initView applies them to the edit box. While the user types, the watcher trims text
 * past the limit and updates the counter. The save menu item calls submit, which rejects empty
 * text unless allowed and returns the text with the tag under RESULT_OK.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;

/*
* 单个纯文本编辑界面
*
**/

public class SettingTextActivity extends BackActivity {
	public static final String EXTRA_STTITLE = "stTitle";
	public static final String EXTRA_STHINT = "stHint";
	public static final String EXTRA_STVALUE = "stValue";
	public static final String EXTRA_STEDITTAG = "stEditTag";
	public static final String EXTRA_STMAXWORDS = "stMaxWords";
	public static final String EXTRA_STCANBENULL = "stCanbeNull";
	public static final String EXTRA_STINPUTTYPE = "stInputType";
	
	/**
	 * Result keys, filled by submit; the caller reads the edited text and the tag it passed in.
	 */
	public static final String EXTRA_EDITVALUE = "editvalue";
	public static final String EXTRA_EDITTAG = "edittag";

	String stTitle;
	String stHint;
	String stValue;
	/**
	 * Not used on this screen; it goes back unchanged under EXTRA_EDITTAG, defaulting to 0 when
	 * absent.
	 */
	int stEditTag;
	/**
	 * A value of 0 or less (the default) turns off both the trimming and the counter.
	 */
	int stMaxWords;
	boolean stCanbeNull;
	/**
	 * Only values above 0 are passed to setInputType; 0 falls back to plain text.
	 */
	int stInputType;

	EditText editview;
	TextView countview;


	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_text);
		Intent intent = getIntent();

		stTitle = intent.getStringExtra(EXTRA_STTITLE);
		stHint = intent.getStringExtra(EXTRA_STHINT);
		stValue = intent.getStringExtra(EXTRA_STVALUE);
		stEditTag = intent.getIntExtra(EXTRA_STEDITTAG, 0);
		stMaxWords = intent.getIntExtra(EXTRA_STMAXWORDS, 0);
		stCanbeNull = intent.getBooleanExtra(EXTRA_STCANBENULL, false);
		stInputType = intent.getIntExtra(EXTRA_STINPUTTYPE,0);	
		
  	    initView();
	}


	void initView() {
		editview = (EditText)findViewById(R.id.editview);
		countview = (TextView)findViewById(R.id.countview);

	 	getSupportActionBar().setTitle(stTitle);
	 	// The watcher is attached before setText, so the starting value passes through it too: an
	 	// over-long value is trimmed and the counter is filled before the user types.
	 	editview.addTextChangedListener(textWatcher);
	 	if(stInputType>0)
	 		editview.setInputType(stInputType);
	 	else
	 		editview.setInputType(InputType.TYPE_CLASS_TEXT);
	 	editview.setText(stValue); 
	 	editview.setHint(stHint); 
	 	editview.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_common_save, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
			submit();  
        }
        return super.onOptionsItemSelected(item);
    }


    void submit(){
    	String editstring = editview.getText().toString();
    	// A value of "   " has length 3 and passes this check; only a truly empty box is refused
    	// when stCanbeNull is false.
    	if(!stCanbeNull&&editstring.length()==0){
    		showMiddleToast(R.string.setting_textlen_0);
    		return;    		
    	}

    	Intent intent = new Intent();
    	intent.putExtra(EXTRA_EDITVALUE,editstring); 
    	intent.putExtra(EXTRA_EDITTAG, stEditTag); 
		setResult(RESULT_OK, intent);
    	finish();
    }	

    TextWatcher textWatcher = new SimpleTextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			if (stMaxWords > 0) {
				int selectionStart = editview.getSelectionStart();
				int selectionEnd = editview.getSelectionEnd();
				// Removes the character just before the cursor, or the excess at the end when there
				// is no cursor yet. The delete changes the text and fires this watcher again.
				if (s.toString().length() > stMaxWords) {
					// Example with limit 5: typing "x" after "ab" in "abcde" gives "abxcde" with
					// the cursor at 3, so delete(2, 3) removes the "x".
					if (selectionStart > 0)
						s.delete(selectionStart - 1, selectionEnd);
					else
						s.delete(stMaxWords, s.length());
				}
				
				// Shows used/limit, for example "5/20".
				countview.setText(s.length()+"/"+stMaxWords);
			}
		}      
    };
}
