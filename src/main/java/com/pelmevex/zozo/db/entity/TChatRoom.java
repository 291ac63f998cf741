/*
 * Holds one chat room's record: its ids, name, join rule, member counts, descriptive text and
 * version, plus per-user message settings and four filter lists of NameNum entries. Values arrive
 * through the full constructor, the setters, the copy constructor, or dataFromJson, which reads a
 * server JSON object key by key and turns four JSON arrays into those lists. Only the no-argument
 * constructor creates the lists. initDefault blanks the text fields. The class implements
 * Serializable, so its fields travel with the object when it is serialized.
 */
package com.pelmevex.zozo.db.entity;

import android.util.Log;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.model.NameNum;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 *
 *聊天室数据库定义实体
 *
 */
public class TChatRoom implements Serializable{

    /**
     * Fixed table of ten room head drawables, read by position; entries 0 and 3 point at the same
     * drawable, so those two positions show the same picture.
     */
    public static final int [] avater={
        R.drawable.roomheadpicture1,//热门
        R.drawable.roomheadpicture2,//校友
        R.drawable.roomheadpicture3,//附近
        R.drawable.roomheadpicture1,//自选标签
        R.drawable.roomheadpicture5,//商务合作
        R.drawable.roomheadpicture6,//公益
        R.drawable.roomheadpicture7,//团购
        R.drawable.roomheadpicture8,//运动
        R.drawable.roomheadpicture9,//旅游
        R.drawable.roomheadpicture10//游戏
    };

    private int time;//消息时间
    public int allread;//是否全部已读 1 全部已读
    public int arid;//1 是原先是未读后面变成已读的
    public int rcvtype;//0 接收消息且提示、1 接收消息但不提示、2 屏蔽消息
    public int mode;//0不免打扰，1消息免打扰
    //分类筛选的四种类别
    public ArrayList<NameNum>ageList;//年龄
    public ArrayList<NameNum>genderList;//性别
    public ArrayList<NameNum>addrList;  //地区
    public ArrayList<NameNum>industryList;//行业
    public long maxsid;  //最大的消息id;

    /**
     * Boxed so it can hold null; dataFromJson always sets it to null.
     */
    private Long oid; // 对象ID
    private long roomid;//聊天室ID
    private String roomname;//聊天室主题
    private long creategk;//创建者
    private short type;//类型
    private short jointype;//0 允许自由加入，1 需要身份验证，2 不允许加入
    private int totalnum;//总人数
    private int maxnum;//最大参与人数
    private short roomclass;//聊天室分类
    private String avatar;//头像
    private String addr;//地理位置
    private int city;//城市
    private String interest;//兴趣赏
    private String descr;//描述
    private String keytag;//关键字查询
    private short visible;//是否公开到发现 1、公开 0、不公开
    private int ver;//版本号

    /**
     * Only this constructor creates the four filter lists. dataFromJson appends into them, so an
     * instance that will be parsed from JSON needs to start here.
     */
    public TChatRoom() {
        ageList=new ArrayList<NameNum>();
        genderList=new ArrayList<NameNum>();
        addrList=new ArrayList<NameNum>();
        industryList=new ArrayList<NameNum>();
    }

    /**
     * Sets only oid; every other field keeps its Java default, and the four filter lists stay
     * null.
     */
    public TChatRoom(Long oid){

        this.oid = oid;
    }

    /**
     * Fills the stored room columns in argument order; mode, rcvtype, allread, arid, maxsid and
     * the filter lists are left at their defaults, with the lists null.
     */
    public TChatRoom(Long oid, long roomid, String roomname, long creategk,
                     short type,short jointype, int totalnum, int maxnum, short roomclass,
                     String avatar,String addr, int city, String interest, String descr,
                     String keytag, short visible,int ver, int time) {
        this.oid = oid;
        this.roomid = roomid;
        this.roomname = roomname;
        this.creategk = creategk;
        this.type = type;
        this.jointype=jointype;
        this.totalnum = totalnum;
        this.maxnum = maxnum;
        this.roomclass = roomclass;
        this.avatar = avatar;
        this.addr=addr;
        this.city = city;
        this.interest = interest;
        this.descr = descr;
        this.keytag = keytag;
        this.visible = visible;
        this.ver = ver;
        this.time=time;
    }

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public long getCreategk() {
        return creategk;
    }

