/*
 * Lets the user set a profile cover image, either from nine bundled drawables or from a photo
 * picked from the gallery, and uploads the chosen file through WebMgr. On creation, the nine
 * drawables are written as files into an app-private "cover" directory, so a bundled cover can
 * later be uploaded by path in the same way as a picked photo. Tapping a thumbnail opens
 * PersonalCoverDetailActivity with its 1-based index; when that screen returns RESULT_OK,
 * onActivityResult maps the index back to the matching file and calls upLoadInnerlCover. The album
 * row goes through a runtime permission check and then PhotoPickActivity; its result is scaled by
 * PhotoOperate, kept in mData and sent by upLoadPersonalCover. On a successful reply, both upload
 * paths store the returned value on the logged-in user, post a CoverEvent and finish the activity.
 */
package com.pelmevex.zozo.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.event.CoverEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.MyCustomedCheckBox;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the single click listener for the nine check boxes, the nine thumbnails and the album
 * row, and tells them apart by view id in onClick.
 */
public class CoverSelectActivity extends BaseActivity implements View.OnClickListener {

	// 选择封面
	private MyCustomedCheckBox checkBoxSample1;
	private MyCustomedCheckBox checkBoxSample2;
	private MyCustomedCheckBox checkBoxSample3;
	private MyCustomedCheckBox checkBoxSample4;
	private MyCustomedCheckBox checkBoxSample5;
	private MyCustomedCheckBox checkBoxSample6;
	private MyCustomedCheckBox checkBoxSample7;
	private MyCustomedCheckBox checkBoxSample8;
	private MyCustomedCheckBox checkBoxSample9;
	private ImageView coverImageview1;
	private ImageView coverImageview2;
	private ImageView coverImageview3;
	private ImageView coverImageview4;
	private ImageView coverImageview5;
	private ImageView coverImageview6;
	private ImageView coverImageview7;
	private ImageView coverImageview8;
	private ImageView coverImageview9;
	private RelativeLayout llClickAlum;
	/**
	 * Name of the app-private directory from getDir that holds personal_cover1.png to
	 * personal_cover9.png; writeFileToDisk and onActivityResult build their paths from this same
	 * name, so the two must stay in step.
	 */
	private final String COVER = "cover";
	private final String COVER_NAME = Environment.getExternalStorageDirectory() + File.separator + COVER;
	private static String TAG = CoverSelectActivity.class.getSimpleName();
	/**
	 * Photos picked from the album, each holding the Uri of its scaled file and its ImageInfo; it
	 * is cleared on every album result and also passed to the picker as the list of already-picked
	 * items.
	 */
	ArrayList<TweetPhotoData> mData = new ArrayList<>();
	private File file;
	private Uri fileUri;
	private Uri fileCropUri;
	private final int RESULT_REQUEST_PHOTO_CROP = 1006;
	/**
	 * Request codes that onActivityResult switches on: 1007 for the cover detail screen and 2300
	 * for the album picker.
	 */
	public static final int RESULT_COVER_MINE_SYSTEM = 1007;
	public static final int RESULT_COVER_MINE_ALBUM = 2300;

