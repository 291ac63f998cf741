/*
 * Turns a mixed list of hint objects and combined-notification messages into list rows for an
 * Android AdapterView. getItemViewType sorts each entry into one of four cell kinds, first by
 * class and then by message type, and getView uses that kind to pick a render method. The message
 * renderers drop the first two characters of the message text and parse the rest as JSON. From it
 * they fill a title, a content text and, for the three-text cell, a right-hand text. Each bound
 * row forwards clicks to the delegate with its position and message. The adapter keeps its own
 * copy of the entries, filled by the constructor or by resetMsgArray.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.MsgCenterCellDelegate;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.message.MsgCellHintView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合通知(会议，投票，日报，周报等)
 */
public class C2_ComNotiAdapter extends BaseAdapter {

    /**
     * Cached views of an inflated c2_title_content row, stored as the row's tag so a recycled row
     * skips the findViewById lookups.
     */
    static class TitleContentViewHolder {
        TextView title;
        TextView content;
    }

    /**
     * Same as TitleContentViewHolder, but for c2_title_content_rtext rows, with the extra rtext
     * view.
     */
    static class TitleContentRTextViewHolder {
        TextView title;
        TextView content;
        TextView rtext;
    }

    /**
     * Each constant's ordinal is the view type reported to the list, so the order and count of the
     * constants must stay in step with getViewTypeCount.
     */
    private enum ComNotiCellType {
        CNCT_INVALID,
        CNCT_HINT,
        CNCT_TEXT_CONTENT,  // 投票，审批，领导信箱
        CNCT_TEXT_CONTENT_RTEXT  // 公告，会议，工作汇报
    }

    private LayoutInflater mLayoutInflater = null;
    // 消息model构成的数组
    private ArrayList<Object> msgArray = new ArrayList<Object>();
    // msgArray点击事件代理
    private MsgCenterCellDelegate delegate = null;
    // 上下文环境
    private Context ctx = null;

    /**
     * Copies the given entries into the adapter's own list rather than keeping the caller's list;
     * a null array leaves the list empty.
     */
    public C2_ComNotiAdapter(Context context, MsgCenterCellDelegate theDelegate, ArrayList<Object> array){

        ctx = context;
        mLayoutInflater = LayoutInflater.from(context);
        delegate = theDelegate;

        if (array != null) {
            msgArray.clear();
            msgArray.addAll(array);
        }
    }

    /**
     * A null array keeps the current entries. This method does not call notifyDataSetChanged, so
     * the visible rows change only once the list is refreshed elsewhere.
     */
    public void resetMsgArray(ArrayList<Object> array) {
        if (array != null) {
            msgArray.clear();
            msgArray.addAll(array);
        }
    }