    public void setCreategk(long creategk) {
        this.creategk = creategk;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getJointype() {
        return jointype;
    }

    public void setJointype(short jointype) {
        this.jointype = jointype;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public short getRoomclass() {
        return roomclass;
    }

    public void setRoomclass(short roomclass) {
        this.roomclass = roomclass;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getKeytag() {
        return keytag;
    }

    public void setKeytag(String keytag) {
        this.keytag = keytag;
    }

    public short getVisible() {
        return visible;
    }

    public void setVisible(short visible) {
        this.visible = visible;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Copies the stored room columns one by one through the getters; mode, rcvtype, allread, arid,
     * maxsid and the four lists are not copied, and the lists stay null.
     */
    public TChatRoom(TChatRoom chatRoom) {
        this.oid =chatRoom.getOid();
        this.roomid = chatRoom.getRoomid();
        this.roomname = chatRoom.getRoomname();
        this.creategk = chatRoom.getCreategk();
        this.type = chatRoom.getType();
        this.jointype=chatRoom.getJointype();
        this.maxnum=chatRoom.getMaxnum();
        this.totalnum = chatRoom.getTotalnum();
        this.roomclass = chatRoom.getRoomclass();
        this.avatar =chatRoom.getAvatar();
        this.addr=chatRoom.getAddr();
        this.city = chatRoom.getCity();
        this.interest = chatRoom.getInterest();
        this.descr = chatRoom.getDescr();
        this.keytag = chatRoom.getKeytag();
        this.visible =chatRoom.getVisible();
        this.ver = chatRoom.getVer();
        this.time=chatRoom.getTime();
        this.totalnum=chatRoom.getTotalnum();
    }
    /**
     *  初始化，各成员值设置为默认值
     */
    public void initDefault(){
        // Only the six String fields are set to empty text; numbers, flags and lists keep whatever
        // they already held.
        this.roomname="";
        this.avatar="";
        this.addr="";
        this.interest="";
        this.descr="";
        this.keytag="";
    }
    /**
     * Reads one room with opt getters, so a missing key gives 0 for numbers and empty text for
     * strings instead of throwing. Each short field takes the int and narrows it to 16 bits, so a
     * value of 70000 would be stored as 4464. The room class arrives under the key "class". Each
     * array element becomes a new NameNum appended to its list. A missing array leaves its list
     * unchanged, and a second call adds the entries a second time.
     */
    public void dataFromJson(JSONObject json){
        // Cleared so the parsed room carries no local object id.
        this.oid=null;
        this.roomid =json.optLong("roomid");
        this.roomname=json.optString("roomname");
        this.creategk=json.optLong("creategk");
        this.type=(short)json.optInt("type");
        this.jointype=(short)json.optInt("jointype");
        this.maxnum=json.optInt("maxnum");
        this.roomclass=(short)json.optInt("class");
        this.avatar=json.optString("avatar");
        this.addr=json.optString("addr");
        this.city=json.optInt("city");
        this.interest=json.optString("interest");
        this.descr=json.optString("descr");
        this.keytag=json.optString("keytag");
        this.visible=(short)json.optInt("visible");
        this.ver=json.optInt("ver");
        this.time=json.optInt("time");
        this.totalnum=json.optInt("totalnum");
        this.mode=json.optInt("mode");
        this.rcvtype=json.optInt("rcvtype");
        this.allread=json.optInt("allread");
        this.arid=json.optInt("arid");
        // The key agearr fills ageList.
        JSONArray ageArray=json.optJSONArray("agearr");
        if(ageArray!=null){
            for (int i=0;i<ageArray.length();i++){
                JSONObject ageObj=ageArray.optJSONObject(i);
                NameNum num=new NameNum();
                if(num!=null) {
                    num.dataFromJson(ageObj);
                    ageList.add(num);
                }else{
                    Log.e("TChatRoom","num为空******num为空******");
                }
            }
        }
        // The key sexarr fills genderList.
        JSONArray sexArray=json.optJSONArray("sexarr");
        if(sexArray!=null){
            for (int i=0;i<sexArray.length();i++) {
                JSONObject sexObj = sexArray.optJSONObject(i);
                NameNum num=new NameNum();
                num.dataFromJson(sexObj);
                genderList.add(num);
            }
        }
        // The key arearr fills addrList.
        JSONArray areaArray=json.optJSONArray("arearr");
        if(areaArray!=null){
            for (int i=0;i<areaArray.length();i++) {
                JSONObject areaObj = areaArray.optJSONObject(i);
                NameNum num=new NameNum();
                num.dataFromJson(areaObj);
                addrList.add(num);
            }
        }
        // The key hangyearr fills industryList.
        JSONArray industryArray=json.optJSONArray("hangyearr");
        if(industryArray!=null){
            for (int i=0;i<industryArray.length();i++) {
                JSONObject industryObj = industryArray.optJSONObject(i);
                NameNum num = new NameNum();
                num.dataFromJson(industryObj);
                industryList.add(num);
            }
        }
    }
}
