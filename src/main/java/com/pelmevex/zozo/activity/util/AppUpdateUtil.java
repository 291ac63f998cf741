/*
 * Checks a server for a newer build, asks the user whether to upgrade, downloads the APK with a
 * progress dialog and opens the system installer only when the file's signing certificates match
 * the installed app. The steps share static state: checkVersion fills APP_DOWNLOAD_URL and
 * SERVER_APP_VERSION, which isLastVersion and downloadFile read later, and initVersion caches
 * CURRENT_APP_VERSION. The upgrade answer goes to the caller's Handler as a message and does not
 * start the download itself. The static alertDialog holds the latest prompt so that
 * cancelAlertDialog can close it from anywhere.
 */
package com.pelmevex.zozo.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.view.CircleTextProgressbar;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class AppUpdateUtil {
    /**
     * File name handed to WebMgr.composeVersionPath when the server reply gave no apk URL.
     */
    public static String DEFAULT_DOWNLOAD_NAME = "pelmevex.apk";
    /**
     * Fixed path that the download writes to and install reads from, so each download replaces the
     * previous file.
     */
    public static String APP_LOCAL_URL = Environment.getExternalStorageDirectory()+"/zxApp.apk";
    /**
     * Stays empty until a status-1 reply arrives, and downloadFile checks for exactly "" before
     * falling back.
     */
    public static String APP_DOWNLOAD_URL = "";
    /**
     * initVersion sets both version fields equal, so they only differ after a server reply raises
     * this one.
     */
    public static int SERVER_APP_VERSION = 0;
    public static int CURRENT_APP_VERSION = 0;
    /**
     * new Handler() binds to the Looper of the thread that builds the instance, and the
     * download-finished work is posted there.
     */
    private final Handler handler = new Handler();
    private static AlertDialog alertDialog;
    /**
     * Set by onFailed and read by the success runnable for the same instance.
     */
    private boolean exception = false;

    /**
     * Each call returns a new object, so the handler, exception flag and progress bar belong to
     * that one download.
     */
    public static AppUpdateUtil newInstance(Context context) {
        return new AppUpdateUtil();

    }

    /**
     * Returns true when no newer server version has been recorded, including before any
     * checkVersion reply.
     */
    public static boolean isLastVersion(Context context) {
        initVersion(context);
        return CURRENT_APP_VERSION == SERVER_APP_VERSION;
    }

    /**
     * On "是" the handler gets what, and on "否" it gets 0. When isMain is true, the "already
     * latest" toast is not shown.
     */
    public static void checkVersion(final Context context, final Handler mHandler,
                                    final int what, final boolean isMain) {
        initVersion(context);
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("type","checkupdate");
        WebMgr.instance().request_Version(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonData, int errCode) {
                // A non-zero errCode is only logged, and the user sees neither a prompt nor a
                // toast.
                if(errCode!=0){
                    Log.e("[ZOZO]","version_fatch_data_error");
                    return;
                }
                JSONObject appJson = jsonData;
                int status =  appJson.optInt("status");
                if (status==1) {
                    JSONObject data = appJson.optJSONObject("data");
                    // optString returns "" for a missing key, which makes downloadFile use its
                    // default path.
                    APP_DOWNLOAD_URL = data.optString("apk");
                    // Only dv is compared; sv is logged and nothing more.
                    String dV  = data.optString("dv");
                    String sV  = data.optString("sv");
                    Log.e("[ZOZO]", "apkUrl:  "+APP_DOWNLOAD_URL + "  dV: "+dV+"  sV:  "+sV);
                    SERVER_APP_VERSION = DataUtil.getInt(dV);
                    Log.e("[ZOZO]", "SERVER_APP_VERSION:  "+SERVER_APP_VERSION + "  CURRENT_APP_VERSION: "+CURRENT_APP_VERSION);
                    // The comparison is strictly greater: with dv "27" and versionCode 25 the
                    // prompt appears, while 25 or lower takes the else branch.
                    if (SERVER_APP_VERSION > CURRENT_APP_VERSION) {
                        showDialog(context,"","有新版本是否升级？",new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mHandler != null) {
                                            mHandler.sendEmptyMessage(what);
                                        }
                                        cancelAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mHandler != null) {
                                            mHandler.sendEmptyMessage(0);
                                        }
                                        cancelAlertDialog();
                                    }
                                },"是","否");
                    } else {
                        if(!isMain)
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached for any status other than 1.
                    Log.e("[ZOZO]", "appJson——is_null_outer");
                }
            }

            @Override
            public void done() {

            }
        });


    }

    /**
     * The version code is read once and then cached. A NameNotFoundException leaves it at 0, so
     * the next call tries again.
     */
    private static void initVersion(Context context) {
        if (CURRENT_APP_VERSION > 0) {
            return;
        }
        try {
            CURRENT_APP_VERSION = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            Log.e("[ZOZO]", "checkUpdateVersion:  "+CURRENT_APP_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            CURRENT_APP_VERSION = 0;
        } finally {
            // This runs on both the success and the exception path, but only on uncached calls. It
            // makes isLastVersion return true until a server reply says otherwise.
            SERVER_APP_VERSION = CURRENT_APP_VERSION;
        }
    }

    public static void showErrorToast(Context context) {
        Toast.makeText(context, "系统或者网络不给力呀,歇着吧!", Toast.LENGTH_LONG).show();
    }

    CircleTextProgressbar circleTextProgressbar;
    public void downloadFile( final Context context) {
        if(APP_DOWNLOAD_URL.equals("")){
            APP_DOWNLOAD_URL = WebMgr.instance().composeVersionPath(DEFAULT_DOWNLOAD_NAME);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dowloaddialog, null);
        circleTextProgressbar = (CircleTextProgressbar) view.findViewById(R.id.tv_red_progress1);
        circleTextProgressbar.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        circleTextProgressbar.setProgressColor(context.getResources().getColor(R.color.tag_need_lv));
        circleTextProgressbar.setOutLineColor(context.getResources().getColor(R.color.tag_need_hui));
        circleTextProgressbar.setTextColor(context.getResources().getColor(R.color.tag_need_lv));
        final TextView title = (TextView) view.findViewById(R.id.title);
        // show() already displays the dialog. setCancelable(false) keeps the back key from closing
        // it while the download runs.
        final AlertDialog pBar = builder.setView(view).show();
        pBar.setCancelable(false);
        pBar.show();
        // Reset for each download because the same instance may be reused.
        exception = false;
        Log.d("[ZOZO]", "downloadFile url---->"+APP_DOWNLOAD_URL+";localFile:"+APP_LOCAL_URL);
        WebMgr.instance().download_fileWithBlock(APP_DOWNLOAD_URL, APP_LOCAL_URL, new DownloadCompletion() {
            @Override
            public void onSuccess(final String url,final String localFile) {
                Log.d("[ZOZO]", "downloadFile onSuccess url---->"+url+";localFile:"+localFile);
                // Closing the dialog and installing are posted to the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pBar.cancel();
                        pBar.dismiss();
                        // exception is true only if onFailed ran first for this instance.
                        if (exception) {
                            showErrorToast(context);
                        } else {
                            install(context);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String url,int errorCode) {
                Log.d("[ZOZO]", "downloadFile onFailed url---->"+url+";error:"+errorCode);
                pBar.dismiss();
                // A duration of 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(context,"下载失败",0).show();
                exception = true;
            }

            @Override
            public void onProgress(long count, long total) {
                // Float division keeps the fraction: count 512 of total 2048 gives 0.25 × 100 = 25
                // and "25%". With a total of 0 the quotient is Infinity or NaN, which the int cast
                // turns into Integer.MAX_VALUE or 0.
                circleTextProgressbar.setProgress((int)(count/(float)total*100));
                circleTextProgressbar.setText((int)(count/(float)total*100)+"%");
            }

        });
    }

    /**
     * A failed signature check shows the generic error toast and never starts the installer.
     */
    private void install(Context context) {
        File apkfile = new File(APP_LOCAL_URL);
        if (!matchesInstalledSignature(context, apkfile)) {
            showErrorToast(context);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.pelmevex.zozo.fileprovider", apkfile);
            intent.setDataAndType(contentUri,  "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, has a different
     * package name, or when the installed app has no signatures. The certificates are compared as
     * sets, so order and duplicates do not matter: {A,B} against {B,A} matches, but {A,B} against
     * {A} does not.
     */
    private static boolean matchesInstalledSignature(Context context, File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An invalid title hides both the title and its divider line, and an invalid cancel label
     * hides the cancel button. A null listener falls back to cancelling the dialog.
     */
    protected static void showDialog(Context context,String title, String msg,final View.OnClickListener okListener,final View.OnClickListener cancelListener,String ok,String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater2 = LayoutInflater.from(context);
        View v = inflater2.inflate(R.layout.layout_alertdialog, null);

        View titleLine = (View) v.findViewById(R.id.titleLine);

        TextView titleText = (TextView) v.findViewById(R.id.title);
        if (StringUtil.isValid(title)) {
            titleText.setText(title);
        }else {
            titleText.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        }

        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(msg);

        TextView okBtn = (TextView) v.findViewById(R.id.ok);
        okBtn.setText(ok);
        TextView cancelBtn = (TextView) v.findViewById(R.id.cancel);
        if (StringUtil.isValid(cancel)) {
            cancelBtn.setText(cancel);
        }else {
            cancelBtn.setVisibility(View.GONE);
        }

        // Each call replaces the static alertDialog. The fallback listeners read that field when
        // clicked, not when they are created.
        alertDialog = builder.setView(v).show();
        alertDialog.setCanceledOnTouchOutside(false);
        if (null != okListener) {
            okBtn.setOnClickListener(okListener);
        } else {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
        }

        if (null != cancelListener) {
            cancelBtn.setOnClickListener(cancelListener);
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
        }

        dialogTitleLineColor(context, alertDialog);
    }

    /**
     * Styling is delegated to CustomDialog.
     */
    public static final void dialogTitleLineColor(Context context, Dialog dialog) {
        CustomDialog.dialogTitleLineColor(context, dialog);
    }

    /**
     * The field is cleared after cancelling, so a second call does nothing.
     */
    public static void cancelAlertDialog() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }
}
