/*
 * Keeps one signed-in user's chats, messages, notifications, friend requests, contacts, contact
 * groups, chat rooms and room members in a per-user SQLite database, accessed through greenDAO.
 * The lifecycle hooks open that database at login and close it at logout. Each data method first
 * checks that the executor exists, and most also check their inputs; on failure the method calls
 * the completion with DCRT_NO at once, on the caller's thread. Otherwise the work is queued on one
 * single-thread executor, so database tasks run strictly in submission order, and the result is
 * posted back through a Handler made at construction. Chat message text and seven contact fields
 * are stored encrypted through XFrameMgr and decrypted by the loaders, which fill containers owned
 * by the caller on the worker thread.
 */
package com.pelmevex.zozo.manager;

import static com.pelmevex.zozo.interf.DBMgrCompletion.DBCompletionResultType.DCRT_CANLOADMORE;
import static com.pelmevex.zozo.interf.DBMgrCompletion.DBCompletionResultType.DCRT_NO;
import static com.pelmevex.zozo.interf.DBMgrCompletion.DBCompletionResultType.DCRT_YES;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.pinyin.PinYin;
import com.pelmevex.zozo.db.dao.DaoMaster;
import com.pelmevex.zozo.db.dao.DaoSession;
import com.pelmevex.zozo.db.dao.TAddFriendDao;
import com.pelmevex.zozo.db.dao.TChatDao;
import com.pelmevex.zozo.db.dao.TChatRoomDao;
import com.pelmevex.zozo.db.dao.TContactDao;
import com.pelmevex.zozo.db.dao.TContactsGroupDao;
import com.pelmevex.zozo.db.dao.TMessageDao;
import com.pelmevex.zozo.db.dao.TNotifyDao;
import com.pelmevex.zozo.db.dao.TRoomMemberDao;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.db.entity.TChat;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.db.entity.TContactsGroup;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.db.entity.TNotify;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.DBMgrCompletion.DBCompletionResultType;
import com.pelmevex.zozo.message.DelTMsgModel;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.message.XChatSortByTime;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.RoomUnread;
import com.pelmevex.zozo.model.TRoomStepVer;

import de.greenrobot.dao.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 独立的数据库类,包含以下几大功能
 *     1 消息维护
 *     2 联系人维护
 *     3 聊天室维护
 */
public class DBMgr extends BaseManager {
	/**
	 * Prefix of the per-user database file name. initDbHelp appends the login key and ".db", so
	 * key 123 gives "jxdb_123.db" and each user gets a separate file.
	 */
	private static final String DBNAME = "jxdb_";
	private static String TAG = "DBMgr";
	/**
	 * Volatile so that a thread passing the unlocked check in instance() sees a fully constructed
	 * object rather than a half-initialised one.
	 */
	private static volatile DBMgr inst = null;
	/**
	 * This and daoSession are null until openWritableDb runs, and closedb nulls them again. Queued
	 * tasks read daoSession when they run, not when they are queued.
	 */
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	/**
	 * A single worker thread means no two tasks of this class touch the database at once, which
	 * keeps the query-then-insert and query-then-update steps below free of races with each other.
	 * The field is null before login and after logout, and each public method tests it to reject
	 * work.
	 */
	private ExecutorService dbExecutor;
	/**
	 * Bound to the Looper of the thread that built DBMgr, because the no-argument Handler
	 * constructor uses the current thread's Looper. Completions posted here therefore run on that
	 * thread, not on the worker.
	 */
	private Handler handler;
	/**
	 * Owns the open SQLite connection. closedb closes it to release the current user's file.
	 */
	private DaoMaster.DevOpenHelper openHelper;

	/**
	 * Creates the shared instance on first use with double-checked locking. The Context given on
	 * later calls is ignored.
	 */
	public static DBMgr instance(Context c) {
		if (null == inst) {
			synchronized (DBMgr.class) {
				if (null == inst) {
					inst = new DBMgr(c);
				}
			}
		}

		return inst;
	}

	/**
	 * onInit creates the Handler here, so the first construction must happen on a thread that has
	 * a Looper, such as the main thread. The no-argument Handler constructor throws on a thread
	 * without one.
	 */
	public DBMgr(Context c) {
		super(c);
		onInit();
		Log.d("[ZOZO]", "DBMgr#creating DBMgr");
	}
	
	@Override
	public void onInit() {
		// Only the Handler is made at construction. The executor and the database wait for
		// onLoginInit.
		this.handler = new Handler();
	}

	@Override
	public void onLoginInit() {
		// Runs the logout steps first. These wait for any queued tasks of a previous session and
		// close that session's database, so nothing from one login is written into another user's
		// file.
		this.onLogoutFini();
		
		// Must come before initDbHelp. addWelcome goes through insertAMessage, which drops the
		// message with DCRT_NO while the executor is null.
		this.dbExecutor = Executors.newSingleThreadExecutor();
		long loginId = Login.instance().globalkey;
		// A globalkey of 0 makes initDbHelp return without opening any database.
		this.initDbHelp(loginId);
	}

	@Override
	public void onLogoutFini() {
		// shutdown lets tasks that are already queued finish but accepts no new ones. Awaiting
		// termination blocks the calling thread until they have finished, so closedb below runs
		// only after the last queued write.
		if(null != this.dbExecutor) {
			this.dbExecutor.shutdown();
			try {
				// Long.MAX_VALUE milliseconds amounts to an unbounded wait.
				this.dbExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Catching InterruptedException clears the thread's interrupt flag, so it is set
				// again here to keep the interrupt visible to the caller.
				Thread.currentThread().interrupt();
			}
			// With the executor nulled, every later data call fails fast with DCRT_NO until the
			// next login.
			this.dbExecutor = null;
		}
		this.closedb();
	}

	@Override
	public void onFini() {
		// Final teardown is the same as logout.
		this.onLogoutFini();
	}
	
	/**
	 * Does nothing when no helper is open. Nulling daoSession makes openWritableDb build a fresh
	 * session on the next open.
	 */
	public void closedb() {
		if(null != this.openHelper) {
			this.openHelper.close();
			this.openHelper = null;
			this.daoMaster = null;
			this.daoSession = null;
		}
	}
	
	/**
	 * Opens the database for one user key, creating the file if needed, and seeds a welcome
	 * message into a brand-new file. Any database that is already open is closed first, so
	 * switching keys never leaves two helpers open.
	 */
	public void initDbHelp(long GlobalKey) {
		// Key 0 means there is no usable login, so nothing is opened and the current database
		// stays closed.
		if(0 == GlobalKey) {
			return;
		}
		this.closedb();
		Log.d("[ZOZO]", String.format("DB init,loginId:%d", GlobalKey));
		String dbname = DBNAME + GlobalKey + ".db";
		String path = this.ctx.getDatabasePath(dbname).getPath();
	    // Checked before the helper opens the database, because opening creates the file. Checked
	    // afterwards, the file would always exist and no welcome message would ever be added.
	    boolean bIsNeedAddWelcome = !(new File(path).exists()); 
	    
		// The null argument is the cursor factory, so SQLite's default cursors are used.
		this.openHelper = new DaoMaster.DevOpenHelper(this.ctx, dbname, null);
        // Opened eagerly so daoSession is ready before any queued task reaches it.
        this.openWritableDb();
        if(bIsNeedAddWelcome) { //Welcome 
        	// Only queued here; the insert runs on the worker after this method has returned.
        	this.addWelcome();
        }
	}
	
	/**
	 * Builds a DaoMaster and DaoSession over a writable connection only when no session exists, so
	 * repeat calls reuse the open session. Throws when initDbHelp has not created a helper.
	 */
	private void openWritableDb() {
        if (this.openHelper == null) {
        	Log.e("[ZOZO]", "DBMgr#isInit not success or start,cause by openHelper is null");
            throw new RuntimeException("DBMgr#isInit not success or start,cause by openHelper is null");
        }
        if(this.daoSession == null) {
        	// getWritableDatabase opens the file, or creates it, in which case the helper's
        	// onCreate builds the schema.
        	this.daoMaster = new DaoMaster(this.openHelper.getWritableDatabase());
        	this.daoSession = this.daoMaster.newSession();
        }
        if (this.daoSession == null) {
        	Log.e("[ZOZO]", "DBMgr#isInit not success or start,cause by daoSession is null");
            throw new RuntimeException("DBMgr#isInit not success or start,cause by daoSession is null");
        }
    }
	 
	/**
	 * Builds an incoming peer-to-peer text message with sender key 1 and message id 1, addressed
	 * to the logged-in user and stamped with the current time, and stores it like any other
	 * message. Because insertAMessage takes an incoming message's fromgk as the chat partner, the
	 * message is filed in a chat whose chatwith is 1.
	 */
	private void addWelcome() {
		TMessage tmsg = new TMessage();
		tmsg.setMessageid(1L);
		tmsg.setFromgk(1L);
		tmsg.setTogk(Login.instance().globalkey);
		tmsg.setMsgdir(DBConst.MD_TOME);
		// Message dates in this class are whole seconds since the epoch, not milliseconds.
		Long longses = System.currentTimeMillis() / 1000;
		tmsg.setMsgdate(longses);
		
		String welcome = "\u6b22\u8fce\u60a8\u7ee7\u7eed\u4f7f\u7528\u638c\u4fe1\u4e91\u3002\u5982\u679c\u60a8\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d\u6709\u4efb\u4f55\u7684\u95ee\u9898\u6216\u5efa\u8bae\uff0c\u8bb0\u5f97\u7ed9\u6211\u53d1\u4fe1\u53cd\u9988\u54e6\u3002";
		tmsg.setMessage(welcome);
		tmsg.setChattype(DBConst.CMT_P2P);
		tmsg.setMsgstate(DBConst.MS_RECEIVED);
		tmsg.setMsgtype(DBConst.MMT_TEXT);
		tmsg.setControl(DBConst.MC_NORMAL);
		
		// No completion is given, so a failed insert goes unnoticed here.
		insertAMessage(tmsg, null);
	}
	
