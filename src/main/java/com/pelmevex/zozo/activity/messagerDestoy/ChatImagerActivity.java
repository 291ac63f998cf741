/*
 * Shows an image message on a ten-second countdown and then closes. On create it loads the
 * picture, preferring a local cached file over the remote URL. It then reports the message read if
 * it is incoming, marks it destroyed, and starts the one-second handler countdown. onDestroy stops
 * the countdown and deletes the cached picture file.
 */
package com.pelmevex.zozo.activity.messagerDestoy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.message.XReadStateModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatImagerActivity extends Activity {
    protected Map<Long, XReadStateModel> sendReadStateQueueDict = new HashMap<>();
    protected TextView timeView;
    protected ImageView imageView;
    protected XMessageModel message;
    private Handler handler = new Handler();

    /**
     * Countdown start in seconds. With one-second ticks the view shows 9 after the first second
     * and 0 after the tenth, and the activity finishes about 11 seconds after setTime.
     */
    private int time = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_imager);

        message = (XMessageModel)getIntent().getSerializableExtra("message");

        imageView = (ImageView)findViewById(R.id.message_image);

        timeView = (TextView) findViewById(R.id.timeView);

        setImageData(message);

        // The map is new for each activity, so this always creates the single entry keyed by the
        // message id before it is passed to MsgMgr.
        XReadStateModel readState = sendReadStateQueueDict.get(message.getMessageid());
        if(readState == null){
            readState = new XReadStateModel();
            readState.msg = message;
            readState.bHandled = false;
            sendReadStateQueueDict.put(message.getMessageid(), readState);
        }
        if(message.getMsgdir() == DBConst.MD_TOME) {
            MsgMgr.instance(this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
            Log.e("[ZOZO]","已读");

        }
        // The message is marked destroyed right after display starts, whichever way it was sent,
        // and before the countdown begins.
        MsgMgr.instance(this).setMessageDestoryed(message);
        setTime();
    }

    public void setImageData(XMessageModel model){
        message.imgPhoto = null;
        String msgPath = MsgMgr.instance(null).getLocalPicturePath(message.getFromgk(), message.getMessageid());
        File cacheFile = new File(msgPath);
        if(cacheFile.exists() && cacheFile.isFile()){
            String imageUrl_cache = "file://" + msgPath;
            ImageLoader.getInstance().displayImage(imageUrl_cache, imageView);
        }
        else {
            String imageUrl_bigger = WebMgr.instance().composeMsgPicPath(message.url);
            ImageLoader.getInstance().displayImage(imageUrl_bigger, imageView);
        }
    }

    public void setTime (){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(time <= 0){
                    finish();
                }else{
                    time --;
                    setTime ();
                    timeView.setText(""+time);
                    startAnimal();
                }
            }
        },1000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed first, so no queued runnable calls finish or touches the views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Deleting the cached picture leaves no local copy of the viewed image once the screen
        // closes.
        String msgPath = MsgMgr.instance(null).getLocalPicturePath(message.getFromgk(), message.getMessageid());
        File cacheFile = new File(msgPath);
        if(cacheFile.exists())cacheFile.delete();
    }

    private void startAnimal(){
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        timeView.startAnimation(animationSet);
    }

}
