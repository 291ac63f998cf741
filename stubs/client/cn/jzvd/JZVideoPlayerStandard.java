// Stand-in for cn.jzvd.JZVideoPlayerStandard of jiaozivideoplayer (not served): the player
// with a cover picture (thumbImageView, shown until the video plays) and a title line.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JZVideoPlayerStandard extends JZVideoPlayer {
    public ImageView thumbImageView;
    protected TextView titleTextView;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbImageView.setBackgroundColor(Color.BLACK);
        // Between the video surface and the play button.
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
    }

    @Override
    protected void setState(int state) {
        super.setState(state);
        if (thumbImageView != null) {
            thumbImageView.setVisibility(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE
                    ? View.GONE : View.VISIBLE);
        }
    }
}