	/**
	 * Scales picked images into local files; it is built with this activity as its context when
	 * the instance is created.
	 */
	PhotoOperate photoOperate = new PhotoOperate(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avaliable_personal_bg);
		// The layout must be set before these init methods run, because they look views up by id
		// and call setters on them right away.
		initTitleBar();
		initView();
		initData();
		initEvent();
	}

	/**
	 * Serializable snapshot of a TweetPhotoData. Uri is not Serializable, so the Uri is kept in
	 * its string form and rebuilt by the matching TweetPhotoData constructor.
	 */
	public class TweetPhotoDataSerializable implements Serializable {

		String uriString;
		String serviceUri;
		ImageInfo mImageInfo;

		public TweetPhotoDataSerializable(TweetPhotoData data) {
			uriString = "";
			serviceUri = "";
			// The string written here is exactly what TweetPhotoData(TweetPhotoDataSerializable)
			// parses back with Uri.parse.
			uriString = data.uri.toString();
			serviceUri = data.serviceUri;
			mImageInfo = data.mImageinfo;
		}
	}

	/**
	 * One picked photo: the Uri of its scaled local file, a server-side address string and the
	 * picker's ImageInfo. The field initializers run before either constructor body, so uri starts
	 * as an empty Uri and serviceUri as an empty string until they are overwritten.
	 */
	public class TweetPhotoData {
		public TweetPhotoData(File file, ImageInfo mImageinfo) {
			uri = Uri.fromFile(file);
			this.mImageinfo = mImageinfo;
		}

		/**
		 * Rebuilds the object from its serializable form, reversing TweetPhotoDataSerializable's
		 * constructor.
		 */
		public TweetPhotoData(TweetPhotoDataSerializable obj) {
			uri = Uri.parse(obj.uriString);
			serviceUri = obj.serviceUri;
			mImageinfo = obj.mImageInfo;

		}

		public Uri uri = Uri.parse("");
		public String serviceUri = "";
		public ImageInfo mImageinfo;
	}

	private void initEvent() {
	}

	/**
	 * Sets up the shared title bar: white back image and text on the left that close this
	 * activity, plus a white title and white action text.
	 */
	private void initTitleBar() {
		TitleBar actionbar = (TitleBar) this.findViewById(R.id.title_bar);
		actionbar.setVisibility(View.VISIBLE);
		actionbar.setLeftImageResource(R.drawable.title_back);
		actionbar.setLeftText("返回");
		actionbar.setLeftTextColor(Color.WHITE);

		actionbar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CoverSelectActivity.this.finish();
			}
		});
		actionbar.setTitle("封面设置");
		actionbar.setTitleColor(Color.WHITE);
		actionbar.setActionTextColor(Color.WHITE);
	}

	/**
	 * Looks up each of the nine check box and thumbnail pairs plus the album row and registers
	 * this activity as their listener; a new cover slot needs both a lookup here and a matching id
	 * case in onClick.
	 */
	private void initView() {
		// 初始化勾选
		checkBoxSample1 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox1);
		coverImageview1 = (ImageView) findViewById(R.id.cover_imageview1);
		coverImageview1.setOnClickListener(this);
		checkBoxSample1.setOnClickListener(this);

		checkBoxSample2 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox2);
		checkBoxSample2.setOnClickListener(this);
		coverImageview2 = (ImageView) findViewById(R.id.cover_imageview2);
		coverImageview2.setOnClickListener(this);

		checkBoxSample3 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox3);
		checkBoxSample3.setOnClickListener(this);
		coverImageview3 = (ImageView) findViewById(R.id.cover_imageview3);
		coverImageview3.setOnClickListener(this);

		checkBoxSample4 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox4);
		checkBoxSample4.setOnClickListener(this);
		coverImageview4 = (ImageView) findViewById(R.id.cover_imageview4);
		coverImageview4.setOnClickListener(this);

		checkBoxSample5 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox5);
		checkBoxSample5.setOnClickListener(this);
		coverImageview5 = (ImageView) findViewById(R.id.cover_imageview5);
		coverImageview5.setOnClickListener(this);

		checkBoxSample6 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox6);
		checkBoxSample6.setOnClickListener(this);
		coverImageview6 = (ImageView) findViewById(R.id.cover_imageview6);
		coverImageview6.setOnClickListener(this);

		checkBoxSample7 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox7);
		checkBoxSample7.setOnClickListener(this);
		coverImageview7 = (ImageView) findViewById(R.id.cover_imageview7);
		coverImageview7.setOnClickListener(this);

		checkBoxSample8 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox8);
		checkBoxSample8.setOnClickListener(this);
		coverImageview8 = (ImageView) findViewById(R.id.cover_imageview8);
		coverImageview8.setOnClickListener(this);

		checkBoxSample9 = (MyCustomedCheckBox) findViewById(R.id.departCheckBox9);
		checkBoxSample9.setOnClickListener(this);
		coverImageview9 = (ImageView) findViewById(R.id.cover_imageview9);
		coverImageview9.setOnClickListener(this);

		// 从相册选择
		llClickAlum = (RelativeLayout) findViewById(R.id.cover_choose_from_album);
		llClickAlum.setOnClickListener(this);

	}

	private void initData() {
		// This relative File resolves against the process working directory, not the getDir
		// directory used below; a failure to create it is only printed.
		File file = new File(COVER);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The Handler is created on the main thread during onCreate, so the posted task runs later
		// on that same thread, after onCreate returns. The nine files are rewritten every time the
		// activity is created.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The index runs from 1 to 9 to match the switch cases in writeFileToDisk.
				for (int index = 1; index <= 9; index++) {
					writeFileToDisk(index);
				}
			}
		});

		// Ids are listed in display order, so checkBoxId[i] belongs to cover i + 1.
		checkBoxId = new int[] { R.id.departCheckBox1, R.id.departCheckBox2, R.id.departCheckBox3, R.id.departCheckBox4, R.id.departCheckBox5, R.id.departCheckBox6,
				R.id.departCheckBox7, R.id.departCheckBox8, R.id.departCheckBox9 };

	}

	int[] checkBoxId;

	private File createFile(String directoryPath, int mode) {
		return getDir(directoryPath, 0);
	}

	/**
	 * Decodes bundled drawable number index and writes it into the private cover directory. For
	 * example, index 4 reads R.drawable.personal_cover4 and writes <cover
	 * dir>/personal_cover4.png. An existing file is replaced, because FileOutputStream truncates
	 * it on open.
	 */
	private void writeFileToDisk(int index) {

		Bitmap destBitmap = null;
		String destFilePath = "";
		String destFileName = "";
		// getDir already creates the directory when it is absent, so the exists check below
		// repeats that guard.
		String diskFile = getDir(COVER, MODE_PRIVATE).getAbsolutePath();
		File fileDir = new File(diskFile);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		switch (index) {
		case 1: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover1);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover1.png";
			destFileName = "personal_cover1.png";

			break;
		}
		case 2: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover2);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover2.png";
			destFileName = "personal_cover2.png";
			break;
		}
		case 3: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover3);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover3.png";
			destFileName = "personal_cover3.png";
			break;
		}
		case 4: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover4);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover4.png";
			destFileName = "personal_cover4.png";
			break;
		}
		case 5: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover5);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover5.png";
			destFileName = "personal_cover5.png";
			break;
		}
		case 6: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover6);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover6.png";
			destFileName = "personal_cover6.png";
			break;
		}
		case 7: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover7);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover7.png";
			destFileName = "personal_cover7.png";
			break;
		}
		case 8: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover8);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover8.png";
			destFileName = "personal_cover8.png";
			break;
		}
		case 9: {
			destBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_cover9);
			destFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover9.png";
			destFileName = "personal_cover9.png";
			break;
		}

		default: {
			break;
		}
		}

		// For an index outside 1..9, destFilePath stays empty and destBitmap stays null, so
		// opening the stream or compressing throws and the catch logs it.
		File imgFile = new File(destFilePath);// 输出到本地的路径
		try {
			String FILE_NAME_ASSERT = COVER_NAME + File.separator + destFileName;
			Log.e(TAG, "FILE_NAME: " + FILE_NAME_ASSERT);
			FileOutputStream fos = new FileOutputStream(imgFile);
			// Encodes the bitmap as JPEG at quality 100. Any exception is caught inside this call,
			// so a failure on one index does not stop the loop from writing the rest.
			destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "failed_write_cover");
		}

	}

	/**
	 * Dispatches by view id: the album row opens the picker, a thumbnail opens the detail screen
	 * with its 1-based index, and a check box toggles itself while clearing the others.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cover_choose_from_album: {
			startPickPhotoActivity(RESULT_COVER_MINE_ALBUM);
			break;
		}
		case R.id.cover_imageview1: {
			// 查看大图的地址
			startActivityShowImage(1);
			break;
		}

		case R.id.cover_imageview2: {
			startActivityShowImage(2);
			break;
		}
		case R.id.cover_imageview3: {
			startActivityShowImage(3);
			break;
		}

		case R.id.cover_imageview4: {
			startActivityShowImage(4);
			break;
		}

		case R.id.cover_imageview5: {
			startActivityShowImage(5);
			break;
		}

		case R.id.cover_imageview6: {
			startActivityShowImage(6);
			break;
		}
		case R.id.cover_imageview7: {
			startActivityShowImage(7);
			break;
		}

		case R.id.cover_imageview8: {
			startActivityShowImage(8);
			break;
		}

		case R.id.cover_imageview9: {
			startActivityShowImage(9);
			break;
		}

		// Toggling the tapped box and forcing the other eight off keeps at most one box checked;
		// tapping a box that is already checked leaves none checked.
		case R.id.departCheckBox1: {
			checkBoxSample1.toggle();

			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}

		case R.id.departCheckBox2: {
			checkBoxSample2.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}

		case R.id.departCheckBox3: {
			checkBoxSample3.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case R.id.departCheckBox4: {
			checkBoxSample4.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case R.id.departCheckBox5: {
			checkBoxSample5.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case R.id.departCheckBox6: {
			checkBoxSample6.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case R.id.departCheckBox7: {
			checkBoxSample7.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case R.id.departCheckBox8: {
			checkBoxSample8.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case R.id.departCheckBox9: {
			checkBoxSample9.toggle();

			checkBoxSample1.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			break;
		}
		}
	}

	// 打开相册
	private void startPickPhotoActivity(int requestCode) {
		// On API 23 and above, READ_EXTERNAL_STORAGE and CAMERA must both already be granted
		// before the picker opens. Otherwise permission is requested with code 100 and this call
		// ends without opening the picker, so the user has to tap the row again. Below 23, the
		// picker opens directly.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				startPhotoPickActivity(requestCode);
			} else {
				// shouldShowRequestPermissionRationale is true after an earlier denial, so the
				// user first sees a confirm dialog; confirming closes it and issues the same
				// request, while cancelling only closes it.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CoverSelectActivity.super.cancelAlertDialog();
							ActivityCompat
									.requestPermissions(CoverSelectActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 100);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CoverSelectActivity.super.cancelAlertDialog();
						}
					}, "确定", "取消");
				} else {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 100);
				}
			}
		} else {
			startPhotoPickActivity(requestCode);
		}
	}

	private void startPhotoPickActivity(int requestCode) {
		// Refuses when mData already holds 9 or more photos. For example, a size of 9 gives 9 - 9
		// = 0, which shows the limit toast and returns.
		if (9 - mData.size() <= 0) {
			showButtomToast(String.format("最多能添加%d张图片", 9));
			return;
		}

		Intent intent = new Intent(this, PhotoPickActivity.class);
		// Asks the picker for at most one image and passes the ImageInfo of every photo already in
		// mData as EXTRA_PICKED.
		intent.putExtra("EXTRA_MAX", 1);

		ArrayList<ImageInfo> mPickedPhotos = new ArrayList<ImageInfo>();
		for (TweetPhotoData item : mData) {
			mPickedPhotos.add(item.mImageinfo);
		}
		intent.putExtra("EXTRA_PICKED", mPickedPhotos);
		startActivityForResult(intent, requestCode);
	}

	private void startActivityShowImage(int index) {
		// Opens the detail view for cover index 1 to 9 under RESULT_COVER_MINE_SYSTEM;
		// onActivityResult reads the int extra "index" back from the returned intent.
		Intent intent = new Intent(this, PersonalCoverDetailActivity.class);
		intent.putExtra("index", index);
		startActivityForResult(intent, RESULT_COVER_MINE_SYSTEM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; cancelled results and unknown request codes fall
		// through with no change.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case RESULT_COVER_MINE_ALBUM:
			if (requestCode == RESULT_COVER_MINE_ALBUM && resultCode == RESULT_OK) {
				try {
					// mData is replaced, not appended to, on each album result. Each returned
					// ImageInfo path is parsed as a Uri, scaled by photoOperate.scal into a file
					// and wrapped, and inside the loop the upload is given the first entry of
					// mData.
					mData.clear();
					// The picker returns its selection as a serializable ArrayList of ImageInfo
					// under "data"; a null intent or list throws here and ends up in the catch,
					// which shows a toast and logs the error.
					ArrayList<ImageInfo> photolist = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
					for (ImageInfo item : photolist) {
						Uri uri = Uri.parse(item.path);
						Log.e("[ZOZO]", "ITEM.PATH" + item.path);
						File scalFile = photoOperate.scal(uri);
						mData.add(new TweetPhotoData(scalFile, item));
						upLoadPersonalCover(mData.get(0), 1);
					}
				} catch (Exception e) {
					showMiddleToast("缩放图片失败");
					Global.errorLog(e);
				}
				// This is posted as soon as the upload has been started, before its reply arrives;
				// the upload callback posts another CoverEvent on success.
				EventBus.getDefault().post(new CoverEvent(1));
			}
			break;

		case RESULT_COVER_MINE_SYSTEM: {
			if (requestCode == RESULT_COVER_MINE_SYSTEM && resultCode == RESULT_OK) {
				// Defaults to 0 when the extra is missing. Zero or any value outside 1..9 leaves
				// upFilePath empty, and upLoadInnerlCover then returns early, because File("")
				// does not exist.
				int anInt = data.getIntExtra("index", 0);
				Log.e(TAG, "index_is_system_nuber: " + anInt);

				String upFilePath = "";
				// Each path must match the one writeFileToDisk wrote; for example, 3 maps to
				// <cover dir>/personal_cover3.png.
				switch (anInt) {
				case 1: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover1.png";
					File exit = new File(upFilePath);
					if (exit.exists()) {
						Log.e(TAG, "cover1_exist");
					} else {
						Log.e(TAG, "cover1_not_exist");
					}
					break;
				}

				case 2: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover2.png";
					break;
				}

				case 3: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover3.png";
					break;
				}

				case 4: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover4.png";
					break;
				}
				case 5: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover5.png";
					break;
				}

				case 6: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover6.png";
					break;
				}
				case 7: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover7.png";
					break;
				}

				case 8: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover8.png";
					break;
				}
				case 9: {
					upFilePath = getDir(COVER, MODE_PRIVATE).getAbsolutePath() + File.separator + "personal_cover9.png";
					Log.e(TAG, "cover_9_selseted:");
					break;
				}

				default: {
					break;
				}
				}
				Log.e(TAG, "upFilePath_final: " + upFilePath);
				// 换成系统封面
				upLoadInnerlCover(upFilePath);
			}
			break;
		}
		default:
			break;
		}
	}

	private Uri getUriFromDrawableRes(int id) {
		Resources resources = getResources();
		String path = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) +
				'/' + resources.getResourceTypeName(id) + '/' +
				resources.getResourceEntryName(id);
		return Uri.parse(path);
	}

	/* system drawable or assert ---- upLoad To Service */
	private void upLoadInnerlCover(String filePath) {
		// Returns without uploading when the file is absent, such as for the empty path produced
		// by an unmatched index.
		File outputFile = new File(filePath);// output

		if (outputFile != null && outputFile.exists()) {
			Log.e(TAG, "outputFile_Exist");
		} else {
			Log.e(TAG, "outputFile_notExist");
		}
		if (outputFile == null || !outputFile.exists()) {
			return;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image header into outWidth and outHeight, without
		// allocating pixel memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int opheight = opts.outHeight;
		int opwidth = opts.outWidth;
		String upLoadMyPicPath = outputFile.getAbsolutePath();
		// The request carries the upfile type plus the current globalkey and session, read from
		// the Login singleton at call time.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "upfile");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		Log.e(TAG, "upLoadMyPicPath" + upLoadMyPicPath);
		Log.e(TAG, "params上传个人主页图片" + params.keySet());

		// WebMgr reports back through parseJson. Only result 0 with JSON status 1 and a non-empty
		// data string counts as success: data is stored as the user's pyqcover, CoverEvent(1) is
		// posted and this screen closes. optString returns an empty string for a missing key, so
		// the length check covers that case, and any other reply leaves the screen open with no
		// message.
		WebMgr.instance().up_UppyqCover(params, filePath, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int result) {
				if (result == 0) {
					int statusGet = json.optInt("status");
					Log.e(TAG, "status_up_cover: " + statusGet);
					if (statusGet == 1) {
						String data = json.optString("data");
						Log.e(TAG, "json_uped: " + json.toString());
						if (data != null && data.length() > 0) {
							Login.instance().curLoginUser.pyqcover = data;

							// 更新存在的 封面
							EventBus.getDefault().post(new CoverEvent(1));

							CoverSelectActivity.this.finish();
						}
					}

				}
			}

			@Override
			public void done() {
			}
		});

	}

	/**
	 * Uses the same request and success handling as upLoadInnerlCover, but the file comes from a
	 * picked photo. The item's Uri is turned into a local path by Global.getPath, and the upload
	 * is skipped when no file exists at that path.
	 */
	private void upLoadPersonalCover(TweetPhotoData item, int position) {
		String localPath = Global.getPath(CoverSelectActivity.this, item.uri);
		Log.e(TAG, "imagepath" + localPath);
		File outputFile = new File(localPath);// output
		if (outputFile == null || !outputFile.exists()) {
			return;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, opts);
		int opheight = opts.outHeight;
		int opwidth = opts.outWidth;
		String upLoadMyPicPath = outputFile.getAbsolutePath();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "upfile");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		Log.e(TAG, "upLoadMyPicPath" + upLoadMyPicPath);
		Log.e(TAG, "params上传个人主页图片" + params.keySet());

		// upLoadMyPicPath is the absolute form of localPath, so the uploaded file is the same one
		// checked above.
		WebMgr.instance().up_UppyqCover(params, upLoadMyPicPath, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int result) {
				// On success, the user's pyqcover is updated and this activity finishes; otherwise
				// nothing is shown and the screen stays open.
				if (result == 0) {
					int statusGet = json.optInt("status");
					Log.e(TAG, "status_up_cover: " + statusGet);
					if (statusGet == 1) {
						String data = json.optString("data");
						Log.e(TAG, "json_uped: " + json.toString());
						if (data != null && data.length() > 0) {
							Login.instance().curLoginUser.pyqcover = data;

							// 更新存在的 封面
							EventBus.getDefault().post(new CoverEvent(1));

							CoverSelectActivity.this.finish();
						}
					}

				}
			}

			@Override
			public void done() {
			}
		});

	}

	/**
	 * Checks exactly the box for an index from 1 to 9 and unchecks the other eight; any other
	 * index leaves all boxes unchanged.
	 */
	private void updateCheckBox(int index) {

		switch (index) {
		case 1: {
			checkBoxSample1.setChecked(true);
			checkBoxSample2.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample2.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case 2: {
			checkBoxSample2.setChecked(true);

			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}

		case 3: {
			checkBoxSample2.setChecked(false);
			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(true);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}

		case 4: {
			checkBoxSample2.setChecked(false);
			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(true);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}
		case 5: {

			checkBoxSample2.setChecked(false);
			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(true);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}

		case 6: {
			checkBoxSample2.setChecked(false);
			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(true);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}

		case 7: {
			checkBoxSample2.setChecked(false);
			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(true);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(false);
			break;
		}

		case 8: {
			checkBoxSample2.setChecked(false);
			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(true);
			checkBoxSample9.setChecked(false);
			break;
		}
		case 9: {
			checkBoxSample2.setChecked(false);
			checkBoxSample1.setChecked(false);
			checkBoxSample3.setChecked(false);
			checkBoxSample4.setChecked(false);
			checkBoxSample5.setChecked(false);
			checkBoxSample6.setChecked(false);
			checkBoxSample7.setChecked(false);
			checkBoxSample8.setChecked(false);
			checkBoxSample9.setChecked(true);
			break;
		}
		}
	}
}
