// Stand-in for com.external.yzq.zxinglibrary.android.CaptureActivity (a vendored ZXing scanner
// activity not served by any registry). Shows the app's TitleBar (id title_bar) over a camera
// preview. While scanning, preview frames are decoded with ZXing core on a worker thread; the
// first code found stops the scan and goes to handleResult on the main thread. reScan() starts
// scanning again. Subclasses hook in with afterInitView() and titleBackFunc().
// The view is built in code: this library has no layouts of its own. The title bar's id is
// looked up by name among the app's resources.
package com.external.yzq.zxinglibrary.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelmevex.zozo.view.TitleBar;

import java.util.EnumMap;
import java.util.Map;

public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    /** Pause before the next frame is tried after one without a code. */
    private static final long RETRY_DELAY_MS = 200;

    private TitleBar mTitleBar;
    /** The scanner's title line under the title bar; subclasses set its text. */
    protected TextView tv_title;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private boolean mResumed;
    private volatile boolean mScanning = true;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();

    private AlertDialog mAlertDialog;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);

        mDecodeThread = new HandlerThread("CaptureDecode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mTitleBar = new TitleBar(this);
        int titleBarId = getResources().getIdentifier("title_bar", "id", getPackageName());
        if (titleBarId != 0) {
            mTitleBar.setId(titleBarId);
        }
        root.addView(mTitleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_title = new TextView(this);
        tv_title.setGravity(Gravity.CENTER);
        root.addView(tv_title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout previewFrame = new FrameLayout(this);
        previewFrame.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        previewFrame.addView(preview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        previewFrame.addView(hint, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        root.addView(previewFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
        afterInitView();
    }

    /**
     * Called at the end of onCreate, once the view exists.
     */
    protected void afterInitView() {
    }

    /**
     * The title bar's back item; closes the scanner unless overridden.
     */
    protected void titleBackFunc() {
        finish();
    }

    /**
     * Gives the title bar a back item that calls titleBackFunc().
     */
    protected void initTitleBar() {
        mTitleBar.setLeftText("返回");
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBackFunc();
            }
        });
    }

    /**
     * Receives the text of a scanned code, on the main thread. Scanning stays stopped until
     * reScan().
     */
    public abstract void handleResult(String result);

    /**
     * Starts looking for a code again.
     */
    protected void reScan() {
        mScanning = true;
        requestFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mSurfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        mResumed = false;
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        mDecodeThread.quit();
        cancelAlertDialog();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mResumed) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        closeCamera();
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                Log.e(TAG, "no back camera");
                return;
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            requestFrame();
        } catch (Exception e) {
            Log.e(TAG, "cannot open camera", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestFrame() {
        if (mCamera != null && mScanning) {
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            mDecodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    decode(data, size.width, size.height);
                }
            });
        }
    };

    /**
     * Looks for a code in one NV21 preview frame (its luminance plane is the first
     * width*height bytes).
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            mReader.reset();
        }
        if (result != null) {
            final String text = result.getText();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScanning) {
                        mScanning = false;
                        handleResult(text);
                    }
                }
            });
        } else {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            }, RETRY_DELAY_MS);
        }
    }

    /**
     * A dialog with a title (none when empty), a message and an ok button; the cancel button is
     * shown only when cancel is not empty. A null listener makes its button just close the
     * dialog; a given one must close it itself (cancelAlertDialog).
     */
    public void showDialog(String title, String message, View.OnClickListener okListener,
                           View.OnClickListener cancelListener, String ok, String cancel) {
        cancelAlertDialog();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad / 2);

        TextView messageView = new TextView(this);
        messageView.setText(message);
        content.addView(messageView);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        content.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlertDialog();
            }
        };
        if (!TextUtils.isEmpty(cancel)) {
            Button cancelButton = new Button(this);
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(cancelListener != null ? cancelListener : close);
            buttons.addView(cancelButton);
        }
        Button okButton = new Button(this);
        okButton.setText(ok);
        okButton.setOnClickListener(okListener != null ? okListener : close);
        buttons.addView(okButton);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(content);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        mAlertDialog = builder.show();
    }

    public void cancelAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
    }

    public void showButtomToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMiddleToast(int resId) {
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showProgressBar(boolean show) {
        if (mProgressDialog == null) {
            if (!show) {
                return;
            }
            mProgressDialog = new Dialog(this);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(new ProgressBar(this));
            mProgressDialog.setCancelable(true);
        }
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.hide();
        }
    }
}
