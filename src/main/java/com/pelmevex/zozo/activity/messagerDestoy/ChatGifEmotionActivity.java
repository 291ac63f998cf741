/*
 * Shows an animated emoticon message on a 30-second countdown. The GIF is looked up from the
 * message text in two asset sets and loaded from the app assets. As soon as the screen opens, the
 * message is reported read if it is incoming and is marked destroyed. A one-second handler chain
 * counts down in the time view and closes the activity at zero.
 */
package com.pelmevex.zozo.activity.messagerDestoy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.message.XReadStateModel;
import com.pelmevex.zozo.view.emoji.EmotionsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatGifEmotionActivity extends Activity {
    protected Map<Long, XReadStateModel> sendReadStateQueueDict = new HashMap<>();

    private Handler handler = new Handler();

    /**
     * Seconds shown by the countdown; the activity finishes on the tick after the count reaches
     * zero, about 31 seconds after onCreate.
     */
    private int time = 30;
    XMessageModel msg;
    GifImageView imageView;
    protected TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_gig_emotion);

        msg = (XMessageModel)getIntent().getSerializableExtra("message");

        imageView = (GifImageView)findViewById(R.id.message_image);

        timeView = (TextView) findViewById(R.id.timeView);
        // The countdown starts before the image loads, so it runs even if the GIF cannot be
        // opened.
        setTime();

        // The kulou set is tried first, and the niu set only when that lookup yields nothing; each
        // name found gets its folder prefix to form an asset path.
        String faceName =EmotionsUtils.instance(this).kulouForName(msg.getMessage());

        if (faceName == null || faceName.length() == 0) {
            String niuName = EmotionsUtils.instance(this).niuForName(msg.getMessage());
            faceName = (niuName == null || niuName.length() == 0) ? null : "niu/"+niuName;
        }else {
            faceName = "kulou/"+faceName;
        }

        // When neither set has a match, a fixed kulou GIF is shown instead.
        if (faceName == null || faceName.length() == 0) {
            faceName = "kulou/kulou_angry.gif";
        }

        GifDrawable gifFromAssets = null;
        // If the asset cannot be read, the error is logged and the view stays empty; the read and
        // destroy steps below still run.
        try {
            gifFromAssets = new GifDrawable( getAssets(), faceName);
            imageView.setImageDrawable(gifFromAssets);
        }catch (IOException e){
            e.printStackTrace();
        }


        // The map is new for each activity, so this always creates the single entry keyed by the
        // message id.
        XReadStateModel readState = sendReadStateQueueDict.get(msg.getMessageid());
        if(readState == null){
            readState = new XReadStateModel();
            readState.msg = msg;
            readState.bHandled = false;
            sendReadStateQueueDict.put(msg.getMessageid(), readState);
        }
        if(msg.getMsgdir() == DBConst.MD_TOME) {
            MsgMgr.instance(this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);

        }
        MsgMgr.instance(this).setMessageDestoryed(msg);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so that finish and view updates do not run after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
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

    private void startAnimal(){
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        timeView.startAnimation(animationSet);
    }
}
