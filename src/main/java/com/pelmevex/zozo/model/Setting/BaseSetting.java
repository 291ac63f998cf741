/*
 * Base for settings objects kept as JSON text in a local file. Subclasses supply toJson, fromJson
 * and initDefault, and this class does the file I/O. loadFromFile reads the whole file and parses
 * it through docodeString into fromJson, then asks checkDataValid and falls back to
 * onLoadFaileInit. saveToFile writes the toJson text to the file. Two static helpers read and
 * write a raw string file with no JSON step.
 */
package com.pelmevex.zozo.model.Setting;

import com.pelmevex.zozo.interf.LocalFileCache;
import com.pelmevex.zozo.interf.Object2Json;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSetting implements Object2Json, LocalFileCache {
	/**
	 * Returns null here. A subclass that is saved must override it, because saveToFile calls
	 * toString on the result.
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		return null;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {

	}

	@Override
	public void initDefault() {

	}

	// ---------------------------------------------------------------------- LocalFileCache
	@Override
	// @param localFilePath 全路径字符串路径
	public boolean loadFromFile(String localFilePath) {
		File jsonFile = new File(localFilePath);
		if (jsonFile.exists()) {
			InputStream instream;
			try {
				instream = new FileInputStream(jsonFile);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);

				String line = "";
				String result = "";
				// Lines are joined without their line breaks, which does not affect the
				// single-line JSON that saveToFile writes. The reader uses the platform default
				// charset.
				while ((line = buffreader.readLine()) != null)
					result = result + line;

				buffreader.close();
				inputreader.close();
				instream.close();

				docodeString(result);

				if (!this.checkDataValid()) {
					this.onLoadFaileInit(localFilePath);
				}
				// true means only that the file was read. A parse failure inside docodeString is
				// printed and swallowed, leaving the fields as they were, and still gives true.
				return true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				this.onLoadFaileInit(localFilePath);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				this.onLoadFaileInit(localFilePath);
			} catch (IOException e) {
				e.printStackTrace();
				onLoadFaileInit(localFilePath);
			}
		} else {
			// A missing file or a read error ends in onLoadFaileInit and a false result.
			this.onLoadFaileInit(localFilePath);
		}
		return false;
	}

	@Override
	// @param localFilePath 全路径字符串路径
	public void saveToFile(String localFilePath) {
		try {
			String jsonStr = null;
			jsonStr = toJson().toString();

			File file = new File(localFilePath);
			// Creates or truncates the file. Every failure, including a JSON error, is only
			// printed, so callers cannot tell whether the save succeeded.
			FileOutputStream outStream = new FileOutputStream(file);
			PrintStream p = new PrintStream(outStream);
			p.print(jsonStr);
			p.close();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void docodeString(String strJson) {
		// Null or empty input leaves the object unchanged, which is what happens when an empty
		// file is loaded.
		if (strJson == null || strJson.length() == 0) {
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(strJson);
			fromJson(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 子类如果有必要,可重载以完善
	protected boolean checkDataValid() {
		return true;
	}

	// 子类如果有必要，可以进行重载，然后调用自身的initDefault()，处理完自己的事情
	protected void onLoadFaileInit(String localFilePath) {
		initDefault();
	}

	/**
	 * Returns the file's text with line breaks removed, or "" when the file is missing or reading
	 * fails.
	 */
	public static String commonSettingRead(String localFilePath) {
		String str = "";
		File jsonFile = new File(localFilePath);
		if (jsonFile.exists()) {
			InputStream instream;
			try {
				instream = new FileInputStream(jsonFile);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);

				String line = "";
				String result = "";
				while ((line = buffreader.readLine()) != null)
					result = result + line;

				buffreader.close();
				inputreader.close();
				instream.close();
				return result;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * Overwrites the file with val exactly. Errors are printed and dropped.
	 */
	public static void commonSettingWrite(String localFilePath, String val) {
		try {
			File file = new File(localFilePath);
			FileOutputStream outStream = new FileOutputStream(file);
			PrintStream p = new PrintStream(outStream);
			p.print(val);
			p.close();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