    @Override
    public int getCount() {
        // 个数
        if (msgArray == null) {
            return 0;
        }

        return msgArray.size();
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions give null instead of an IndexOutOfBoundsException.
        if (position >= getCount() || position < 0) {
            return null;
        }

        return msgArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 共有多少种不同的Cell
    @Override
    public int getViewTypeCount() {
        // There are four cell kinds, and the list keeps a separate recycle pool for each. That is
        // what lets the render methods cast a reused convertView to their own view class.
        return ComNotiCellType.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        // Anything that is neither a hint nor a listed message type stays CNCT_INVALID. getView
        // shows an empty view for it.
        ComNotiCellType cmType = ComNotiCellType.CNCT_INVALID;

        // Unlike getItem, there is no range check here, so position must be a valid index.
        Object obj = msgArray.get(position);
        // 提示栏
        if ( obj instanceof XHintStringModel) {
            cmType = ComNotiCellType.CNCT_HINT;
        }
        else if ( obj instanceof XMessageModel ) {
            // MessageModel, 具体分不同类型
            XMessageModel msgModel = (XMessageModel) obj;
            int msgType = msgModel.getMsgtype();
            switch (msgType){
                // A review message gets the two-text cell, but titleContentCellRender has no
                // branch for it, so its title and content stay empty strings.
                case DBConst.MMT_NOTI_COM_REVIEW:
                case DBConst.MMT_NOTI_COM_APPROVE:
                case DBConst.MMT_NOTI_COM_VOTE:
                case DBConst.MMT_NOTI_COM_ANONY_LETTER:
                    cmType = ComNotiCellType.CNCT_TEXT_CONTENT;
                    break;
                case DBConst.MMT_NOTI_COM_NOTICE:
                case DBConst.MMT_NOTI_COM_MEETING:
                case DBConst.MMT_NOTI_COM_WORKLOG:
                    cmType = ComNotiCellType.CNCT_TEXT_CONTENT_RTEXT;
                    break;

                default:
                    break;
            }
        }

        // For example, a meeting message returns 3, the ordinal of CNCT_TEXT_CONTENT_RTEXT, and a
        // hint returns 1.
        return cmType.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object obj = msgArray.get(position);
        int itemViewType = getItemViewType(position);
        // Maps the ordinal back to its constant. The value comes from getItemViewType, so it is
        // always within the enum's range.
        ComNotiCellType cmType = ComNotiCellType.values()[itemViewType];

        switch (cmType)
        {
            // 提示栏
            case CNCT_HINT:{
                XHintStringModel hintModel = (XHintStringModel) obj;
                convertView = hintCellRender(hintModel, position, convertView, parent);
            }
            break;

            case CNCT_TEXT_CONTENT:{
                convertView = titleContentCellRender((XMessageModel)obj, position, convertView, parent);
            }
            break;

            case CNCT_TEXT_CONTENT_RTEXT:{
                convertView = titleContentRTextCellRender((XMessageModel)obj, position, convertView, parent);
            }
            break;

            case CNCT_INVALID:{
                // Entries of no known kind get a blank plain View, or reuse the recycled one,
                // since only CNCT_INVALID rows share that pool.
                if (convertView == null) {
                    convertView = new View(ctx);
                }
            }
            break;
        }

        return convertView;
    }

    private View hintCellRender(XHintStringModel hintModel, int position, View convertView, ViewGroup parent) {

        MsgCellHintView hintView = null;

        if (convertView == null) {

            hintView = MsgCellHintView.inflater(ctx, parent);
        }
        else  {
            // A recycled view here came from a hint row, since the list reuses views only within
            // one view type.
            hintView = (MsgCellHintView)convertView;
        }

        hintView.setHintString(hintModel.dtstring);

        return hintView;
    }

    private View titleContentCellRender(XMessageModel msg, final int position, View convertView, ViewGroup parent) {

        TitleContentViewHolder holder = null;

        if (convertView == null)
        {
            // Inflates against parent to get its layout parameters without attaching, then caches
            // the two text views in a new holder on the tag.
            convertView = mLayoutInflater.inflate(R.layout.c2_title_content,
                    parent, false);

            holder = new TitleContentViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (TitleContentViewHolder) convertView.getTag();
        }


        short msgType = msg.getMsgtype();

        String titleString = "";
        String contentString = "";

        switch (msgType) {

            case DBConst.MMT_NOTI_COM_APPROVE: {
                // 审批
                try {
                    // The payload is two leading characters followed by JSON. Text of two
                    // characters or fewer is skipped, and the row shows empty strings.
                    if (msg.getMessage().length() > 2) {
                        String content = msg.getMessage().substring(2);
                        JSONObject obj = new JSONObject(content);
                        if (obj != null) {
                            String title = obj.optString("t");
                            String actor = obj.optString("u");
                            int status = obj.optInt("s");

                            // The second character picks the wording: '1' addresses the reader
                            // directly, and any other character names the actor taken from "u".
                            // For example, x1{"t":"A","s":2} yields title A and status 2, which
                            // gives the approved-for-you sentence ending in A.
                            char type = msg.getMessage().charAt(1);
                            if (type == '1') {
                                // Statuses 3, 2 and 4 each have a sentence. Any other status,
                                // including 0 when "s" is absent, leaves the content empty.
                                if (status == 3) {
                                    contentString = "您有一份待审批文档，标题:" + title;
                                } else if (status == 2) {
                                    contentString = "您提交的审批已审核通过，标题:" + title;
                                } else if (status == 4) {
                                    contentString = "您提交的审批被拒绝，标题:" + title;
                                }
                            }
                            else {
                                if (status == 2) {
                                    contentString = actor + "提交的审批已审核通过，标题:" + title;
                                } else if (status == 4) {
                                    contentString = actor + "提交的审批被拒绝，标题:" + title;
                                }
                            }

                            // The title is set whenever the JSON parses, even when no status
                            // matched.
                            titleString = "审批";
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON the exception is only printed, and the row shows an empty
                    // title and content.
                    e.printStackTrace();
                }
            }
            break;

            // 领导信箱通知
            case DBConst.MMT_NOTI_COM_ANONY_LETTER: {
                // 领导信箱
                if (msg.getMessage().length() > 2) {
                    String content = msg.getMessage().substring(2);
                    try {
                        JSONObject obj = new JSONObject(content);
                        if (obj != null) {
                            // Only a successful parse matters here; no JSON field is read.
                            contentString = "您有一份匿名信请查看";
                            titleString = "领导信箱";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case DBConst.MMT_NOTI_COM_VOTE: {

                // 投票
                if (msg.getMessage().length() > 2) {
                    String content = msg.getMessage().substring(2);
                    try {
                        JSONObject obj = new JSONObject(content);
                        if (obj != null) {

                            contentString = obj.optString("t");
                            titleString = "投票";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }

        // Both texts are set on every bind, empty or not, so a recycled row never keeps text from
        // the message it showed before.
        holder.title.setText(titleString);
        holder.content.setText(contentString);

        // A new listener on each bind captures this call's position and message, replacing the
        // listener left by an earlier bind of the recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 代理响应
                if (delegate != null) {
                    delegate.onItemClick(position, msg);
                }
            }
        });

        return  convertView;
    }

    private View titleContentRTextCellRender(XMessageModel msg, final int position, View convertView, ViewGroup parent) {

        TitleContentRTextViewHolder holder = null;

        if (convertView == null)
        {
            // Same inflate-and-cache pattern as the two-text cell, with the rtext view added.
            convertView = mLayoutInflater.inflate(R.layout.c2_title_content_rtext,
                    parent, false);

            holder = new TitleContentRTextViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.rtext = (TextView) convertView.findViewById(R.id.rtext);
            convertView.setTag(holder);
        } else {
            holder = (TitleContentRTextViewHolder) convertView.getTag();
        }


        short msgType = msg.getMsgtype();

        String titleString = "";
        String contentString = "";
        String rtextString = "";

        switch (msgType){

            case DBConst.MMT_NOTI_COM_WORKLOG: {

                // 工作汇报
                if (msg.getMessage().length() > 2) {
                    String content = msg.getMessage().substring(2);
                    try {

                        JSONObject obj = new JSONObject(content);
                        if (obj != null) {
                            String title;

                            // 周期
                            int periodT = obj.optInt("p");

                            // The "p" field picks the report name. A missing field reads as 0, and
                            // 0 or any value outside 1 to 4 falls back to the generic name. For
                            // example, p = 2 gives the title 周报 and the content 您有一份周报,请点击查看.
                            if (periodT == 1) {
                                title = "日报";
                            }
                            else if (periodT == 2) {
                                title = "周报";
                            }
                            else if (periodT == 3) {
                                title = "月报";
                            }
                            else if (periodT == 4) {
                                title = "年终汇报";
                            }
                            else {
                                title = "工作汇报";
                            }

                            // The right-hand text is a sender label plus "u", which optString
                            // turns into an empty string when the key is absent.
                            rtextString = "发送人："+obj.optString("u");
                            contentString = "您有一份" + title + ",请点击查看";

                            titleString = title;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case DBConst.MMT_NOTI_COM_MEETING: {

                // 会议通知
                if (msg.getMessage().length() > 2) {
                    String content = msg.getMessage().substring(2);
                    try {
                        JSONObject obj = new JSONObject(content);
                        if (obj != null) {
                            // Meeting and notice rows share the same shape, with "t" as content
                            // and the sender from "u"; they differ only in the title.
                            contentString = obj.optString("t");
                            rtextString = "发送人："+obj.optString("u");

                            titleString = "会议通知";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case DBConst.MMT_NOTI_COM_NOTICE: {
                // 公告
                if (msg.getMessage().length() > 2) {
                    String content = msg.getMessage().substring(2);
                    try {
                        JSONObject obj = new JSONObject(content);
                        if (obj != null) {
                            contentString = obj.optString("t");
                            rtextString = "发送人："+obj.optString("u");

                            titleString = "公告";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }

        holder.title.setText(titleString);
        holder.content.setText(contentString);
        // All three texts are reset on each bind, for the same reason as in the two-text cell.
        holder.rtext.setText(rtextString);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 代理响应
                if (delegate != null) {
                    delegate.onItemClick(position, msg);
                }
            }
        });

        return convertView;
    }
}
