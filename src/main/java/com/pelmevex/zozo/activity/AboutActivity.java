/*
 * Shows the installed app's version name, read from the package manager and formatted as "版本：%s",
 * and sends clicks on the website view to zozowebsite.
 */
package com.pelmevex.zozo.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class AboutActivity extends BackActivity implements View.OnClickListener {

    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initAboutActivity();
    }

    final void initAboutActivity() {
        version = (TextView) findViewById(R.id.version);
        View zozoWebsite = findViewById(R.id.zozowebsite);

        zozoWebsite.setOnClickListener(this);

        try {
            // Looks up this app's own package; if the lookup throws, the message is logged and the
            // version view keeps its layout text.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String verText = String.format("版本：%s", pi.versionName);
            version.setText(verText);
        }
        catch (Exception e) {
            Log.e("[ZOZO]", e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.zozowebsite){
            zozowebsite();
        }
    }

    public void zozowebsite(){
    }
}
