/*
 * Lets the user pick up to ten departments from the logged-in company's department list, browsing
 * one level at a time, and returns their dids to the caller as a comma-separated string. initViews
 * finds the root department (did 0) and wires the adapters. buildData then fills departObjectList
 * with the children of the department that curFid points to, and buildBread walks parent links
 * upward to build the breadcrumb. Checking a row calls onDepartSelected, which keeps sList and the
 * horizontal strip of chosen departments in step. submit copies sList into selDids, checks the
 * count and hands off to doSubmit. Checkbox flags are stored on the TDepart objects held by the
 * Login singleton, so they are cleared on back and on submit.
 */
package com.pelmevex.zozo.activity.oa.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.external.horizontallistview.HorizontalListView;
import com.unnamed.b.atv.model.TreeNode;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.G5_BreadAdapter;
import com.pelmevex.zozo.adapter.G5_OrgChoiceAdapter;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.interf.OrgBreadListener;
import com.pelmevex.zozo.interf.OrgViewListener;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.List;

public class G5_1_OrgSelActivity extends BaseActivity 
               implements OrgBreadListener,OrgViewListener {

	/**
	 * Result extra key; doSubmit stores the joined dids here, for example "3,7".
	 */
	public static final String EXTRA_SELORGLIST ="orglist";
	public static final String EXTRA_DIDLIST ="didlist";
    /**
     * Filled from sList on each submit; the tree holder's checkbox listener also adds and removes
     * dids here and avoids duplicates.
     */
    private List<Integer> selDids=new ArrayList<Integer>();
    
	private G5_OrgChoiceAdapter adapter; //组织结构
	private ListView listView;
	private G5_BreadAdapter breadAdapter;
	private HorizontalListView hlvList; 

    /**
     * Department whose children are listed; buildData resolves it from curFid.
     */
    private TDepart tCurDepart;	
    
    /**
     * Breadcrumb items, root first; buildBread rebuilds it from scratch.
     */
    private List<G5_BreadAdapter.BreadItem> breadSource=new ArrayList<G5_BreadAdapter.BreadItem>();

    /**
     * Rows for listView; buildData clears and refills it, and it is passed to the adapter through
     * resetData after navigation.
     */
    private List<TDepart> departObjectList=new ArrayList<TDepart>();
    String didlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.g5_1_activity_org_sel);
		Intent intent= getIntent();
		didlist=intent.getStringExtra(EXTRA_DIDLIST);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { //处理手机键盘返回键
	    // Only the first back event is redirected to onBackPressed, so the checkbox clearing runs;
	    // repeat events go to super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
	        onBackPressed();  //调用你的自定义退出
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
        
         @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The base class gets first chance at the item; if it consumed it, nothing else runs.
            if(super.onOptionsItemSelected(item))
                return true;
           switch(item.getItemId()){
            case android.R.id.home:
                this.onBackPressed();
                break;   
            case R.id.submit:
                submit();
                break;
            default:
                    // Returning false lets other handlers process unknown items.
                    return false;            
            }           
            return true;
        }

        @Override
        public void onBackPressed() { 
            // TDepart objects are shared through Login, so checks left set here would reappear the
            // next time the list is shown.
            clearDepartCheckbox();
            super.onBackPressed();
        }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.menu_common_ok,menu);		
		return super.onCreateOptionsMenu(menu);
	}    
   

        //UI
        void initViews() {
            // The root is the department with did 0; if none exists the method returns before any
            // view or adapter is set up.
            List<TDepart> list = Login.instance().getCompany().departsList();  
            List<TDepart> departsForUse=new ArrayList<TDepart>();  
            departsForUse.addAll(list);  
            TDepart company = null;
            for(TDepart d:departsForUse) {
                if(d.getDid()==0) {
                    company = d;
                    // Kept so buildData can list the root itself ahead of its children at the top
                    // level.
                    currentCompany = company; 
                    break;
                }
            }
                       
            if(company == null) return;
            
            hlvList = (HorizontalListView) findViewById(R.id.hlvList);//面包屑
            selectedList = (HorizontalListView) findViewById(R.id.selectedList);//已选
            emptyView = findViewById(R.id.layout_org_empty);
            listView = (ListView) findViewById(R.id.listView);
            departObjectList=new ArrayList<TDepart>();
            departObjectList.add(company);
            adapter = new G5_OrgChoiceAdapter(this, this,departObjectList);
            listView.setAdapter(adapter);   
            
            addListAdapter = new ListAdapter(this);
            selectedList.setAdapter(addListAdapter);
            selectedList.setOnItemClickListener(
               new AdapterView.OnItemClickListener(){
                   @Override
                   public void onItemClick(AdapterView<?> parent, View view,
                           int position, long id) {
                       
                      // getView in ListAdapter tags each chip with its TDepart, which is read back
                      // here.
                      Object o = view.getTag(R.id.depart_tag);
                      if(o!=null) {
                          // Removes the same TDepart object that the tag holds, then redraws the
                          // strip.
                          sList.remove(o);
                          addListAdapter.resetData(sList);
                          addListAdapter.notifyDataSetChanged();
                          
                          TDepart dpt = (TDepart)o;
                          // Departments are matched by did across the whole company list, so the
                          // flag is cleared whichever level is currently shown.
                          for(TDepart obj:Login.instance().getCompany().departsList()) {
                              if(obj.getDid()==dpt.getDid()) {
                                  obj.setCheckbox(false);                                  
                              }
                          }
                          // Redraws the department list so the cleared checkbox shows unchecked.
                          adapter.resetData(departObjectList);
                          adapter.notifyDataSetChanged();
                          
                      }
                      
                   }
               });
               
            breadAdapter = new G5_BreadAdapter(this, this,breadSource);
            hlvList.setAdapter(breadAdapter);           
            // curFid is still -1 here, so buildData resolves the starting level (see curFid).
            buildData();
            buildBread(tCurDepart);
            breadAdapter.resetData(breadSource);
            breadAdapter.notifyDataSetChanged();           
        }
	
    private View emptyView;   
    private TDepart currentCompany=null;;
    /**
     * -1 at start. buildData finds no department with that did unless one has did -1, and then
     * falls back to the first entry.
     */
    private int curFid=-1;
    /**
     *  查询一行的列表
     */
    private void buildData() {

        
      // Reset so a stale department is not kept when the search fails.
      tCurDepart=null;
      departObjectList.clear();  

      List<TDepart> list = Login.instance().getCompany().departsList();

      for(TDepart d:list) {
          if(d.getDid()==curFid) {
              tCurDepart = d;
              break;
          }
      }
      // Fallback to the list's first entry; the list must not be empty or get(0) throws.
      if(tCurDepart==null) {
          tCurDepart = list.get(0);
      }
      // count_staff stays 0, so the empty check depends only on subdepartments.
      int count_depart = 0;
      if(tCurDepart.departs!=null && tCurDepart.departs.size()>0) 
          count_depart = tCurDepart.departs.size();
      
      int count_staff = 0;
      
      
      if(count_depart+count_staff>0) {
          
          if(tCurDepart.departs!=null && tCurDepart.departs.size()>0){                   
                 // At the top level (fid -1) the root row is placed first so the company itself
                 // can be chosen. For example, root with children A and B gives rows [root, A, B].
                 if(tCurDepart.getFid()==-1 ) {
                    departObjectList.add(currentCompany);                  
                 }
              departObjectList.addAll(tCurDepart.departs);//本部门的子部门们
          }           
          
          // With no children the list stays empty and the empty view replaces it.
          emptyView.setVisibility(View.GONE);
      }else {// 空表
          emptyView.setVisibility(View.VISIBLE);
      }
    }
    /**
     *  从当前部门逐级向上构建面包屑
     * @param d
     */
    private void buildBread(TDepart d) {
        breadSource.clear();

        while(true) {
            String s = d.getName();
            // The root is labelled with a localized string instead of its stored name.
            if(d.getDid()==0) {
                s = getString(R.string.company_org_root);
            }
            Log.d("[ZOZO]","G5_1_OrgSelActivity buildBread:" 
                    +d.getName()+ " did:" +d.getDid()+ " fid:" +d.getFid());
            G5_BreadAdapter.BreadItem G5oBi = new G5_BreadAdapter.BreadItem(d.getDid(), s);
            // Inserting at index 0 while walking upward leaves the root first. For example,
            // starting from East(9) with fid 5, then Sales(5) with fid 0, then root(0) with fid
            // -1, the result is [root, Sales, East].
            breadSource.add(0, G5oBi);    //增加到top        
            
            int fid = d.getFid();
            TDepart fDepart = null;
        
            List<TDepart> list = Login.instance().getCompany().departsList();
            for(TDepart dep:list) {
                if(dep.getDid()==fid) {
                    fDepart = dep;
                    break;
                }
            }
            // The walk stops when no department has the parent's did, as with the root's fid of
            // -1.
            d = fDepart;
            if(d==null) break;
        }//end while true
    }
    
    //子部门点击事件：显示子部门的下级
    @Override
    public void breadNav2Depart(int fid) {
        // Tapping the crumb already shown does nothing.
        if(curFid == fid) return;
        
            curFid=fid;
        buildData();
        buildBread(tCurDepart);        
        breadAdapter.resetData(breadSource);
        breadAdapter.notifyDataSetChanged();
        
        adapter.resetData(departObjectList);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onDepartPressed(TDepart dp) {
        // Tapping a department row opens its children through the same path as a breadcrumb tap.
        breadNav2Depart(dp.getDid());
    }
    @Override
    public void onStaffPressed(TStaff ts) {
    }


    private List<TDepart> sList=new ArrayList<TDepart>();
    private ListAdapter addListAdapter;
    private HorizontalListView selectedList;


    @Override
    public void onDepartLongPressed(TDepart dp) {    	
    }
   
 
    
    
    @Override
    public void onDepartSelected(TDepart dp,boolean isSelected) {
    	if(isSelected) {
    		// Adds the object as passed, with no duplicate check; removal below matches it the
    		// same way.
    		sList.add(dp);
    	}else {
    		sList.remove(dp);
    	}    			    	
    	// The strip adapter keeps its own copy, so it must be reset and notified after each
    	// change.
    	addListAdapter.resetData(sList);
    	addListAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onStaffLongPressed(TStaff mStaff) {
    }
    

    /**
     * Adapter for the strip of chosen departments; each chip carries its TDepart under depart_tag
     * so the strip's click listener can remove it.
     */
    public class ListAdapter extends BaseAdapter {
        private List<TDepart> dataList = new ArrayList<TDepart>();
        private Context ctx;

        public ListAdapter(Context ctx) {
            this.ctx = ctx;
        }
        

        /**
         * Copies the entries, so later changes to the source list are not shown until the next
         * reset.
         */
        public void resetData(List<TDepart> aList) {
            dataList.clear();
            dataList.addAll(aList);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            TDepart item = dataList.get(position);
            // A new row is inflated only when no recycled view is given; otherwise the holder is
            // reused from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(
                        R.layout.g5_depart_add_item, null);
                holder.textView = (TextView) convertView.findViewById(
                            R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(item.getName());                        
            // Set on every bind, so a recycled chip always refers to the department it now shows.
            convertView.setTag(R.id.depart_tag, item);
            return convertView;
        }

        class ViewHolder {
            public TextView textView;
        }
        
    }

	@SuppressWarnings("unused")
	private class SelectableItemHolder extends TreeNode.BaseNodeViewHolder<TDepart> {
        private TextView tvValue;
        private CheckBox nodeSelector;
        private ImageView group_indicator;
        
        public SelectableItemHolder(Context context) {
			super(context);			
		}

		@Override
        public View createNodeView(final TreeNode node, final TDepart value) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.g5_1_org_selcheck_item, null, false);
            
            tvValue = (TextView) view.findViewById(R.id.node_value);
            tvValue.setText(value.getName());
            
            group_indicator = (ImageView) view.findViewById(R.id.group_indicator);
            if(node.isLeaf()){
            	group_indicator.setVisibility(View.GONE);
            }else{
                if(node.isExpanded()){
                	group_indicator.setImageResource(R.drawable.indicator_expanded);
                }else{
                	group_indicator.setImageResource(R.drawable.indicator_unexpanded);
                }
            }
            
            nodeSelector = ((CheckBox)view.findViewById(R.id.node_selector));
            nodeSelector.setOnCheckedChangeListener(
               new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Stored on the node so toggleSelectionMode can restore the box later.
					node.setSelected(isChecked);
					
					//复选框
					boolean bFind=false;
					// Linear scan so a did is added once and removed only if present.
					for(int item:selDids){
						if(item==value.getDid()){
							bFind=true;
							break;
						}
					}
					
					if(isChecked){//勾选了，没找到添加数据源
						if(!bFind) {
							selDids.add(value.getDid());	
						}						
					}else{	//未勾选，找到了，从数据源中删除
						if(bFind) {
							// The cast selects remove(Object), so did 3 removes the value 3 rather
							// than the element at index 3.
							selDids.remove((Integer)value.getDid());	
						}						
					}
					
				}});
            // The listener is attached first, so this initial state also passes through it into
            // selDids.
            nodeSelector.setChecked(node.isSelected());
            //隐藏根
            if (value.getDid()==0){
            	// The root (did 0) cannot be checked.
            	nodeSelector.setVisibility(View.GONE);
            }else{
            	nodeSelector.setVisibility(View.VISIBLE);
            }
            
            
            return view;
        }



		@Override
		public void toggle(boolean active) {
			if(active){
				group_indicator.setImageResource(R.drawable.indicator_expanded);
			}else{
				group_indicator.setImageResource(R.drawable.indicator_unexpanded);
			}
		}

		@Override
		public void toggleSelectionMode(boolean editModeEnabled) {
			// Re-reads the node's stored selection into the checkbox.
			nodeSelector.setChecked(mNode.isSelected());
		}
    }
		
        void submit() {
            //每次提交都按当前已选列表重新收集
            selDids.clear();
            for(TDepart sItem:sList) {
                selDids.add(sItem.getDid());
            }

            // More than ten picks, for example 11, shows a toast and keeps the screen open.
            if(selDids.size()>10) {
                showMiddleToast(R.string.company_org_sel_depart_max10);
                return;
            }
            if(selDids.size()==0) {//为空自动加入根部门0
                // Only the dialog's first button has a handler; it adds root did 0 and submits,
                // while the null second handler leaves the selection as it is.
                showDialog(getString(R.string.dlg_title_hint),
                        getString(R.string.company_org_sel_depart_not_company),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed before submitting, because doSubmit
                                // finishes the activity.
                                G5_1_OrgSelActivity.super.cancelAlertDialog();  
                                selDids.add(0);
                                doSubmit();
                            }
                    }, null);
                return;
            }
            doSubmit();
        }
        
        private void doSubmit() {
            
            String s = "";
            // Joins with commas, no trailing comma: [3,7,12] becomes "3,7,12", and the root-only
            // case gives "0".
            for(int i=0;i<selDids.size();i++) {
                if(i>0) s=s+",";
                int did = Integer.valueOf(selDids.get(i));
                s = s+String.valueOf(did);
            }
            // Flags are cleared before finishing so the shared department objects show no checks
            // next time.
            clearDepartCheckbox();
            Intent intent = new Intent(); 
            intent.putExtra(G5_1_OrgSelActivity.EXTRA_SELORGLIST,s);


            // The caller receives this in its activity-result callback.
            setResult(RESULT_OK, intent);

            finish();
            return;
        }
        
        //清checkbox
        public void clearDepartCheckbox() {            
            // Clears the flag on every department in the company, not only those in sList.
            List<TDepart> list = Login.instance().getCompany().departsList();
            for(TDepart dp:list) {
               dp.setCheckbox(false);             
            }            
        }
}
