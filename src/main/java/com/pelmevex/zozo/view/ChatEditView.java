/*
 * A text field built on EmojiconEditText that intercepts the paste action from the text context
 * menu and, instead of inserting at the cursor, replaces the whole content with the clipboard's
 * text.
 */
package com.pelmevex.zozo.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;

import com.pelmevex.zozo.view.emoji.EmojiconEditText;

public class ChatEditView extends EmojiconEditText {
	private static final int ID_PASTE = android.R.id.paste;
	public ChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	  
    /**
     * Only the paste id is handled here, and success returns true so the default paste never runs.
     * If reading the clipboard throws, the stack trace is printed and control falls through to the
     * superclass, which performs its normal paste.
     */
    @Override  
    public boolean onTextContextMenuItem(int id) {  
         switch (id) {  
         //内容编辑的时候按了一个按钮 ，触发点击事件  
         case ID_PASTE:  
             try {  
                 emotionConvert(id);  
                 return true;  
             }  
             catch (Exception e) {  
                 e.printStackTrace();  
             }      
         }  
         return super.onTextContextMenuItem(id);  
    }  
      

    private void emotionConvert(int id) {  
        switch (id) {  
            case ID_PASTE:  
                // From Honeycomb on, the content package's ClipboardManager is used; older systems
                // only offer the android.text one, so the two branches differ only in the class
                // they cast to.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {

                    ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
                    String txt = clip.getText().toString();
                    Editable messageText = getEditableText();
                    // Clearing first makes paste replace all existing text rather than insert at
                    // the cursor or over a selection; the clip is appended as a plain String, so
                    // any spans it carried are dropped.
                    messageText.clear();
                    messageText.append(txt);
                }
                else
                {
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    String txt = clip.getText().toString();
                    Editable messageText = getEditableText();
                    messageText.clear();
                    messageText.append(txt);

                }
                break;  
            default:  
                break;  
            }  
	}
}
