package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.CacheMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Tweet;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Writes a post for the work circle (E1_TweetActivity / E1_WorkCycleActivity): the text goes to
 * topicpost:post; the new post comes back to the list as TWEET_ACTION_ADD. Unsent text is kept as
 * the user's draft (CacheMgr) and offered again next time.
 */
public class E1_1_TweetSendActivity extends BackActivity {

    /**
     * The unsent text of a post.
     */
    public static class TweetDraft implements Serializable {
        private String input = "";

        public TweetDraft() {
        }

        public TweetDraft(String text) {
            input = text;
        }

        public boolean isEmpty() {
            return input.isEmpty();
        }

        public String getInput() {
            return input;
        }
    }

    private EditText editContent;
    private boolean isSending = false;
    private boolean sent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e1_1_activity_tweet_send);
        setTitle(R.string.act_tweetsend_title);
        editContent = (EditText) findViewById(R.id.enter_content);
        editContent.setText(CacheMgr.loadTweetDraft(this, Login.instance().globalkey).getInput());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!sent) {
            CacheMgr.saveTweetDraft(this, new TweetDraft(editContent.getText().toString()), Login.instance().globalkey);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void send() {
        final String content = editContent.getText().toString().trim();
        if (content.length() == 0) {
            showMiddleToast(R.string.act_tweetsend_empty);
            return;
        }
        if (isSending) {
            return;
        }
        isSending = true;
        showProgressBar(true);
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("type", "post");
        args.put("globalkey", Login.instance().globalkey);
        args.put("session", Login.instance().websession);
        args.put("message", content);
        WebMgr.instance().request_Tweet_DoTweet(args, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                isSending = false;
                showProgressBar(false);
                if (error != 0 || json.optInt("status") != 1) {
                    showMiddleToast(R.string.send_feedback_faild);
                    return;
                }
                sent = true;
                CacheMgr.saveTweetDraft(E1_1_TweetSendActivity.this, new TweetDraft(), Login.instance().globalkey);
                Intent data = new Intent();
                JSONObject jobj = json.optJSONObject("data");
                if (jobj != null) {
                    Tweet.TweetObject tweet = new Tweet.TweetObject();
                    tweet.fromJson(jobj);
                    data.putExtra(E1_TweetActivity.TWEET_ACTION, E1_TweetActivity.TWEET_ACTION_ADD);
                    data.putExtra(E1_TweetActivity.TWEET_ACTION_DATA, tweet);
                }
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void done() {
            }
        });
    }
}
