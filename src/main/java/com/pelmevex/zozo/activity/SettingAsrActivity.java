/*
 * Shows and edits speech settings: the recognition language, the text-to-speech voice and whether
 * messages are read aloud automatically. The language and voice are stored in
 * SettingMgr.appSetting as ints and are mapped to Chinese labels for display. Tapping a row opens
 * SingleSelectActivity with the current index, label, option list and a tag (1 for recognition, 2
 * for voice). onActivityResult uses the returned tag to decide which setting to store and then
 * saves it. The toggle writes the auto-read flag straight through SettingMgr.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;

public class SettingAsrActivity extends BackActivity {
    private TextView asr_text;
    private TextView tts_text;
    private ToggleButton btn_switch_autotts;

    /**
     * Both pickers use this one request code; the "sstag" value in the result tells them apart.
     */
    private final int RESULT_REQUEST_SELECT = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_asr);

        asr_text = (TextView)findViewById(R.id.asr_text);
        tts_text = (TextView)findViewById(R.id.tts_text);

        View asrsetting = findViewById(R.id.asrsetting);
        View ttssetting = findViewById(R.id.ttssetting);

        String mask = "普通话";
        // Index to label: 0, or any value other than 1 to 3, keeps the default "普通话"; for example
        // 2 shows "四川话".
        switch (SettingMgr.instance(this).appSetting.nasrlang) {
            case 1:
                mask = "粤语";
                break;
            case 2:
                mask = "四川话";
                break;
            case 3:
                mask = "英文";
                break;
        }
        String ttsmask = "普通女声";
        // The same mapping applies to the voice index, with "普通女声" as the label for 0 and for any
        // value outside 1 to 3.
        switch (SettingMgr.instance(this).appSetting.nttsspeaker) {
            case 1:
                ttsmask = "普通男声";
                break;
            case 2:
                ttsmask = "情感合成男声";
                break;
            case 3:
                ttsmask = "情感合成女声";
                break;
        }
        asr_text.setText(mask);
        tts_text.setText(ttsmask);

        asrsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(  SettingAsrActivity.this , SingleSelectActivity.class);

                // The label is recomputed on each click, so the picker receives the value saved
                // most recently, including one changed by a previous pick.
                String mask = "普通话";
                switch (SettingMgr.instance(SettingAsrActivity.this).appSetting.nasrlang) {
                    case 1:
                        mask = "粤语";
                        break;
                    case 2:
                        mask = "四川话";
                        break;
                    case 3:
                        mask = "英文";
                        break;
                }
                // Each array index equals the stored nasrlang value it stands for, so a picked
                // position can be saved back directly as the setting.
                String[] keys = new String[]{ "普通话" , "粤语" , "四川话", "英文" };
                it.putExtra("sttitle", "语音识别设置");
                it.putExtra("selvalue" , SettingMgr.instance(SettingAsrActivity.this).appSetting.nasrlang);
                it.putExtra("selstring", mask);
                it.putExtra("arrayvalue" , keys);
                // onActivityResult reads "sstag" from the result to route it, so the picker has to
                // return this value for the choice to be saved.
                it.putExtra("sstag", 1 );

                startActivityForResult(it , RESULT_REQUEST_SELECT );
            }
        });

        ttssetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(  SettingAsrActivity.this , SingleSelectActivity.class);

                String mask = "普通女声";
                switch (SettingMgr.instance(SettingAsrActivity.this).appSetting.nttsspeaker) {
                    case 1:
                        mask = "普通男声";
                        break;
                    case 2:
                        mask = "情感合成男声";
                        break;
                    case 3:
                        mask = "情感合成女声";
                        break;
                }
                // Keeps the same index order as the voice switch above, so position 2 is "情感合成男声".
                String[] keys = new String[]{ "普通女声" , "普通男声" , "情感合成男声" , "情感合成女声" };
                it.putExtra("sttitle", "语音朗读设置");
                it.putExtra("selvalue" , SettingMgr.instance(SettingAsrActivity.this).appSetting.nttsspeaker);
                it.putExtra("selstring", mask);
                it.putExtra("arrayvalue" , keys);
                it.putExtra("sstag", 2 );

                startActivityForResult(it , RESULT_REQUEST_SELECT );
            }
        });
        //AutoTTS
        btn_switch_autotts = (ToggleButton)findViewById(R.id.btn_switch_autotts);
        // The stored flag is applied before the listener is attached, so the initial state does
        // not trigger a save.
        btn_switch_autotts.setChecked( SettingMgr.instance(this).appSetting.bAutoTTS );
        btn_switch_autotts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingMgr.instance(SettingAsrActivity.this).appSetting.bAutoTTS = isChecked;
                // Setting the same checked value again does not fire another change callback; the
                // save call persists the flag immediately.
                btn_switch_autotts.setChecked( isChecked );
                SettingMgr.instance(SettingAsrActivity.this).saveAppSetting();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results for other request codes are ignored, and a null data
        // intent is also skipped.
        if (requestCode == RESULT_REQUEST_SELECT && resultCode == RESULT_OK) {
            if (data!=null) {


                String mask = data.getStringExtra( "selstring" );
                // Missing extras fall back to 0; a tag of 0 matches neither branch, so nothing is
                // changed or saved.
                int selValue = data.getIntExtra("selvalue" , 0);
                int sstag = data.getIntExtra("sstag" , 0);

                if ( sstag == 1 )    {
                    asr_text.setText( mask );
                    SettingMgr.instance(SettingAsrActivity.this).appSetting.nasrlang = selValue;
                    SettingMgr.instance(SettingAsrActivity.this).saveAppSetting();
                }
                else if ( sstag == 2){
                    tts_text.setText( mask );
                    SettingMgr.instance(SettingAsrActivity.this).appSetting.nttsspeaker = selValue;
                    SettingMgr.instance(SettingAsrActivity.this).saveAppSetting();

                    // Only the voice branch calls doTTSChanged on MsgMgr; a language change is
                    // only saved.
                    MsgMgr.instance( this ).doTTSChanged();
                }

            }
        }
    }

}