	/**
	 * 消息维护
	 * @param msg
	 * @param completion
	 */
	public void insertAMessage(final TMessage msg,final DBMgrCompletion completion)  {
        // This early-failure path calls the completion synchronously on the caller's thread. Every
        // other outcome arrives later through the handler.
        if (this.dbExecutor == null || msg == null) {
            if (completion != null) {
            	completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
            }
            return;
        }
        // Everything inside runs later on the worker thread. msg is captured by reference, so what
        // gets stored is msg's state when the task runs.
        this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Chooses the partner key that identifies the chat. Room messages (CMT_P2Q) use
				// togk, outgoing messages use the recipient, and incoming ones use the sender.
				// Example: an incoming P2P message from 500 and a reply sent to 500 both give
				// chatwith 500, so they share one chat row.
				long chatwith = 0L;
                if (msg.getChattype() == DBConst.CMT_P2Q) {
                    chatwith = msg.getTogk();
                } else if (msg.getMsgdir() == DBConst.MD_FROMME) {
                    chatwith = msg.getTogk();
                } else {
                    chatwith = msg.getFromgk();
                }
                Boolean bIsExist = false;
                long cid = 0;
                // A chat is keyed by the pair (chatwith, chattype), so the same key can have a P2P
                // chat and a room chat side by side.
                List<TChat> chatArray = daoSession.getTChatDao().queryBuilder().where(
                        TChatDao.Properties.Chatwith.eq(chatwith),
                        TChatDao.Properties.Chattype.eq(msg.getChattype())
                        ).limit(1).build().list();
                
                if(chatArray != null && chatArray.size() > 0) {
                	bIsExist = true;
                	TChat c = chatArray.get(0);
                	cid = c.getCid();
                	// Duplicate test within the chat. messageid is not treated as unique on its
                	// own; it is matched together with fromgk.
                	List<TMessage> msgArray = daoSession.getTMessageDao().queryBuilder().where(
                            TMessageDao.Properties.Cid.eq(cid),
                            TMessageDao.Properties.Messageid.eq(msg.getMessageid()),
                            TMessageDao.Properties.Fromgk.eq(msg.getFromgk())
                            ).limit(1).build().list();
                	// On a duplicate the method reports DCRT_MSGID_EXISTS and stores nothing, and
                	// the caller's msg keeps its old cid and mid.
                	if (msgArray != null && msgArray.size() > 0) {
                        if (completion != null) {
                        	handler.post(new Runnable() {
								
								@Override
								public void run() {
									completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_MSGID_EXISTS, null, 0);
								}
                        	});
                        }
                        return;
                    }
                }
                //开启事务
                daoSession.getDatabase().beginTransaction();
                // The lookups above run outside the transaction. They still hold because no other
                // task of this class can run between them and the inserts below.
                long mid = 0;
                TChat c = null;
                try
                {
                	// A missing chat is created inside the same transaction as the message, so if
                	// the message insert fails the new chat row is rolled back too.
                	if(false == bIsExist) {
	                    c = new TChat();
	                    c.setChatwith(chatwith);
	                    c.setChattype(msg.getChattype());
	                    cid = daoSession.getTChatDao().insert(c);
                	}
                	// A separate TMessage is built from msg, so the encrypted text set below goes
                	// into that object and not into msg. A null mid lets the insert assign a fresh
                	// key, which the insert returns.
                	TMessage tmsg = new TMessage(msg);
                	tmsg.setMid(null);
                	tmsg.setCid(cid);
                	// Only the message text is encrypted; every other column is stored as given.
                	// The loaders decrypt this same field.
                	String encryptStr = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(tmsg.getMessage());
                	tmsg.setMessage(encryptStr);
                	mid = daoSession.getTMessageDao().insert(tmsg);
                	//设置事务成功
                	daoSession.getDatabase().setTransactionSuccessful();
        	    }
                finally {
        	    	//结束事务
                	 daoSession.getDatabase().endTransaction();
                }
        	    // cid and mid are written back to the caller's msg only when a completion exists,
        	    // and before the post, so the callback sees them. The same msg object is passed as
        	    // the result.
        	    if (completion != null) {
                    msg.setCid(cid);
                    msg.setMid(mid);
                    
                    handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_YES, msg, 0);
						}
                    });
                }
			}
		});
	}
	/**
	 * Inserts a list of messages in one transaction, filing each into a chat found or created the
	 * same way as insertAMessage. Messages already stored are removed from the caller's list after
	 * commit, and each inserted message gets its cid and mid set in place. The completion gets
	 * DCRT_YES when at least one message remains in the list, DCRT_NO otherwise, and no result
	 * object.
	 */
	public void batchInsertMessages(final ArrayList<TMessage> msgArray,final DBMgrCompletion completion) {
		if (this.dbExecutor == null || msgArray == null) {
			if (completion != null) {
				completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Duplicates are collected during the loop and removed only after the transaction,
				// so the loop's indexes into msgArray stay valid.
				ArrayList<TMessage> repeatMsgs = new ArrayList<TMessage>();
				//开启事务
	    		daoSession.getDatabase().beginTransaction();
                try
	    		{
	    			for(int loop = 0; loop < msgArray.size(); ++loop) {
	    				TMessage msg = msgArray.get(loop);
	    				long chatwith = 0L;
	                    if (msg.getChattype() == DBConst.CMT_P2Q) {
	                        chatwith = msg.getTogk();
	                    } else if (msg.getMsgdir() == DBConst.MD_FROMME) {
	                        chatwith = msg.getTogk();
	                    } else {
	                        chatwith = msg.getFromgk();
	                    }
	                    Boolean bIsExist = false;
	                    long cid = 0;
	                    // Runs inside the open transaction, so a chat created for an earlier
	                    // message in this batch is found here and reused. Example: two new
	                    // messages from 700 in one batch create one chat row, not two.
	                    List<TChat> chatArray = daoSession.getTChatDao().queryBuilder().where(
                                TChatDao.Properties.Chatwith.eq(chatwith),
	                        TChatDao.Properties.Chattype.eq(msg.getChattype())
	                        ).limit(1).build().list();
	                    
	                    if(chatArray != null && chatArray.size() > 0) {
	                    	bIsExist = true;
	                    	TChat c = chatArray.get(0);
	                    	cid = c.getCid();

	                    	List<TMessage> existArray = daoSession.getTMessageDao().queryBuilder().where(
                                    TMessageDao.Properties.Cid.eq(cid),
	                            	TMessageDao.Properties.Messageid.eq(msg.getMessageid()),
                                    TMessageDao.Properties.Fromgk.eq(msg.getFromgk())
	                            	).limit(1).build().list();
	                    	if (existArray != null && existArray.size() > 0) {
	                    		repeatMsgs.add(msg);
	                    		continue;
	                        }
	                    }

	                    TChat c = null;
	                    if(false == bIsExist) {
		                    c = new TChat();
		                    c.setChatwith(chatwith);
		                    c.setChattype(msg.getChattype());
		                    cid = daoSession.getTChatDao().insert(c);
	                    }
	                    
                        TMessage tmsg = new TMessage(msg);
                        tmsg.setMid(null);
                        tmsg.setCid(cid);
                        
                        String encryptStr = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(msg.getMessage());
                        tmsg.setMessage(encryptStr);
                        
                        long mid = daoSession.getTMessageDao().insert(tmsg);
	 	       	    	
	                    // Written back even when no completion is given, unlike insertAMessage.
	                    msg.setMid(mid);
                        msg.setCid(cid);
                    }

	    			// If any statement above throws, this line is skipped, endTransaction rolls
	    			// the whole batch back, and the exception leaves the task, so no completion is
	    			// posted.
	    			daoSession.getDatabase().setTransactionSuccessful();
	        	}
	        	finally {
	        		daoSession.getDatabase().endTransaction();
	        	}
                
                if (repeatMsgs.size() > 0) {
                    //有重复的结果被剔除
                    Log.d("[ZOZO]", "batchInsertMessages \u53d1\u73b0\u91cd\u590d\u6570\u636e\uff0c\u5254\u9664 size=" + repeatMsgs.size());
                    for (TMessage msg : repeatMsgs) {
                    	// ArrayList.remove(Object) drops the first element equal to msg. The list
                    	// belongs to the caller and is changed here on the worker thread.
                    	msgArray.remove(msg);
                    }
                }
                if (completion != null) {
                	// Computed after the removal, so a batch made only of duplicates reports
                	// DCRT_NO.
                	final DBCompletionResultType rt = msgArray.size() > 0 ? DCRT_YES : DCRT_NO;
                	handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
                	});
                }

			}
		});
	}
	/**
	 * Uses the same chat resolution, duplicate check, encryption and write-back as
	 * batchInsertMessages. Here, though, duplicates are skipped silently and stay in the caller's
	 * list, and the completion gets DCRT_YES whenever the transaction commits.
	 */
	public void batchInsertRoomMessages(final ArrayList<TMessage> msgArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || msgArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
                try
	    		{
	    			for (int loop = 0; loop < msgArray.size(); ++loop) {
	    				TMessage msg = msgArray.get(loop);
	    				long chatwith = 0L;
	                    if (msg.getChattype() == DBConst.CMT_P2Q) {
	                        chatwith = msg.getTogk();
	                    } else if (msg.getMsgdir() == DBConst.MD_FROMME) {
	                        chatwith = msg.getTogk();
	                    } else {
	                        chatwith = msg.getFromgk();
	                    }
	                    Boolean bIsExist = false;
	                    long cid = 0;
	                    List<TChat> chatArray = daoSession.getTChatDao().queryBuilder().where(
                                TChatDao.Properties.Chatwith.eq(chatwith),
	                        TChatDao.Properties.Chattype.eq(msg.getChattype())
	                        ).limit(1).build().list();
	                    
	                    if(chatArray != null && chatArray.size() > 0) {
	                    	bIsExist = true;
	                    	TChat c = chatArray.get(0);
	                    	cid = c.getCid();

	                    	List<TMessage> repeatArray = daoSession.getTMessageDao().queryBuilder().where(
                                    TMessageDao.Properties.Cid.eq(cid),
	                            	TMessageDao.Properties.Messageid.eq(msg.getMessageid()),
                                    TMessageDao.Properties.Fromgk.eq(msg.getFromgk())
	                            	).limit(1).build().list();
	                    	if (repeatArray != null && repeatArray.size() > 0) {
	                    		// A skipped message keeps whatever mid and cid it had before.
	                    		continue;
	                        }
	                    }
 
	                    TChat c = null;
	                    if(false == bIsExist) {
		                    c = new TChat();
		                    c.setChatwith(chatwith);
		                    c.setChattype(msg.getChattype());
		                    cid = daoSession.getTChatDao().insert(c);
	                    }
	                    
	                    TMessage tmsg = new TMessage(msg);
		                    tmsg.setMid(null);
                        tmsg.setCid(cid);
                        String encryptStr = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(msg.getMessage());
                        tmsg.setMessage(encryptStr);

                        long mid = daoSession.getTMessageDao().insert(tmsg);
	 	       	    	
	                    msg.setMid(mid);
                        msg.setCid(cid);
                    }
	    			
	    			daoSession.getDatabase().setTransactionSuccessful();
	        	}
	        	finally {
	        		daoSession.getDatabase().endTransaction();
	        	}
                if (completion != null) {
                	handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
                	});
                }
			}
		});
	}
	 
	/**
	 * Rebuilds chatsArray with one XChatModel for each stored chat that has at least one message.
	 * Each model holds that chat's newest message, decrypted, plus an unread count, and the list
	 * is then sorted with XChatSortByTime. The list itself is passed to the completion as the
	 * result object.
	 */
	public void loadChats(final LinkedList<XChatModel> chatsArray,final DBMgrCompletion completion) {
		 if  (this.dbExecutor == null || chatsArray == null) {
	            if (completion != null) {
	            	completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
	            }
	            return;
	     }
		 
	     this.dbExecutor.execute(new Runnable() {
				
			@Override
			public void run() {
				// Cleared on the worker thread, so until the completion runs the caller's list may
				// be empty or partly filled.
				chatsArray.clear();
				// Chats are read newest-created first, by cid. The final order comes from the sort
				// below.
				List<TChat> chatlistArray = daoSession.getTChatDao().queryBuilder().orderDesc(TChatDao.Properties.Cid).list();
				if(chatlistArray != null && chatlistArray.size() > 0) {
					// Each query is built once and then rerun for each chat with setParameter(0,
					// cid), which replaces only the first where value (the cid) instead of
					// building a new statement every time.
					Query<TMessage> msgquery = null;
					Query<TMessage> msgrmgquery = null;
					for(int loop = 0;loop < chatlistArray.size();loop++) {
						TChat tchat = chatlistArray.get(loop);
						XChatModel xchat = new XChatModel(tchat);
					    if (msgquery == null) {
							// Picks the newest message by date; mid breaks ties between messages
							// stored in the same second, and only one row is read.
							msgquery = daoSession.getTMessageDao().queryBuilder().where(TMessageDao.Properties.Cid.eq(tchat.getCid()))
									.orderDesc(TMessageDao.Properties.Msgdate,TMessageDao.Properties.Mid).limit(1)
									.build();
	                    } else {
	                    	msgquery.setParameter(0, tchat.getCid());
	                    }
				        
				        List<TMessage> tmsgList = msgquery.list();
				        // A chat with no messages is left out of the result, for example after
				        // removeAMessage has deleted its last message.
				        if(tmsgList != null && tmsgList.size() >0) {
				        	TMessage lastMessage = tmsgList.get(0);
			                // Decryption is applied to a new TMessage built from the row, so the
			                // model hands out plain text.
			                xchat.tmsg = new TMessage(lastMessage);
			                String message = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(xchat.tmsg.getMessage());
			                xchat.tmsg.setMessage(message);
			                // The last-message fields and maxsid all come from this newest
			                // message.
			                xchat.lastmsgid = xchat.tmsg.getMessageid();
			                xchat.lastmid = xchat.tmsg.getMid();
			                xchat.lastmsgdate = xchat.tmsg.getMsgdate();
			                xchat.maxsid = xchat.tmsg.getSid();

			                // Room chats take their unread count from RoomUnread.readUnread, keyed
			                // by the room key. Other chats count incoming messages still in
			                // MS_RECEIVED, so moving a message out of that state through the
			                // update methods lowers the count.
			                if (xchat.chattype == DBConst.CMT_P2Q) {
			                    int unRead = RoomUnread.readUnread(xchat.chatwith);
			                    xchat.setUnread((unRead));
			                } else {
			                	if (msgrmgquery == null) {
			                		msgrmgquery = daoSession.getTMessageDao().queryBuilder()
										   .where(TMessageDao.Properties.Cid.eq(tchat.getCid()),TMessageDao.Properties.Msgdir.eq(DBConst.MD_TOME),
											   TMessageDao.Properties.Msgstate.eq(DBConst.MS_RECEIVED)).build();
			                	} else {
			                		// Parameter 0 is the cid condition; the direction and state
			                		// values stay fixed.
			                		msgrmgquery.setParameter(0, tchat.getCid());
			                	}
			                	List<TMessage> msgStateList = msgrmgquery.list();
			                	if(msgStateList != null && msgStateList.size() > 0) {
			                		xchat.setUnread((msgStateList.size()));
			                	} else {
			                		xchat.setUnread((0));
			                	}
			                }
			                chatsArray.add(xchat);
				        }
					}
				}
				 // Sorting needs at least two entries.
				 if (chatsArray.size() > 1) {
					Collections.sort(chatsArray, new XChatSortByTime());
				 }
					
				if (completion != null) {
					handler.post(new Runnable() {
						 
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_YES, chatsArray, 0);
						}
					});
				}
			}
		});
	 }
	 /**
	  * Loads the newest page of one chat's messages into msgArray, oldest to newest, decrypting
	  * and unpacking each one, and reports DCRT_CANLOADMORE or DCRT_YES. The result object is
	  * null; the caller reads msgArray.
	  */
	 public void loadAChat(final long cid,final LinkedList<XMessageModel> msgArray,final DBMgrCompletion completion) {
		 if (this.dbExecutor == null || msgArray == null) {
	            if (completion != null) {
	            	completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
	            }
	            return;
	     }
	     
	     this.dbExecutor.execute(new Runnable() {
				
			@Override
			public void run() {
				msgArray.clear();
				// Requests up to 21 rows, newest first. Getting more rows than
				// MESSAGE_READ_PERTIME is taken as the sign that older messages exist, with no
				// separate count query.
				List<TMessage> tmsgList = daoSession.getTMessageDao().queryBuilder()
						.where(TMessageDao.Properties.Cid.eq(cid)).
						orderDesc(TMessageDao.Properties.Msgdate,TMessageDao.Properties.Mid).limit(21).build().list();
				int nTMsgListCount = tmsgList.size();
				boolean bIsMore = false;
				if(nTMsgListCount > DBConst.MESSAGE_READ_PERTIME) {
					// Only the first MESSAGE_READ_PERTIME rows are shown; the surplus rows only
					// signal that more exist.
					nTMsgListCount = DBConst.MESSAGE_READ_PERTIME;
					bIsMore = true;
				}
				// When the page was not full, a room chat still reports more. So a room chat with
				// any message always gets DCRT_CANLOADMORE here, and an empty chat of any type
				// gets DCRT_YES.
				if(nTMsgListCount > 0 && !bIsMore) {
					TMessage tmplastmsg = tmsgList.get(0);
					if(tmplastmsg.getChattype() == DBConst.CMT_P2Q) {
						bIsMore = true;
					}
				}
				for(int loop = 0; loop < nTMsgListCount; loop ++) {
					TMessage tmsg = tmsgList.get(loop);
					XMessageModel xmsg = new XMessageModel(tmsg);
	                String message = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(tmsg.getMessage());
	                xmsg.setMessage(message);
	                xmsg.unpackMsgByType();
	                // Rows arrive newest first, so putting each one at the front leaves the list
	                // oldest first. Example: rows m5, m4, m3 become [m3, m4, m5].
	                msgArray.addFirst((xmsg));
				}
				if (completion != null) {
					// Copied to a final local because the posted Runnable can only capture
					// effectively final values, and bIsMore is reassigned above.
					final boolean rtIsMore = bIsMore;
					handler.post(new Runnable() {
						 
						@Override
						public void run() {
							final DBCompletionResultType rt = (rtIsMore == true) ? DCRT_CANLOADMORE : DCRT_YES;
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				}
			}
		});
	 }
	 /**
	  * Loads the next older page of a chat: messages dated at or before lastdate, newest first,
	  * capped as in loadAChat, skipping any whose messageid is already in inArray. New messages go
	  * to the front of outArray, which is cleared first; inArray is only read.
	  */
	 public void loadAChatMore(final long cid,final ArrayList<XMessageModel> inArray,final LinkedList<XMessageModel> outArray,final long lastdate,final DBMgrCompletion completion) {
		 if (this.dbExecutor == null || inArray == null || outArray == null) {
	            if (completion != null) {
	            	completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
	            }
	            return;
	     }
		 
	     this.dbExecutor.execute(new Runnable() {
				
			@Override
			public void run() {
				outArray.clear();
				// inArray is read on the worker thread. The keys are messageid alone, so a message
				// from another sender with the same id is skipped as well.
				Map<Long,XMessageModel> msgdict = new HashMap<Long, XMessageModel>();
				for(int loop = 0 ; loop < inArray.size(); loop ++) {
					XMessageModel tmsg = inArray.get(loop);
					msgdict.put(tmsg.getMessageid(), tmsg);
				}
				// le rather than lt, so messages in the boundary second are fetched again and the
				// id set above removes those already shown. Example: with two messages dated 1000
				// and only one on screen, lastdate 1000 returns both and only the missing one is
				// added.
				List<TMessage> tmsgList = daoSession.getTMessageDao().queryBuilder().where(TMessageDao.Properties.Cid.eq(cid),
						TMessageDao.Properties.Msgdate.le(lastdate))
						.orderDesc(TMessageDao.Properties.Msgdate,TMessageDao.Properties.Mid).limit(21).build().list();
				int nTMsgListCount = tmsgList.size();
				boolean bIsMore = false;
				// Skipped duplicates still count toward the page size, so a page can add fewer
				// than MESSAGE_READ_PERTIME messages and still report more.
				if(nTMsgListCount > DBConst.MESSAGE_READ_PERTIME) {
					nTMsgListCount = DBConst.MESSAGE_READ_PERTIME;
					bIsMore =true;
				}
				for(int loop = 0 ;loop < nTMsgListCount; loop ++) {
					TMessage tmsg = tmsgList.get(loop);
					long msgid = tmsg.getMessageid();
					Boolean bIsExist = msgdict.containsKey(msgid);
					if (true != bIsExist) {
			            XMessageModel xmsg = new XMessageModel(tmsg);
			            String message = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(tmsg.getMessage());
			            xmsg.setMessage(message);
			            xmsg.unpackMsgByType();
			            outArray.addFirst(xmsg);
					}
				}
				if (completion != null) {
					final boolean rtIsMore = bIsMore;
					handler.post(new Runnable() {
						 
						@Override
						public void run() {
							final DBCompletionResultType rt = (rtIsMore == true) ? DCRT_CANLOADMORE : DCRT_YES;
							   completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				}
			}
		});
	 }
	// 读取未发送的消息列表和未处理消息列表
	public void loadUnsentAndUnHandledMessages(final ArrayList<TMessage> unsendArray,
			final ArrayList<TMessage> unnotitArray, final DBMgrCompletion completion) {
		// Fills two caller lists after clearing them. unsendArray gets outgoing messages and
		// outgoing notifications whose state is between 1 and 10, oldest first within each source,
		// messages before notifications. unnotitArray gets every incoming notification.
		if (this.dbExecutor == null || unsendArray == null || unnotitArray == null) {
			if (completion != null) {
				completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO,
						null, 0);
			}
			return;
		}
		// 读取未发送的消息列表
		this.dbExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// load unsend msg list
				unsendArray.clear();
				unnotitArray.clear();
				// The message rows are decrypted into a new TMessage before they are added, so
				// unsendArray holds plain text for them.
				List<TMessage> msglistArray = daoSession.getTMessageDao()
						.queryBuilder()
						.where(TMessageDao.Properties.Msgdir.eq(DBConst.MD_FROMME),
								TMessageDao.Properties.Msgstate.ge((short) 1),
								TMessageDao.Properties.Msgstate.le((short) 10))
						.orderAsc(TMessageDao.Properties.Msgdate).build()
						.list();
				for (int loop = 0; loop < msglistArray.size(); loop++) {
					TMessage tmsg = new TMessage(msglistArray.get(loop));
					String message = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(tmsg.getMessage());
					tmsg.setMessage(message);
					unsendArray.add(tmsg);
				}
				// load unhandle msg list
				List<TNotify> notifylistArray = daoSession.getTNotifyDao()
						.queryBuilder()
						.where(TNotifyDao.Properties.Msgdir.eq(DBConst.MD_FROMME),
								TNotifyDao.Properties.Msgstate.ge((short) 1),
								TNotifyDao.Properties.Msgstate.le((short) 10))
						.orderAsc(TNotifyDao.Properties.Msgdate).build().list();
				List<TNotify> nunotifylistArray = daoSession
						.getTNotifyDao().queryBuilder()
						.where(TNotifyDao.Properties.Msgdir.eq(DBConst.MD_TOME))
						.orderAsc(TNotifyDao.Properties.Msgdate).build()
						.list();
				// Notification rows are converted without decryption, which matches
				// insertANotifyMsg and batchInsertNotifyMsg storing their text as given.
				for (int loop = 0; loop < notifylistArray.size(); loop++) {
					TNotify mentify = notifylistArray.get(loop);
					TMessage tmsg = new TMessage(mentify);
					unsendArray.add(tmsg);
				}
				// Incoming notifications are taken whatever their state, so a row keeps appearing
				// here until removeANotifyMsg deletes it.
				for (int loop = 0; loop < nunotifylistArray.size(); loop++) {
					TNotify mentify = nunotifylistArray.get(loop);
					TMessage tmsg = new TMessage(mentify);
					unnotitArray.add(tmsg);
				}
				if (completion != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							completion.DBMgrCompletionHandler(
									DBMgrCompletion.DBCompletionResultType.DCRT_YES,
									null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * 联系人维护
	 * @param contactsDict
	 * @param groupsArray
	 * @param completion
	 */
	public void loadContacts(final Map<Long,TContact> contactsDict,final ArrayList<TContactsGroup> groupsArray,final DBMgrCompletion completion) {
		Log.e("[ZOZO]","99999999=");
		// Rebuilds contactsDict, keyed by globalkey, with a new TContact for each stored row, its
		// seven text fields decrypted and a pinyin spelling of its display name set. It also
		// rebuilds groupsArray with every contact group in gtype order.
		if(this.dbExecutor == null || contactsDict == null || groupsArray == null) {
			if (completion != null) {
				completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				contactsDict.clear();
				groupsArray.clear();
				List<TContact> tcontactArray = daoSession.getTContactDao().loadAll();
				for(int loop = 0;loop < tcontactArray.size();loop ++) {
					TContact tempContact = tcontactArray.get(loop);
					TContact modifyContact = new TContact(tempContact);
					
					// The seven fields decrypted here are the same seven that updateAContact and
					// webUpdateContacts encrypt before writing.
					String name = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(modifyContact.getName());
					modifyContact.setName(name);
					String memo = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(modifyContact.getMemo());
					modifyContact.setMemo(memo);
					String telphone = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(modifyContact.getPhone());
					modifyContact.setPhone(telphone);
					String company = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(modifyContact.getCompanyname());
					modifyContact.setCompanyname(company);
					String job = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(modifyContact.getJob());
					modifyContact.setJob(job);
					String ture = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(modifyContact.getTruename());
					modifyContact.setTruename(ture);
					String memophone = XFrameMgr.instance(ctx).decryptTypeD1AndBase64(modifyContact.getMemophone());
					modifyContact.setMemophone(memophone);
					// Pinyin is set on the loaded object at every load. updateAContact likewise
					// sets it only on the in-memory contact.
					String pinyinString =  PinYin.getPinyin(modifyContact.getDispName());
					modifyContact.setPinyin(pinyinString);
					
					String originMemo = modifyContact.getMemo();
					Log.e("[ZOZO]","c.getMemo() length=" + (originMemo == null ? 0 : originMemo.length()));
					// If two rows share a globalkey, only the later one stays in the map.
					contactsDict.put(modifyContact.getGlobalkey(), modifyContact);
					
				}
				List<TContactsGroup> CG = daoSession.getTContactsGroupDao()
						  .queryBuilder()
						  .orderAsc(TContactsGroupDao.Properties.Gtype)
						  .list();
				 // Group rows are added exactly as the query returned them, not as new objects,
				 // unlike in addAContactGroup.
				 groupsArray.addAll(CG);
				if (completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Upserts one contact by globalkey: a new TContact carrying the encrypted text fields either
	 * updates the stored row, keeping its bid, or is inserted with a fresh bid. The caller's
	 * contact keeps its plain text and gets its pinyin refreshed. No transaction wraps the lookup
	 * and the write; the single executor keeps them together.
	 */
	public void updateAContact(final TContact contact,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || contact == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				TContact modifyContact = new TContact(contact);
				List<TContact> tcontactArray = daoSession.getTContactDao().queryBuilder()
						.where(TContactDao.Properties.Globalkey.eq(contact.getGlobalkey())).limit(1).build().list();							 
				String Name = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(contact.getName());
                modifyContact.setName(Name);
                String Phone = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(contact.getPhone());
                modifyContact.setPhone(Phone);
                String memo = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(contact.getMemo());
                modifyContact.setMemo(memo);
                String Companyname = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(contact.getCompanyname());
                modifyContact.setCompanyname(Companyname);
                String Job = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(contact.getJob());
                modifyContact.setJob(Job);
                String Truename = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(contact.getTruename());
                modifyContact.setTruename(Truename);
                String Memophone = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(contact.getMemophone());
                modifyContact.setMemophone(Memophone);
				
				if(tcontactArray != null && tcontactArray.size() > 0) {
					// Reusing the stored bid makes update() rewrite the existing row, since
					// greenDAO updates by primary key.
					modifyContact.setBid(tcontactArray.get(0).getBid());
					daoSession.getTContactDao().update(modifyContact);
				} else {
					// A null bid lets the insert assign a new key.
					modifyContact.setBid(null);
					daoSession.getTContactDao().insert(modifyContact);
				}
				contact.setPinyin(PinYin.getPinyin(contact.getDispName()));
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
		
	}
	/**
	 * Upserts many contacts by globalkey and many groups by gtype in one transaction, encrypting
	 * the same seven contact fields as updateAContact. Either container may be null, but not both.
	 */
	public void webUpdateContacts(final Map<Long,TContact> contactsDict,final ArrayList<TContactsGroup> groupsArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || (contactsDict == null && groupsArray == null)) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try
	    		{
	    			// contact
					 if(contactsDict != null && contactsDict.size() > 0) {
						  for(TContact c : contactsDict.values()){
							  TContact modifyContact = new TContact(c);

							  List<TContact> tcontactArray = daoSession.getTContactDao().queryBuilder()
										.where(TContactDao.Properties.Globalkey.eq(c.getGlobalkey())).limit(1).build().list();
							  
	                           String Name = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(c.getName());
	                            modifyContact.setName(Name);
	                            String Phone = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(c.getPhone());
	                            modifyContact.setPhone(Phone);
	                            String memo = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(c.getMemo());
	                            modifyContact.setMemo(memo);
	                            String Companyname = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(c.getCompanyname());
	                            modifyContact.setCompanyname(Companyname);
	                            String Job = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(c.getJob());
	                            modifyContact.setJob(Job);
	                            String Truename = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(c.getTruename());
	                            modifyContact.setTruename(Truename);
	                            String Memophone = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(c.getMemophone());
	                            modifyContact.setMemophone(Memophone);
							  
							  if(tcontactArray != null && tcontactArray.size() > 0) {
								  modifyContact.setBid(tcontactArray.get(0).getBid());
								  daoSession.getTContactDao().update(modifyContact);
							  } else {
								  modifyContact.setBid(null);
								  // The new key is set on the newly built TContact, not on the
								  // caller's map entry.
								  modifyContact.setBid(daoSession.getTContactDao().insert(modifyContact));
							  }
						  }
					 }
					 
					 // group
					 if(groupsArray != null && groupsArray.size() > 0) {
						 for(int loop = 0;loop < groupsArray.size();loop ++) {
							 TContactsGroup group = groupsArray.get(loop);
							 TContactsGroup mifydifyGroup = new TContactsGroup(group);
							 
							 List<TContactsGroup> tcontactArray = daoSession.getTContactsGroupDao().queryBuilder()
										.where(TContactsGroupDao.Properties.Gtype.eq(group.getGtype())).limit(1).list();
							 if(tcontactArray != null && tcontactArray.size() > 0) {
								 // Reusing the stored gid makes update() rewrite the existing
								 // group row; otherwise a new row is inserted.
								 mifydifyGroup.setGid(tcontactArray.get(0).getGid());
								 daoSession.getTContactsGroupDao().update(mifydifyGroup);
							 } else {
								 mifydifyGroup.setGid(null);
								 mifydifyGroup.setGid(daoSession.getTContactsGroupDao().insert(mifydifyGroup));
							 }
						 }
					 }
					 daoSession.getDatabase().setTransactionSuccessful();
	        	}
	        	finally {
	        		daoSession.getDatabase().endTransaction();
	        	}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Upserts one group by gtype, keeping its gid when the group already exists. It then replaces
	 * groupsArray's contents with new objects for every stored group in gtype order, all without a
	 * transaction.
	 */
	public void addAContactGroup(final TContactsGroup g,final ArrayList<TContactsGroup> groupsArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || g == null || groupsArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TContactsGroup> tcontactArray = daoSession.getTContactsGroupDao().queryBuilder()
						.where(TContactsGroupDao.Properties.Gtype.eq(g.getGtype())).limit(1).list();
				TContactsGroup modifyGroup = new TContactsGroup(g);
				if(tcontactArray != null && tcontactArray.size() > 0) {
					modifyGroup.setGid(tcontactArray.get(0).getGid());
					daoSession.getTContactsGroupDao().update(modifyGroup);
				} else {
					modifyGroup.setGid(null);
					daoSession.getTContactsGroupDao().insert(modifyGroup);
				}
				List<TContactsGroup> groupstoArray = daoSession.getTContactsGroupDao()
						.queryBuilder()
						.orderAsc(TContactsGroupDao.Properties.Gtype)
						.list();
				groupsArray.clear();
				if(groupstoArray.size() > 0) {
					for(TContactsGroup group: groupstoArray) {
						TContactsGroup minfyToGroup = new TContactsGroup(group);
						groupsArray.add(minfyToGroup);
					}
				}
				if(completion != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Deletes the group with g's gtype, moves its contacts to gtype 4 and raises each moved
	 * contact's SUB_VER by one. It then reloads groupsArray the same way as addAContactGroup.
	 */
	public void removeAContactGroup(final TContactsGroup g,final ArrayList<TContactsGroup> groupsArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || g == null || groupsArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					// move contacts of this group to group 4
					daoSession.getDatabase().execSQL("UPDATE T_Contact SET GTYPE=4,SUB_VER=SUB_VER+1 WHERE GTYPE="+g.getGtype());
					// Runs in the same transaction as the move, so either both statements take
					// effect or neither does.
					daoSession.getDatabase().execSQL("DELETE FROM T_ContactsGroup WHERE GTYPE="+g.getGtype());
					daoSession.getDatabase().setTransactionSuccessful();
				} finally {
					daoSession.getDatabase().endTransaction();
				}
				List<TContactsGroup> groupstoArray = daoSession.getTContactsGroupDao()
						.queryBuilder()
						.orderAsc(TContactsGroupDao.Properties.Gtype)
						.list();
				groupsArray.clear();
				if(groupstoArray.size() > 0) {
					for(TContactsGroup group: groupstoArray) {
						TContactsGroup minfyToGroup = new TContactsGroup(group);
						groupsArray.add(minfyToGroup);
					}
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
				
			}
		});
	}
	/**
	 * For each group in groupsArray, moves its contacts to gtype 4 and deletes the group. Then
	 * marks each contact in contactsDict as a stranger, all in one transaction. The caller's
	 * containers are left unchanged.
	 */
	public void removeContactsAndGroup(final Map<Long,TContact> contactsDict,final ArrayList<TContactsGroup> groupsArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || contactsDict == null || groupsArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					for(int loop = 0;loop < groupsArray.size();loop ++) {
						TContactsGroup g = groupsArray.get(loop);
						daoSession.getDatabase().execSQL("UPDATE T_Contact SET GTYPE=4,SUB_VER=SUB_VER+1 WHERE GTYPE="+g.getGtype());
						daoSession.getDatabase().execSQL("DELETE FROM T_ContactsGroup WHERE GTYPE="+g.getGtype());
					} 
					if(contactsDict != null && contactsDict.size() > 0) {
						for(TContact c : contactsDict.values()) {
							// Keeps bits 4 to 7 of the old type, clears the rest and adds
							// CT_STRANGER. Example: ctype 0x23 becomes 0x20 | CT_STRANGER.
							short newCtype = (short)((c.getCtype() & 0x00f0) | DBConst.CT_STRANGER);
							daoSession.getDatabase().execSQL("UPDATE T_Contact SET CTYPE="+newCtype+" WHERE GLOBALKEY="+c.getGlobalkey());
						}
					}
					daoSession.getDatabase().setTransactionSuccessful();
				} finally {
					daoSession.getDatabase().endTransaction();
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * 消息状态维护
	 * @param msgid
	 * @param fromgk
	 * @param state
	 * @param completion
	 */
	public void updateMsgStateByMsgID(long msgid, long fromgk, short state,final DBMgrCompletion completion) {
		// Sets the state of every message that matches messageid and fromgk, in any chat, inside
		// one transaction. The completion gets DCRT_NO when nothing matched.
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TMessage> tmsgArray = null;
				// For MS_READ_CLEAR_BADGE, only rows with a lower state are touched, so a message
				// already at or above it is never moved back. Any other state is written to every
				// match, whatever its current state.
				if(state == DBConst.MS_READ_CLEAR_BADGE) {
					tmsgArray = daoSession.getTMessageDao().queryBuilder()
							.where(TMessageDao.Properties.Msgstate.lt(state),TMessageDao.Properties.Messageid.eq(msgid),TMessageDao.Properties.Fromgk.eq(fromgk))
					        .orderAsc(TMessageDao.Properties.Mid)
					        .build().list(); 
				} else {
					tmsgArray = daoSession.getTMessageDao().queryBuilder()
								.where(TMessageDao.Properties.Messageid.eq(msgid),TMessageDao.Properties.Fromgk.eq(fromgk))
						        .orderAsc(TMessageDao.Properties.Mid)
						        .build().list();
				}
				 // The query runs outside the transaction; the single executor thread keeps it and
				 // the writes together.
				 int row = tmsgArray.size();
				 if(row > 0) {
					 daoSession.getDatabase().beginTransaction();
					 try {
						 for(int loop = 0; loop < row; loop ++) {
							 TMessage tmsg = tmsgArray.get(loop);
							 tmsg.setMsgstate(state);
							 daoSession.getTMessageDao().update(tmsg);
						 }
						 daoSession.getDatabase().setTransactionSuccessful();
					 } finally {
						 daoSession.getDatabase().endTransaction();
					 }
				 }
				 if(completion != null) {
					 handler.post(new Runnable() {
						
						@Override
						public void run() {
							DBCompletionResultType rt = DCRT_YES;
							// row comes from the worker thread. A message already at or above
							// MS_READ_CLEAR_BADGE is not selected, so asking for that state again
							// yields DCRT_NO.
							rt = (row > 0) ? DCRT_YES : DCRT_NO;
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				 }
			}
		});
	}
	/**
	 * Applies the same state rules as updateMsgStateByMsgID but selects by chat id and sender, and
	 * reports DCRT_YES even when no row matched.
	 */
	public void updateMsgStateByCID(long cid, long fromgk, short state,final DBMgrCompletion completion) {
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TMessage> tmsgArray = null;
				if(state == DBConst.MS_READ_CLEAR_BADGE) {
					tmsgArray = daoSession.getTMessageDao().queryBuilder()
							.where(TMessageDao.Properties.Msgstate.lt(state),TMessageDao.Properties.Cid.eq(cid),TMessageDao.Properties.Fromgk.eq(fromgk))
					        .orderAsc(TMessageDao.Properties.Mid)
					        .build().list(); 
				} else {
					tmsgArray = daoSession.getTMessageDao().queryBuilder()
								.where(TMessageDao.Properties.Cid.eq(cid),TMessageDao.Properties.Fromgk.eq(fromgk))
						        .orderAsc(TMessageDao.Properties.Mid)
						        .build().list();
				}
				 int row = tmsgArray.size();
				 if(row > 0) {
					 daoSession.getDatabase().beginTransaction();
					 try {
						 for(int loop = 0; loop < row; loop ++) {
							 TMessage tmsg = tmsgArray.get(loop);
							 tmsg.setMsgstate(state);
							 daoSession.getTMessageDao().update(tmsg);
						 }
						 daoSession.getDatabase().setTransactionSuccessful();
					 } finally {
						 daoSession.getDatabase().endTransaction();
					 }
				 }
				 if(completion != null) {
					 handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				 }
			}
		});
	}
	/**
	 * Same as updateMsgStateByCID, except that fromgk takes no part in the query, so every message
	 * in the chat is considered, whoever sent it.
	 */
	public void updateMsgStateByCIDWithoutFromGK(long cid, long fromgk, short state,final DBMgrCompletion completion) {
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TMessage> tmsgArray = null;
				if(state == DBConst.MS_READ_CLEAR_BADGE) {
					tmsgArray = daoSession.getTMessageDao().queryBuilder()
							.where(TMessageDao.Properties.Msgstate.lt(state),TMessageDao.Properties.Cid.eq(cid))
					        .orderAsc(TMessageDao.Properties.Mid)
					        .build().list(); 
				} else {
					tmsgArray = daoSession.getTMessageDao().queryBuilder()
								.where(TMessageDao.Properties.Cid.eq(cid))
						        .orderAsc(TMessageDao.Properties.Mid)
						        .build().list();
				}
				 int row = tmsgArray.size();
				 if(row > 0) {
					 daoSession.getDatabase().beginTransaction();
					 try {
						 for(int loop = 0;loop < row;loop ++) {
							 TMessage tmsg = tmsgArray.get(loop);
							 tmsg.setMsgstate(state);
							 daoSession.getTMessageDao().update(tmsg);
						 }
						 daoSession.getDatabase().setTransactionSuccessful();
					 } finally {
						 daoSession.getDatabase().endTransaction();
					 }
				 }
				 if(completion != null) {
					 handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Replaces the text, encrypted again, and the state of every message with this messageid and
	 * fromgk. Reports DCRT_NO when none matched.
	 */
	public void updateSendingMsgStateAndContent(final long msgid,final long fromgk,final String content,final short state,final DBMgrCompletion completion) {
		if (this.dbExecutor == null) {
            if (completion != null) {
            	completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
            }
            return;
        }
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TMessage> tmsgArray = daoSession.getTMessageDao().queryBuilder()
						.where(TMessageDao.Properties.Messageid.eq(msgid),TMessageDao.Properties.Fromgk.eq(fromgk))
						.orderAsc(TMessageDao.Properties.Mid).build().list();
				         int row = tmsgArray.size();
				         if(row > 0) {
				        	 daoSession.getDatabase().beginTransaction();
				        	 try {
				        		 for(int loop = 0;loop < row;loop ++) {
				        			 TMessage tmsg = tmsgArray.get(loop);
				        			 
				        			 // content arrives as plain text and is stored encrypted,
				        			 // matching what the loaders decrypt.
				        			 String encryptContent = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(content);
						             tmsg.setMessage(encryptContent);
				        			 tmsg.setMsgstate(state);
				        			 daoSession.getTMessageDao().update(tmsg);
				        		 }
				        		 daoSession.getDatabase().setTransactionSuccessful();
				        	 } finally {
				        		 daoSession.getDatabase().endTransaction();
				        	 }
				         }
				         if(completion != null) {
				             handler.post(new Runnable() {
								
								@Override
								public void run() {
									final DBCompletionResultType rt = row > 0 ? DCRT_YES : DCRT_NO;
                                    completion.DBMgrCompletionHandler(rt, null, 0);
								}
                            });
				         }
				
			}
		});
		
	}
	/**
	 * Marks each listed message as read in one transaction, matching stored rows by messageid and
	 * fromgk, and stamps each with bereadtime in seconds. Only the executor is checked, and the
	 * completion gets DCRT_YES once the transaction commits.
	 */
	public void updateReadMsgStateByArray(final ArrayList<XMessageModel> xMsgArray,final DBMgrCompletion completion) {
		if (this.dbExecutor == null) {
            if (completion != null) {
            	completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
            }
            return;
        }
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					for(int loop = 0;loop < xMsgArray.size();loop ++) {
						XMessageModel xmsg = xMsgArray.get(loop);
						// Read once per listed message, so all stored rows of one message share
						// the same timestamp.
						long nowTime = System.currentTimeMillis() / 1000;
					    List<TMessage> tmsgArray = daoSession.getTMessageDao().queryBuilder()
					    		.where(TMessageDao.Properties.Messageid.eq(xmsg.getMessageid()),TMessageDao.Properties.Fromgk.eq(xmsg.getFromgk()))
					    		.orderAsc(TMessageDao.Properties.Mid).build().list();
					    	if(tmsgArray.size() > 0) {
					    		for(int idx = 0;idx <tmsgArray.size();idx ++) {
					    			TMessage reacMessage = tmsgArray.get(idx);
					    			// Voice, voice-with-text and video messages get
					    			// MS_VOICEMSG_READ instead of MS_READMSG. The type is read
					    			// from the passed model, not from the stored row.
					    			if(xmsg.getMsgtype() == DBConst.MMT_VOICE || xmsg.getMsgtype() == DBConst.MMT_VOICE_TEXT || xmsg.getMsgtype() == DBConst.MMT_VIDEO) {
					    				reacMessage.setMsgstate(DBConst.MS_VOICEMSG_READ);
					    			} else {
					    				reacMessage.setMsgstate(DBConst.MS_READMSG);
					    			}					    			
					    			reacMessage.setBereadtime(nowTime);
					    			daoSession.getTMessageDao().update(reacMessage);
					    		}
					    	}
					    }
				    daoSession.getDatabase().setTransactionSuccessful();
				}finally {
					daoSession.getDatabase().endTransaction();
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
		
	}
	/**
	 * Handles a message whose text is a ';'-separated list of message ids. Each listed outgoing
	 * message that has fromgk equal to the notice's togk and a state still below MS_BE_READ is set
	 * to MS_BE_READ. Example: text "101;102" updates messages 101 and 102.
	 */
	public void updateBeReadStateByNotifyMsg(final TMessage msg,final ArrayList<DelTMsgModel> arr,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || msg == null || msg.getMessage() == null || msg.getMessage().length() == 0) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				String message = msg.getMessage();
				// String.split drops trailing empty strings, so "101;;102;" gives ["101", "",
				// "102"]. Entries for which Helper.string2long returns 0 are skipped below.
				String mesArray[] = message.split(";");
				if(mesArray == null || msg.getMessage().length() == 0 || mesArray.length == 0) {
					if(completion != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
							}
						});
					}
					return;
				}
				daoSession.getDatabase().beginTransaction();
				try {
					for(String s : mesArray) {
						long bereadid = Helper.string2long(s);
						if(bereadid == 0L) {
							continue;
						}
						// Only rows still below MS_BE_READ are selected, so a repeated notice
						// leaves states as they are.
						List<TMessage> tmsgArray = daoSession.getTMessageDao().queryBuilder()
								.where(TMessageDao.Properties.Fromgk.eq(msg.getTogk()),TMessageDao.Properties.Msgdir.eq(DBConst.MD_FROMME),
								TMessageDao.Properties.Msgstate.lt(DBConst.MS_BE_READ),TMessageDao.Properties.Messageid.eq(bereadid))
								.orderAsc(TMessageDao.Properties.Mid)
								.build().list();
						if(tmsgArray.size() > 0) {
							for(int loop = 0;loop < tmsgArray.size();loop ++) {
								TMessage reacMessage = tmsgArray.get(loop);
								reacMessage.setMsgstate(DBConst.MS_BE_READ);
								daoSession.getTMessageDao().update(reacMessage);
							}
						}
					}
					daoSession.getDatabase().setTransactionSuccessful();
				}finally {
					daoSession.getDatabase().endTransaction();
				}
				
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Clears the badge for incoming CMT_P2P_NOTIMSG messages of one msgtype by raising every one
	 * below MS_READ_CLEAR_BADGE to that state. Reports DCRT_NO when none needed it.
	 */
	public void updateNotifyMsgReadStateByMsgType(final short msgtype,final DBMgrCompletion completion) {
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
	    this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TMessage> tmsgArray = daoSession.getTMessageDao()
						.queryBuilder()
						.where(TMessageDao.Properties.Msgstate.lt(DBConst.MS_READ_CLEAR_BADGE),TMessageDao.Properties.Chattype.eq(DBConst.CMT_P2P_NOTIMSG),
								TMessageDao.Properties.Msgdir.eq(DBConst.MD_TOME),TMessageDao.Properties.Msgtype.eq(msgtype))
						.orderAsc(TMessageDao.Properties.Mid).build().list();
						final int row = tmsgArray.size();
						if(row > 0) {
							daoSession.getDatabase().beginTransaction();
							try {
								for(int loop = 0;loop < row;loop ++) {
									TMessage tmsg = tmsgArray.get(loop);
									tmsg.setMsgstate(DBConst.MS_READ_CLEAR_BADGE);
									daoSession.getTMessageDao().update(tmsg);
								}
								daoSession.getDatabase().setTransactionSuccessful();
							}finally {
								daoSession.getDatabase().endTransaction();
							}
						}
						if(completion != null) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									final DBCompletionResultType rt = row > 0 ? DCRT_YES : DCRT_NO;
									completion.DBMgrCompletionHandler(rt, null, 0);
								}
							});
						}
			}
		});
	}
	/**
	 * Updates every stored row that matches messageid and fromgk. When the passed msg is outgoing,
	 * each row gets bereadtime set to now in seconds and keeps its state; otherwise each row is
	 * set to MS_DESTROYED. Reports DCRT_NO when nothing matched.
	 */
	public void setMessageDestoryed(final TMessage msg,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || msg == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TMessage> tmsgArray = daoSession.getTMessageDao().queryBuilder().where(
						TMessageDao.Properties.Messageid.eq(msg.getMessageid()),TMessageDao.Properties.Fromgk.eq(msg.getFromgk()))
						.build().list(); 
				final int row = tmsgArray.size();
				if(row > 0) {
					daoSession.getDatabase().beginTransaction();
					try {
						for(int loop = 0;loop < row;loop ++) {
							 TMessage tmsg = tmsgArray.get(loop);
							 // The direction is taken from the passed msg, not from each stored
							 // row.
							 if(msg.getMsgdir() == DBConst.MD_FROMME) {
								 tmsg.setBereadtime(System.currentTimeMillis()/1000);
							 } else {
							     tmsg.setMsgstate(DBConst.MS_DESTROYED);
							 }
							 daoSession.getTMessageDao().update(tmsg);
						}
						 daoSession.getDatabase().setTransactionSuccessful();
					}finally {
						daoSession.getDatabase().endTransaction();
					}
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							final DBCompletionResultType rt = row > 0 ? DCRT_YES : DCRT_NO;
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * For each id in sepArray sent by fromgk, sets the control field to MC_RETREATED on every
	 * stored row in any chat, leaving text and state alone. Ids whose Helper.string2long result is
	 * 0 are skipped, and the completion gets DCRT_YES once the transaction commits.
	 */
	public void retreatMsgByNotifyMsg(final String[] sepArray,final long fromgk,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || sepArray == null || sepArray.length == 0) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
			    daoSession.getDatabase().beginTransaction();
			    try {
			    	for(String msg : sepArray) {
			    		long retreatmsgid = Helper.string2long(msg);
			    		if(retreatmsgid == 0L) {
			    			continue;
			    		}
			    	    List<TMessage> tmsgArray = daoSession.getTMessageDao().queryBuilder()
			    	    		.where(TMessageDao.Properties.Fromgk.eq(fromgk),TMessageDao.Properties.Messageid.eq(retreatmsgid))
			    	    		.build().list();
			    	    if(tmsgArray.size() > 0) {
			    	    	for(int loop = 0;loop < tmsgArray.size();loop ++) {
			    	    		TMessage tmsg = tmsgArray.get(loop);
			    	    		tmsg.setControl(DBConst.MC_RETREATED);
			    	    		daoSession.getTMessageDao().update(tmsg);
			    	    	}
			    	    }
			    	}
			    	daoSession.getDatabase().setTransactionSuccessful();
			    }finally {
			    	daoSession.getDatabase().endTransaction();
			    }
			    if(completion != null) {
			    	handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
			    }
			}
		});
	}
	/**
	 * Deletes a chat and all its messages. The deleted messages are handed back in msgArray,
	 * newest first and still in their stored encrypted form. The completion reports DCRT_YES when
	 * the chat row itself was deleted.
	 */
	public void removeAChat(final long cid,final ArrayList<TMessage> msgArray,final DBMgrCompletion completion) {
		  if (this.dbExecutor == null) {
	            if (completion != null) {
	            	completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
	            }
	            return;
	        }
		  
		  this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				  msgArray.clear();
				  List<TMessage> tmsgArray = daoSession.getTMessageDao().queryBuilder().
						  where(TMessageDao.Properties.Cid.eq(cid)).orderDesc(TMessageDao.Properties.Msgdate).list();
				   // The snapshot is taken before the delete, so the caller still holds the rows
				   // afterwards.
				   msgArray.addAll(tmsgArray);
				  for (TMessage temp : msgArray) {
					   String ss = temp.getMessage();	   
					   Log.e(TAG, "msg_is: " + ss);
				  }
				  int row = 0;
				  daoSession.getDatabase().beginTransaction();
				  try {
					  String selection = "CID=?";
	                  String [] args = {String.valueOf(cid)};
	                  
	                  row = daoSession.getDatabase().delete("T_Message", selection, args);
	                  // This overwrites row, so the result depends only on the T_Chat delete. A
	                  // chat with no messages still reports DCRT_YES when its chat row exists.
	                  row = daoSession.getDatabase().delete("T_Chat", selection, args);
					  daoSession.getDatabase().setTransactionSuccessful();
				  }finally {
					  daoSession.getDatabase().endTransaction();
				  }
				  if (completion != null) {
					  final int rt = row;
					  handler.post(new Runnable() {
						
						@Override
						public void run() {
							final DBCompletionResultType trt = rt > 0 ? DCRT_YES : DCRT_NO;
							completion.DBMgrCompletionHandler(trt, null, 0);
						}
					});
				  }
			}
		});
	}
	
	/**
	 * Deletes by sender and messageid across every chat with a single DELETE. The chat row stays
	 * even if it becomes empty, and loadChats then leaves it out.
	 */
	public void removeAMessage(final long fromgk,final long msgid,final DBMgrCompletion completion) {
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				String selection = "FROMGK=? AND MESSAGEID=?";
				String []args = {String.valueOf(fromgk),String.valueOf(msgid)};
				// SQLiteDatabase.delete returns the number of rows removed, and that count decides
				// between DCRT_YES and DCRT_NO.
				final int row = daoSession.getDatabase().delete("T_Message", selection, args);
				
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							final DBCompletionResultType rt = row > 0 ? DCRT_YES : DCRT_NO;
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Stores a notification unless one with the same messageid and fromgk already exists, in which
	 * case it reports DCRT_NO rather than the DCRT_MSGID_EXISTS used by insertAMessage. The text
	 * is stored as given, without encryption.
	 */
	public void insertANotifyMsg(final TMessage msg,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || msg == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TNotify> notifyArray = daoSession.getTNotifyDao().queryBuilder()
						.where(TNotifyDao.Properties.Messageid.eq(msg.getMessageid()),TNotifyDao.Properties.Fromgk.eq(msg.getFromgk()))
						.limit(1).list();
				if(notifyArray != null && notifyArray.size() >0) {
					if(completion != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
							}
						});
					}
					return;
				}
				TNotify tNotify = new TNotify(msg);
				// A null key lets the insert assign a fresh nid.
				tNotify.setNid(null);
				daoSession.getTNotifyDao().insert(tNotify);
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Deletes notifications by sender and messageid, and reports DCRT_NO when none matched.
	 */
	public void removeANotifyMsg(final long fromgk, final long msgid,
			final DBMgrCompletion completion) {
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				String selection = "FROMGK=? AND MESSAGEID=?";
				String []args = {String.valueOf(fromgk),String.valueOf(msgid)};
				final int row = daoSession.getDatabase().delete("T_Notify", selection, args);
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							final DBCompletionResultType rt = row > 0 ? DCRT_YES : DCRT_NO;
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				}	
			}
		});
	}
	/**
	 * Batch form of insertANotifyMsg in one transaction. Duplicates, matched by messageid and
	 * fromgk, are removed from the caller's list afterwards, and the result is DCRT_YES only if
	 * any message remains.
	 */
	public void batchInsertNotifyMsg(final ArrayList<TMessage> msgArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || msgArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<TMessage> repeatMsgs = new ArrayList<TMessage>();
				daoSession.getDatabase().beginTransaction();
				try {
					for(int loop = 0;loop < msgArray.size();loop ++) {
						TMessage msg = msgArray.get(loop);
						// Runs inside the transaction, so a repeat of a notification inserted
						// earlier in this same batch is caught as well.
						List<TNotify> tNotifyArray = daoSession.getTNotifyDao().queryBuilder()
								  .where(TNotifyDao.Properties.Messageid.eq(msg.getMessageid()),TNotifyDao.Properties.Fromgk.eq(msg.getFromgk()))
								  .limit(1).list();
						if(tNotifyArray != null && tNotifyArray.size() > 0) {
							repeatMsgs.add(msg);
							continue;
						}
						TNotify tNotify = new TNotify(msg);
						tNotify.setNid(null);
						daoSession.getTNotifyDao().insert(tNotify);
					}
					 daoSession.getDatabase().setTransactionSuccessful();
				} finally {
					daoSession.getDatabase().endTransaction();
				}
				 if (repeatMsgs.size() > 0) {
	                    //有重复的结果被剔除
	                    Log.d("[ZOZO]", "batchInsertNotifyMsg \u53d1\u73b0\u91cd\u590d\u6570\u636e\uff0c\u5254\u9664");
	                    for (TMessage msg : repeatMsgs) {
	                    	msgArray.remove(msg);
	                    }
	                }
				 
				if(completion != null) {
					final DBCompletionResultType rt = msgArray.size() > 0 ? DCRT_YES : DCRT_NO;
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Stores friend-request records, skipping any whose messageid and fromgk already exist. Before
	 * each insert it deletes the records with the same fromgk, togk and dir, so this path keeps
	 * one row per triple. Example: a second request from 5 to 9 replaces the first one's row
	 * instead of adding a new row.
	 */
	public void batchInsertAddFriendRecord(final ArrayList<TAddFriend> afArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || afArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<TAddFriend> repeatMsgs = new ArrayList<TAddFriend>();
				daoSession.getDatabase().beginTransaction();
				try {
					for(int loop = 0;loop < afArray.size();loop ++) {
						TAddFriend af = afArray.get(loop);
						List<TAddFriend> taddFriendAarry = daoSession.getTAddFriendDao().queryBuilder()
								  .where(TAddFriendDao.Properties.Messageid.eq(af.getMessageid()),TAddFriendDao.Properties.Fromgk.eq(af.getFromgk()))
								  .limit(1).list();
						if(taddFriendAarry != null && taddFriendAarry.size() > 0) {
							repeatMsgs.add(af);
							continue;
						}
						String selection = "FROMGK=? AND TOGK=? AND DIR=?";
						String []args = {String.valueOf(af.getFromgk()),String.valueOf(af.getTogk()),String.valueOf(af.getDir())};
						daoSession.getDatabase().delete("T_AddFriend", selection, args);
						TAddFriend taf = new TAddFriend(af);
						// A null key lets the insert assign a fresh fid.
						taf.setFid(null);
						daoSession.getTAddFriendDao().insert(taf);
					}
					 daoSession.getDatabase().setTransactionSuccessful();
				} finally {
					daoSession.getDatabase().endTransaction();
				}
				
				 if (repeatMsgs.size() > 0) {
	                    //有重复的结果被剔除
	                    Log.d("[ZOZO]", "batchInsertAddFriendRecord \u53d1\u73b0\u91cd\u590d\u6570\u636e\uff0c\u5254\u9664");
	                    for (TAddFriend msg : repeatMsgs) {
	                    	afArray.remove(msg);
	                    }
	                }
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Evaluated on the handler thread after the skipped records have been
							// removed, so a batch made only of repeats reports DCRT_NO.
							final DBCompletionResultType rt = afArray.size() > 0 ? DCRT_YES : DCRT_NO;
							completion.DBMgrCompletionHandler(rt, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Deletes friend-request records by fromgk, togk and dir in one transaction, and reports
	 * DCRT_YES even if nothing matched.
	 */
	public void batchRemoveAAddFriendRecord(final ArrayList<TAddFriend> afArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || afArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					for(int loop = 0; loop < afArray.size();loop++) {
						TAddFriend af = afArray.get(loop);
						String selection = "FROMGK=? AND TOGK=? AND DIR=?";
						String []args = {String.valueOf(af.getFromgk()),String.valueOf(af.getTogk()),String.valueOf(af.getDir())};
						daoSession.getDatabase().delete("T_AddFriend", selection, args);
					}
					daoSession.getDatabase().setTransactionSuccessful();
				}finally {
					daoSession.getDatabase().endTransaction();
				}
				if(completion != null) {
					 handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Replaces afArray's contents with new objects for every friend-request record, newest msgdate
	 * first.
	 */
	public void loadAddFriend(final ArrayList<TAddFriend> afArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || afArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				afArray.clear();
				List<TAddFriend> afQuery = daoSession.getTAddFriendDao().queryBuilder().orderDesc(TAddFriendDao.Properties.Msgdate).list();
				if(afQuery.size() > 0) {
					for(TAddFriend af : afQuery) {
						TAddFriend taf = new TAddFriend(af);
						afArray.add(taf);
					}
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Sets every incoming friend-request record (dir MD_TOME) to MS_READ_CLEAR_BADGE, whatever its
	 * current state, and reports DCRT_YES even when there were none.
	 */
	public void clearAddFriendBadge(final DBMgrCompletion completion) {
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<TAddFriend> afQuery = daoSession.getTAddFriendDao().queryBuilder()
						.where(TAddFriendDao.Properties.Dir.eq(DBConst.MD_TOME))
						.orderAsc(TAddFriendDao.Properties.Fid).build().list();
				 final int row = afQuery.size();
				 if(row > 0) {
					 daoSession.getDatabase().beginTransaction();
					 try {
						 for(int loop = 0;loop < row;loop ++) {
							 TAddFriend af = afQuery.get(loop);
							 af.setMsgstate(DBConst.MS_READ_CLEAR_BADGE);
							 daoSession.getTAddFriendDao().update(af);
						 }
						 daoSession.getDatabase().setTransactionSuccessful();
					  }finally {
						  daoSession.getDatabase().endTransaction();
					  }
				 }
				 if(completion != null) {
					 handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, null, 0);
						}
					});
				 }
			}
		});
	}
	/**
	 * Inserts a message into the first chat of the same chattype, whatever its partner key, and
	 * creates a chat with chatwith 0 when none exists. The duplicate check, encryption,
	 * transaction and write-back follow insertAMessage.
	 */
	public void insertAMessageByCTGroup(final TMessage msg,final DBMgrCompletion completion) {
		if (this.dbExecutor == null || msg == null) {
            if (completion != null) {
            	completion.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
            }
            return;
        }
		// Stays 0 and is captured by the task; it is used only when a new chat is created.
		long chatwith = 0L;
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Boolean bIsExist = false;
                long cid = 0;
                // Only chattype is matched, so every message of one chattype sent through this
                // method is filed into one chat.
                List<TChat> chatArray = daoSession.getTChatDao().queryBuilder().where(
                       TChatDao.Properties.Chattype.eq(msg.getChattype())).limit(1).build().list();
               
                if(chatArray != null && chatArray.size() > 0) {
                	bIsExist = true;
                	TChat c = chatArray.get(0);
                	cid = c.getCid();
                	List<TMessage> msgArray = daoSession.getTMessageDao().queryBuilder().where(
                            TMessageDao.Properties.Cid.eq(cid),
                            TMessageDao.Properties.Messageid.eq(msg.getMessageid()),
                            TMessageDao.Properties.Fromgk.eq(msg.getFromgk())
                            ).limit(1).build().list();
                	if (msgArray != null && msgArray.size() > 0) {
                		if(completion != null) {
                			handler.post(new Runnable() {
								
								@Override
								public void run() {
									completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_MSGID_EXISTS, null, 0);
								}
							});
                		}
                		return;
                    }
                }
                
                //开启事务
                daoSession.getDatabase().beginTransaction();
                long mid = 0;
                TChat c = null;
                try {
                	if(false == bIsExist) {
                		c = new TChat();
                	    c.setChatwith(chatwith);
                	    c.setChattype(msg.getChattype());
                	    cid = daoSession.getTChatDao().insert(c);
                	}
                	TMessage tmsg = new TMessage(msg);
                	tmsg.setMid(null);
                	tmsg.setCid(cid);
                	String encryptStr = XFrameMgr.instance(ctx).encryptTypeD1AndBase64(tmsg.getMessage());
                	tmsg.setMessage(encryptStr);
                	mid = daoSession.getTMessageDao().insert(tmsg);
                	//设置事务成功
                	daoSession.getDatabase().setTransactionSuccessful();
        	    }
                finally {
                	 //结束事务
                	 daoSession.getDatabase().endTransaction();
                }
                if (completion != null) {  	
                    msg.setCid(cid);
                    msg.setMid(mid);
                    handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DCRT_YES, msg, 0);
						}
					});              
                    
                }
			}
		});
		
		
	}
	/**
	 * Upserts one room by roomid, keeping the stored oid so that update() rewrites the existing
	 * row. Runs without a transaction.
	 */
	public void updateARoom(final TChatRoom room,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || room == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// The row written is a new TChatRoom, so the oid set below does not reach the
				// caller's room.
				TChatRoom mroom= new TChatRoom(room);
				
				List<TChatRoom> roomQuery = daoSession.getTChatRoomDao().queryBuilder()
						.where(TChatRoomDao.Properties.Roomid.eq(room.getRoomid()))
						  .limit(1).build().list();
				if(roomQuery != null && roomQuery.size() > 0) {
					mroom.setOid(roomQuery.get(0).getOid());
					daoSession.getTChatRoomDao().update(mroom);
				} else {
					mroom.setOid(null);
					daoSession.getTChatRoomDao().insert(mroom);
				}
				
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
		
	}
	/**
	 * Batch form of updateARoom, run in one transaction.
	 */
	public void batchUpdateRooms(final ArrayList<TChatRoom> roomList,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || roomList == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					for(TChatRoom room : roomList) {
						TChatRoom mroom = new TChatRoom(room);
						
						List<TChatRoom> roomQuery = daoSession.getTChatRoomDao().queryBuilder()
								.where(TChatRoomDao.Properties.Roomid.eq(room.getRoomid()))
								  .limit(1).build().list();
						if(roomQuery != null && roomQuery.size() > 0) {
							mroom.setOid(roomQuery.get(0).getOid());
							daoSession.getTChatRoomDao().update(mroom);
						} else {
							mroom.setOid(null);
							daoSession.getTChatRoomDao().insert(mroom);
						}
					}
					daoSession.getDatabase().setTransactionSuccessful();
				}finally {
					daoSession.getDatabase().endTransaction();
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * For each room, in one transaction, deletes the room, its members, its chat (chattype CMT_P2Q
	 * with chatwith equal to the roomid) and its messages (togk equal to the roomid). These keys
	 * match how insertAMessage files a room message, taking togk as chatwith.
	 */
	public void removeRooms(final ArrayList<TChatRoom> roomList,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || roomList == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					for(TChatRoom room : roomList) {
						String selection = "ROOMID=?";
						String []sArr = {String.valueOf(room.getRoomid())};
						daoSession.getDatabase().delete("T_ChatRoom", selection, sArr);
						daoSession.getDatabase().delete("T_RoomMember", selection, sArr);
						
						String selection1 = "CHATWITH=? AND CHATTYPE=?";
						// The same two values serve both the T_Chat and T_Message deletes, bound
						// in order to CHATWITH or TOGK and then CHATTYPE.
						String []sArr1 = {String.valueOf(room.getRoomid()),String.valueOf(DBConst.CMT_P2Q)};
						daoSession.getDatabase().delete("T_Chat", selection1, sArr1);
						
						String secletionMsg = "TOGK=? AND CHATTYPE=?";
						daoSession.getDatabase().delete("T_Message", secletionMsg, sArr1);
						
					}
					daoSession.getDatabase().setTransactionSuccessful();
				}finally {
					daoSession.getDatabase().endTransaction();
				}
				
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
				
			}
		});
	}
	/**
	 * Replaces roomArray's contents with new objects for every stored room, in oid order.
	 */
	public void loadRooms(final ArrayList<TChatRoom> roomArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || roomArray == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				roomArray.clear();
				List<TChatRoom> roomQuery = daoSession.getTChatRoomDao().queryBuilder()
						.orderAsc(TChatRoomDao.Properties.Oid).build().list();
				if(roomQuery != null && roomQuery.size() > 0) {
					for(TChatRoom room : roomQuery) {
						TChatRoom troom = new TChatRoom(room);
						roomArray.add(troom);
					}
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Rebuilds roomMembersDict from every stored member, keyed as "roomid.globalkey".
	 */
	public void loadRoomMembers(final Map<String,TRoomMember> roomMembersDict,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || roomMembersDict == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				roomMembersDict.clear();
				List<TRoomMember> roomQuery = daoSession.getTRoomMemberDao().loadAll();
				if(roomQuery != null && roomQuery.size() > 0) {
					for(TRoomMember roomMember : roomQuery) {
						TRoomMember tmber = new TRoomMember(roomMember);
						// Example: roomid 12 and globalkey 3456 give "12.3456". A repeated pair
						// keeps the last row read.
						String key = tmber.getRoomid() + "." + tmber.getGlobalkey();
						roomMembersDict.put(key, tmber);
					}
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Upserts one member keyed by the pair (globalkey, roomid), keeping the stored rid. Runs
	 * without a transaction.
	 */
	public void updateARoomMember(final TRoomMember member,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || member == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				TRoomMember mbreo = new TRoomMember(member);
				List<TRoomMember> roomQuery = daoSession.getTRoomMemberDao().queryBuilder()
						                    .where(TRoomMemberDao.Properties.Globalkey.eq(member.getGlobalkey()),TRoomMemberDao.Properties.Roomid.eq(member.getRoomid()))
						                    .limit(1).build().list();
				if(roomQuery != null && roomQuery.size() > 0) {
					mbreo.setRid(roomQuery.get(0).getRid());
					daoSession.getTRoomMemberDao().update(mbreo);
				} else {
					mbreo.setRid(null);
					daoSession.getTRoomMemberDao().insert(mbreo);
				}
				
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
				
			}
		});
	}
	/**
	 * Batch form of updateARoomMember, run in one transaction.
	 */
	public void batchUpdateRoomMembers(final ArrayList<TRoomMember> memberList,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || memberList == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					for(TRoomMember member : memberList) {
						TRoomMember mrbemem = new TRoomMember(member);
						List<TRoomMember> roomQuery = daoSession.getTRoomMemberDao().queryBuilder()
		                    .where(TRoomMemberDao.Properties.Globalkey.eq(member.getGlobalkey()),TRoomMemberDao.Properties.Roomid.eq(member.getRoomid()))
		                    .limit(1).build().list();
				        if(roomQuery != null && roomQuery.size() > 0) {
					        mrbemem.setRid(roomQuery.get(0).getRid());
					        daoSession.getTRoomMemberDao().update(mrbemem);
				        } else {
					        mrbemem.setRid(null);
					        daoSession.getTRoomMemberDao().insert(mrbemem);
				        }
					}
					daoSession.getDatabase().setTransactionSuccessful();
				}finally {
					daoSession.getDatabase().endTransaction();
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Deletes members by roomid and globalkey in one transaction, and reports DCRT_YES even if
	 * nothing matched.
	 */
	public void removeRoomMembers(final ArrayList<TRoomMember> memberList,final DBMgrCompletion completion) {
		if(this.dbExecutor == null || memberList == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					for(TRoomMember member : memberList) {
						String selection = "ROOMID=? AND GLOBALKEY=?";
						String []sArr = {String.valueOf(member.getRoomid()),String.valueOf(member.getGlobalkey())}; 
						daoSession.getDatabase().delete("T_RoomMember", selection, sArr);
					}
					daoSession.getDatabase().setTransactionSuccessful();
				}finally {
					daoSession.getDatabase().endTransaction();
				}
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	/**
	 * Applies room data from two JSON arrays in one transaction. Each fullArray entry replaces a
	 * room's basic data and its whole member list. Each stepArray entry may refresh the basic data
	 * and then applies member deletions and updates derived from its "step" items.
	 */
	public void webUpdateRooms(final JSONArray fullArray,final JSONArray stepArray,final DBMgrCompletion completion) {
		if(this.dbExecutor == null) {
			if(completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		// Counted on the caller's thread, so an update with both arrays null or empty fails
		// synchronously with DCRT_NO and no task is queued.
		int nTotalCount = 0;		
		if (fullArray != null && fullArray.length() > 0) {
			nTotalCount += fullArray.length();
		}
		if (stepArray != null && stepArray.length() > 0) {
			nTotalCount += stepArray.length();
		}
		if (nTotalCount == 0) {
			if (completion != null) {
				completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
			}
			return;
		}
		
		this.dbExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				daoSession.getDatabase().beginTransaction();
				try {
					if (fullArray != null && fullArray.length() > 0) {
						for (int loop = 0; loop < fullArray.length(); loop ++) {
							JSONObject jfObj = fullArray.optJSONObject(loop);
							// Entries that are not JSON objects are skipped.
							if (jfObj == null) continue;
							
							// optInt returns 0 when "roomid" is missing, so such an entry is
							// handled as room 0.
							int roomid = jfObj.optInt("roomid");
							JSONObject basic = jfObj.optJSONObject("basic");
							
							List<TChatRoom> roomQuery = daoSession.getTChatRoomDao().queryBuilder()
									.where(TChatRoomDao.Properties.Roomid.eq(roomid))
									.limit(1).build().list();
							// Built from defaults plus the "basic" object. On update every column
							// is rewritten with these values, not merged with the stored row.
							TChatRoom mroom = new TChatRoom();
							mroom.initDefault();
							mroom.dataFromJson(basic);
							if(roomQuery != null && roomQuery.size() > 0) {
								mroom.setOid(roomQuery.get(0).getOid());
								daoSession.getTChatRoomDao().update(mroom);
							} else {
								mroom.setOid(null);
								mroom.setRoomid(roomid);
								daoSession.getTChatRoomDao().insert(mroom);
							}
							
							String selection1 = "ROOMID=?";
							String []sArr = {String.valueOf(roomid)};
							// All of the room's members are deleted and then inserted again from
							// "member", so members missing from the array are dropped.
							daoSession.getDatabase().delete("T_RoomMember", selection1, sArr);
							
							JSONArray memberArray = jfObj.optJSONArray("member");
							if (memberArray != null && memberArray.length() > 0) {
								for (int i = 0; i < memberArray.length(); i ++) {
									JSONObject memberJob = memberArray.optJSONObject(i);
									TRoomMember member = new TRoomMember();
									member.initDefault();
									member.dataFromJson(memberJob);
									// Setting roomid and a null rid files each member under this
									// room with a fresh key, whatever the JSON held.
									member.setRoomid(roomid);
									member.setRid(null);
									daoSession.getTRoomMemberDao().insert(member);
								}
							}
						}
					}
					
					if (stepArray != null && stepArray.length() > 0) {
						
						for (int loop = 0; loop < stepArray.length(); loop++) {
							JSONObject jsObj = stepArray.optJSONObject(loop);
							if (jsObj == null)
								continue;

							int roomid = jsObj.optInt("roomid");

							// A positive "bc" makes the code upsert the room from "basic";
							// otherwise the room row is left untouched.
							int bcount = jsObj.optInt("bc");
							if (bcount > 0) {
								JSONObject bsObj = jsObj.optJSONObject("basic");
								List<TChatRoom> roomQuery = daoSession
										.getTChatRoomDao().queryBuilder()
										.where(TChatRoomDao.Properties.Roomid
												.eq(roomid)).limit(1).build()
										.list();
								TChatRoom mroom = new TChatRoom();
								mroom.initDefault();
								mroom.dataFromJson(bsObj);
								if (roomQuery != null && roomQuery.size() > 0) {
									mroom.setOid(roomQuery.get(0).getOid());
									daoSession.getTChatRoomDao()
											.update(mroom);
								} else {
									mroom.setOid(null);
									daoSession.getTChatRoomDao()
											.insert(mroom);
								}
							}

							JSONArray stepItems = jsObj
									.optJSONArray("step");
							JSONArray memberArray = jsObj
									.optJSONArray("member");
							// The step items are reduced to actions per member. Types 2, 5 and 6
							// put a globalkey into bigstep, where the first item for a key wins.
							// Type 4 takes the key out of bigstep and puts it into removestep.
							// Other types are ignored.
							ArrayList<TRoomStepVer> bigstep = new ArrayList<TRoomStepVer>();
							ArrayList<TRoomStepVer> smallstep = new ArrayList<TRoomStepVer>();
							ArrayList<TRoomStepVer> removestep = new ArrayList<TRoomStepVer>();
							for (int idx = 0; stepItems != null && idx < stepItems.length(); idx++) {
								JSONObject temp = stepItems.optJSONObject(idx);
								if (temp == null)
									continue;
								int type = temp.optInt("type");
								long globalkey = temp.optInt("globalkey");
								int ver = temp.optInt("ver");

								// Example: items [type 2 key 7, type 4 key 7] leave bigstep empty
								// and removestep holding 7, so member 7 is deleted.
								if (type == 2 || type == 5 || type == 6) {

									Boolean bisExist = false;
									for (TRoomStepVer v1 : bigstep) {
										if (v1.globalkey == globalkey) {
											bisExist = true;
											break;
										}
									}
									if (false == bisExist) {
										TRoomStepVer sv = new TRoomStepVer();
										sv.globalkey = globalkey;
										sv.ver = ver;
										sv.type = type;
										bigstep.add(sv);
									}
								} else if (type == 4) {

									for (int i = smallstep.size() - 1; i >= 0; i--) {
										TRoomStepVer v1 = smallstep.get(i);
										if (v1.globalkey == globalkey) {
											smallstep.remove(i);
										}
									}
									for (int i = bigstep.size() - 1; i >= 0; i--) {
										TRoomStepVer v1 = bigstep.get(i);
										if (v1.globalkey == globalkey) {
											bigstep.remove(i);
											break;
										}
									}
									Boolean bisExist = false;
									for (TRoomStepVer v1 : removestep) {
										if (v1.globalkey == globalkey) {
											bisExist = true;
											break;
										}
									}
									if (false == bisExist) {
										TRoomStepVer sv = new TRoomStepVer();
										sv.globalkey = globalkey;
										sv.ver = ver;
										sv.type = type;
										removestep.add(sv);
									}
								}
							}

							// Deletions run before updates. A key in both lists, from items [type
							// 4 key 7, type 2 key 7], is deleted first and then finds no row to
							// update.
							for (TRoomStepVer v : removestep) {
								String selection1 = "ROOMID=? AND GLOBALKEY=?";
								String[] sArr = { String.valueOf(roomid),
										String.valueOf(v.globalkey) };
								daoSession.getDatabase().delete(
										"T_RoomMember", selection1, sArr);
							}
							// For each key in bigstep, the matching object in "member" replaces
							// that stored member's columns. A key with no stored row, or with no
							// matching object, changes nothing, because this path never inserts.
							for (TRoomStepVer v : bigstep) {
								for (int i = 0; memberArray != null && i < memberArray.length(); i++) {
									JSONObject memberJob = memberArray
											.optJSONObject(i);
									if (memberJob == null)
										continue;

									long globalkey = memberJob
											.optLong("globalkey");
									if (globalkey == v.globalkey) {
										TRoomMember member = new TRoomMember();
										member.initDefault();
										member.dataFromJson(memberJob);
										member.setRoomid(roomid);
										member.setRid(null);
										List<TRoomMember> roomQuery = daoSession
												.getTRoomMemberDao()
												.queryBuilder()
												.where(TRoomMemberDao.Properties.Globalkey
														.eq(member
																.getGlobalkey()),
														TRoomMemberDao.Properties.Roomid
																.eq(member
																		.getRoomid()))
												.limit(1).build().list();
										if (roomQuery != null
												&& roomQuery.size() > 0) {
											// rid, reset to null above, is taken from the stored
											// row so that update() rewrites that row.
											member.setRid(roomQuery.get(0)
													.getRid());
											daoSession.getTRoomMemberDao()
													.update(member);
										}

										// Stops at the first member object with this key.
										break;
									}
								}
							}
						}
						
					}
					
					// Committing here makes the changes from fullArray and stepArray visible
					// together; a throw anywhere above rolls all of them back and no completion is
					// posted.
					daoSession.getDatabase().setTransactionSuccessful();
				} finally {
					daoSession.getDatabase().endTransaction();
				}
				
				if(completion != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
						}
					});
				}
			}
		});
	}
	
}
