/*
 * Shows a contact list interleaved with index headers: XTContact entries become contact rows with
 * avatar, name, optional memo and divider, and every other entry is treated as a String header.
 * getItemViewType and getView make the same instanceof test, so a recycled view always has the
 * holder class its branch casts to. Taps and long presses on contacts go to the
 * ContactCellDelegate, and getPositionForSection maps a header letter to its row.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.interf.ContactCellDelegate;
import com.pelmevex.zozo.message.XTContact;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.util.ArrayList;

public class D0_ContactAdapter extends BaseAdapter 
{
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<Object> dataSource = new ArrayList<Object>();
	private ContactCellDelegate delegate = null;
	
	private final static int ITEMTYPE_TCONTACT = 0;
	private final static int ITEMTYPE_INDEX = 1;
	
	public D0_ContactAdapter(Context context, ContactCellDelegate delegate, ArrayList<Object> contactsArray)
	{
		this.mLayoutInflater = LayoutInflater.from(context);
		this.delegate = delegate;
		dataSource.clear();
		// Unlike resetContactsArray, this addAll has no null check, so a null list throws
		// NullPointerException here.
		dataSource.addAll(contactsArray);
	}
	
	/**
	 * A null list is ignored; the caller must call notifyDataSetChanged after a reset.
	 */
	public void resetContactsArray(ArrayList<Object> contactsArray)
	{
		if (contactsArray != null) 
		{
			dataSource.clear();
			dataSource.addAll(contactsArray);
		}
	}
	
	@Override
	public int getCount() 
	{
		if(dataSource == null)
		{
			return 0;
		}
		else
		{
			return dataSource.size();
		}
	}

	@Override
	public Object getItem(int position) 
	{
		if (position < getCount() && position >= 0) 
		{
            return dataSource.get(position);
        }
        return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position) 
	{
		int ret;
		Object obj = dataSource.get(position);
		// Anything that is not an XTContact counts as a header, and getView casts it to String, so
		// headers must be Strings.
		if(obj instanceof XTContact)
		{
			ret = ITEMTYPE_TCONTACT;
		}
		else
		{
			ret = ITEMTYPE_INDEX;
		}

		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
    	View view = convertView;

    	Object obj = dataSource.get(position);
    	if(obj instanceof XTContact)
    	{
    		TCViewHolder mViewHolder = null;
    		
        	if (view == null) 
        	{
        		view = mLayoutInflater.inflate(R.layout.d0_contact_item, parent, false);
                mViewHolder = new TCViewHolder();
                mViewHolder.avatar  = (AvatarCacheView)view.findViewById(R.id.avatar);
                mViewHolder.name = (EmojiconTextView) view.findViewById(R.id.name);
                mViewHolder.memo = (EmojiconTextView) view.findViewById(R.id.memo);
                mViewHolder.dline = view.findViewById(R.id.divide_line);
                view.setTag(mViewHolder);
            } 
            else 
            {
                mViewHolder = (TCViewHolder) view.getTag();
            }
    		
        	XTContact xcontact = (XTContact) obj;
        	final TContact tc = xcontact.t;
            // 填充cell内容
        	if(tc.getGlobalkey() == 1)
			{
				// A contact whose globalkey is 1 shows the app launcher icon instead of a loaded
				// avatar.
				mViewHolder.avatar.setAvatarResource(R.mipmap.ic_launcher);
			}	
        	else
        	{
        		mViewHolder.avatar.setAvatar(tc.getGlobalkey(), tc.getAvatar());
        	}
        	
        	// A non-empty memo becomes the main name with the real name beneath it; otherwise the
        	// memo view is cleared and hidden so a recycled row does not keep a previous memo.
        	if(tc.getMemo() != null && tc.getMemo().length() > 0)
        	{
        		mViewHolder.name.setText(tc.getMemo());
        		mViewHolder.memo.setText(tc.getName());
        		mViewHolder.memo.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		mViewHolder.name.setText(tc.getName());
        		mViewHolder.memo.setText("");
        		mViewHolder.memo.setVisibility(View.GONE);
        	}
        	
        	// blastone hides the divider with INVISIBLE, so the row keeps its height.
        	if(xcontact.blastone)
            {
            	mViewHolder.dline.setVisibility(View.INVISIBLE);
            }
            else
            {
            	mViewHolder.dline.setVisibility(View.VISIBLE);
            }
            // The anonymous listeners can only capture a final variable, hence this copy of view.
            // delegate is not null-checked, so it must be set before rows are tapped.
            final View finalView = view;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.didClicked(tc, finalView);
				}
			});
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					delegate.needPopMenu(tc, finalView);
					return true; // 事件是否被处理掉，若没被处理掉，则执行点击事件
				}
			});
            
    	}
    	else
    	{
    		IDXViewHolder mViewHolder = null;
    		if (view == null) 
    		{
        		view = mLayoutInflater.inflate(R.layout.d0_contact_idxitem, parent, false);
                mViewHolder = new IDXViewHolder();
                mViewHolder.name = (TextView) view.findViewById(R.id.name);
                view.setTag(mViewHolder);
    		}
    		else 
    		{
    			mViewHolder = (IDXViewHolder) view.getTag();
    		}
    		
    		String idxstring = (String) obj;
    		mViewHolder.name.setText(idxstring);
    	}
    	
        return view;
	}
	
    static class TCViewHolder
    {
    	AvatarCacheView avatar;
    	EmojiconTextView name;
    	EmojiconTextView memo;
    	View dline;
    }
    
    static class IDXViewHolder
    {
    	TextView name;
    }

	public int getPositionForSection(String letter) 
	{
		// The letter A returns row 0 without searching, whatever that row holds.
		if(letter.equals("A"))
		{
			return 0;
		}
		
		// Otherwise a linear scan returns the index of the first String entry equal to letter, so
		// B in [A, c1, B, c2] gives 2; no match, an empty list or an empty letter gives -1.
		if(dataSource.size() > 0 && letter != null && letter.length() > 0)
		{
			for(int i = 0; i < dataSource.size(); i ++)
			{
				Object obj = dataSource.get(i);
				
				if(obj instanceof String)
				{
					String letter0 = (String) obj;
					if(letter0.equals(letter))
					{
						return i;
					}
				}
			}
			
			return -1;
		}
		else 
		{
		   return -1;
		}
	}
}
