/*
 * Builds chat cells for red-bag messages by inflating a sent or received layout and filling a name
 * line and a text line from a JSON payload in the message. The static inflater does all parsing
 * and text setup before it sets direction and room, so render only defers to the base cell. The
 * cover image found after inflation is exposed so callers can attach click handling to it.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.message.XMessageModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCellRedBagView extends BaseMsgCellView {

    private static String TAG = "MsgCellRedBagView";

    private ImageView redBagCover;

    /**
     * 现金红包：0 密码红包：3 问答红包：4
     */
    public static MsgCellRedBagView inflater(Context context, ViewGroup root, boolean fromMe, boolean isRoom, XMessageModel msg) {
        // The layout is picked by direction; the cast below requires the root element of both
        // layouts to be this class.
        int layoutId = fromMe ? R.layout.msgcell_redbag_fromme_item : R.layout.msgcell_redbag_tome_item;
        MsgCellRedBagView redBagView = (MsgCellRedBagView) LayoutInflater
                .from(context).inflate(layoutId, root, false);
        TextView red_bag_tv_name = (TextView) redBagView.findViewById(R.id.name);
        TextView red_bag_tv_bless = (TextView) redBagView.findViewById(R.id.bless);
        try {

            // The first character is dropped before parsing. An empty message is parsed as empty
            // text, which fails as a JSONException handled below.
            String mMessageContent = msg.getMessage().isEmpty() ? "" : msg.getMessage().substring(1);
            // Key "n" fills the name and "o" picks the branch. optInt gives 0 when "o" is missing,
            // so such a payload is shown as type 0 and reads "v". Any other value of "o" leaves
            // both text views as the layout set them.
            JSONObject mjSONObject = new JSONObject(mMessageContent);
            String n = mjSONObject.optString("n");/*name*/
            int o = mjSONObject.optInt("o");/*red bag type*/
            Log.e(TAG, "发给我的红包数据" + mMessageContent);
            switch (o) {
                case 0:
                    String v = mjSONObject.optString("v");/*bless*/
                    red_bag_tv_bless.setText(v);
                    if (fromMe) {
                        red_bag_tv_name.setText(n + "的现金红包");
                    } else {
                        red_bag_tv_name.setText(n + "的现金红包");
                    }
                    break;
                case 3:

                    // Types 3 and 4 both read key "a" and put the question label in front of it,
                    // so "a":"x" shows as that label followed by x.
                    String q_3 = mjSONObject.optString("a");
                    red_bag_tv_bless.setText("问题： " + q_3);
                    if (fromMe) {

                        red_bag_tv_name.setText(n + "的密码红包");
                    } else {
                        Log.e(TAG, "发给我的红包数据" + mMessageContent);
                        red_bag_tv_name.setText(n + "的密码红包");
                    }
                    break;

                case 4:
                    String q_4 = mjSONObject.optString("a");
                    red_bag_tv_bless.setText("问题： " + q_4);
                    if (fromMe) {

                        red_bag_tv_name.setText(n + "的问答红包");
                    } else {
                        Log.e(TAG, "发给我的红包数据" + mMessageContent);
                        red_bag_tv_name.setText(n + "的问答红包");
                    }
                    break;
            }
        } catch (JSONException e) {
            // On a parse failure the cell is still returned with direction and room set, but the
            // name and text keep their inflated values.
            e.printStackTrace();
        }
        redBagView.setIsFromMe(fromMe);
        redBagView.setIsRoom(isRoom);
        return redBagView;
    }

    public MsgCellRedBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here because onFinishInflate runs inside inflate, before the static inflater
        // gets the view back.
        redBagCover = (ImageView) findViewById(R.id.chat_redBag_click);
    }

    @Override
    public void render(XMessageModel message, Context context) {
        super.render(message, context);
    }

    public ImageView getRedBagCover() {
        return redBagCover;
    }
}
