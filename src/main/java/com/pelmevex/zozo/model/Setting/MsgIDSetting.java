/*
 * Stores one long per global key in its own binary file under the cache config path, named
 * msgid_<key>.set; key 42, for example, gives msgid_42.set. DataOutputStream writes the value as 8
 * bytes and DataInputStream reads it back.
 */
package com.pelmevex.zozo.model.Setting;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.model.Login;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MsgIDSetting {
    /**
     * Returns 0 when the file is missing or holds fewer than 8 bytes, because both failures are
     * caught and only printed. The key is used as given, without the zero-key substitution that
     * saveSettingMsgID does.
     */
    public static long readSavedMsgID(long globalkey){
        long msgid = 0;
        String filename = String.format("msgid_%d.set",globalkey);
        File file = new File(ZozoApp.getInstance().getCacheConfigPath()+filename);

        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(file));
            msgid = dis.readLong();
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try { dis.close(); } catch (IOException ignored) { }
            }
        }
        return msgid;
    }
    
    public static void saveSettingMsgID(long msgid,long gk){
    	if (0 == gk)
    		gk = Login.instance().globalkey;
    	
        String filename = String.format("msgid_%d.set",gk);
        File file = new File(ZozoApp.getInstance().getCacheConfigPath()+filename);

        // Each save replaces the file. The finally block closes the stream when writeLong fails
        // before the close above.
        DataOutputStream dos = null;
        try{
            dos = new DataOutputStream(new FileOutputStream(file));
            dos.writeLong(msgid);
            dos.close();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try { dos.close(); } catch (IOException ignored) { }
            }
        }
    }
}
