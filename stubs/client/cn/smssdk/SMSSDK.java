// Stand-in for cn.smssdk.SMSSDK (not served). No SMS service is reachable, so this keeps the
// codes itself: getVerificationCode makes a random 4-digit code for the phone, logs it (and
// keeps it for getLastCode), and reports event 2; submitVerificationCode checks a code against
// the one kept for that phone and reports event 3. Every handler is called on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    private static final String TAG = "SMSSDK";
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
    /** Last code sent, by "country phone". */
    private static final Map<String, String> sCodes = new HashMap<String, String>();
    private static final SecureRandom sRandom = new SecureRandom();
    private static String sLastCode;
    private static boolean sAskPermissionOnReadContact = true;

    public static void setAskPermisionOnReadContact(boolean ask) {
        sAskPermissionOnReadContact = ask;
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(country + " " + phone, code);
            sLastCode = code;
        }
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("country", country);
        data.put("phone", phone);
        post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, data);
    }

    /**
     * A code matches only the last one sent to that country and phone, and only once.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + " " + phone;
        boolean ok;
        synchronized (sCodes) {
            String kept = sCodes.get(key);
            ok = kept != null && kept.equals(code);
            if (ok) {
                sCodes.remove(key);
            }
        }
        if (ok) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(errorJson(468,
                    "verification code is wrong")));
        }
    }

    /**
     * The last code made by getVerificationCode, or null if none was made.
     */
    public static String getLastCode() {
        synchronized (sCodes) {
            return sLastCode;
        }
    }

    private static String errorJson(int status, String detail) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", status);
            o.put("detail", detail);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(final int event, final int result, final Object data) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventHandler> handlers;
                synchronized (sHandlers) {
                    handlers = new ArrayList<EventHandler>(sHandlers);
                }
                for (EventHandler h : handlers) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
