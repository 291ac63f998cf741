/*
 * Holds shared static constants for a messaging store: message kinds and notification codes,
 * message UI classes and delivery states, bit masks for room, member, relation and profile fields,
 * friend-group ranges, list modes, push payload keys and friend-request steps. Two encodings are
 * mixed here. Some are plain ordinal codes compared by equality. Others are single-bit flags
 * (powers of two) that can be combined with OR and tested with AND. Within a group, values are not
 * always declared in numeric order, so range checks must go by the numbers, not by declaration
 * position.
 */
package com.pelmevex.zozo;

public class DBConst {
	/**
	 * Version marker with value 0, named as the invalid version.
	 */
	public static final int InvalidVer = 0;

	/** 消息类型 */
	public static final short MMT_TEXT = 1;
	/**
	 * Plain message kinds run 1 through 13 without gaps, with text at 1, and all stay below the
	 * notification start value of 20.
	 */
	public static final short MMT_VOICE = 2;
	public static final short MMT_EMOTION = 3;
	public static final short MMT_PICTURE = 4;
	public static final short MMT_VIDEO = 5;
	public static final short MMT_FILE = 6;
	public static final short MMT_MAP = 7;
	public static final short MMT_NAMECARD = 8;
	public static final short MMT_GIF = 9;
	public static final short MMT_NOTITEXT = 10;
	public static final short MMT_REDBAG = 11;// 发红包聊天记录
	public static final short MMT_REDBAG_OPEN = 12;// 红包提示
	public static final short MMT_VOICE_TEXT = 13;// 语音转文字
	/**
	 * Shares the value 20 with MMT_NOTI_START, so an equality test against either constant matches
	 * the same messages.
	 */
	public static final short MMT_NOTI_READ = 20;

	/**
	 * Codes from 20 upward are notification kinds; 20 itself is also the read notification, while
	 * plain content kinds stay at 13 or below.
	 */
	public static final short MMT_NOTI_START = 20; // 通知专用，外部不用判断

	/**
	 * Base message class value 1; it equals MMT_TEXT numerically but belongs to a separate code
	 * group, so values from the two groups are not interchangeable.
	 */
	public static final short MC_NORMAL = 1; // 消息基础状态

	// 自己主动连接的关注成员（类似于好友，是双向关注的 ）
	public static final short MMT_NOTI_ADDFRIEND = 22;
	/**
	 * Requests and answers are paired as N and N+1: add friend 22/23, delete 25/26, retract 28/29,
	 * destroy 31/32, leaving 24, 27 and 30 undeclared.
	 */
	public static final short MMT_NOTI_ADDFRIEND_ANSWER = 23;

	public static final short MMT_NOTI_DELFRIEND = 25;
	public static final short MMT_NOTI_DELFRIEND_ANSWER = 26;

	public static final short MMT_NOTI_RETREATMSG = 28;
	public static final short MMT_NOTI_RETREATMSG_ANSWER = 29;

	public static final short MMT_NOTI_DESTROYMSG = 31;
	public static final short MMT_NOTI_DESTROYMSG_ANSWER = 32;

	/**
	 * Company apply and invite answers follow their request at N+1 (100/101, 102/103), while room
	 * invite 108 and apply 109 are answered by 110 and 111.
	 */
	public static final short MMT_NOTI_COMPANY_APPLY = 100;
	public static final short MMT_NOTI_COMPANY_APPLY_ANSWER = 101;
	public static final short MMT_NOTI_COMPANY_INVITE = 102;
	public static final short MMT_NOTI_COMPANY_INVITE_ANSWER = 103;
	public static final short MMT_NOTI_COMPANY_EXIT = 104;
	public static final short MMT_NOTI_COMPANY_KICKOFF = 105;
	public static final short MMT_NOTI_MONEY_TIXIAN = 106;
	public static final short MMT_NOTI_COMPANY_RENZHEN = 107;
	public static final short MMT_NOTI_ROOM_INVITE = 108;
	public static final short MMT_NOTI_ROOM_APPLY = 109;
	public static final short MMT_NOTI_ROOM_INVITE_ANSWER = 110;
	public static final short MMT_NOTI_ROOM_APPLY_ANSWER = 111;
	// 退出的群成员已不是群成员,其他成员被踢群
	public static final short MMT_NOTI_ROOM_EXIT = 113;
	/**
	 * Kickoff is 112 and exit, declared just above, is 113, so the declaration order here does not
	 * follow the numbers.
	 */
	public static final short MMT_NOTI_ROOM_KICKOFF = 112;
	public static final short MMT_NOTI_ROOM_TRANSFER = 114;

	public static final short MMT_NOTI_NEW_REDBAG = 115;
	public static final short MMT_NOTI_GET_REDBAG = 116;

	/**
	 * Order notifications span 120 to 125 across this and the cancel block below: apply 120/121,
	 * cancel 122/123, status change 124, new-order broadcast 125.
	 */
	public static final short MMT_NOTI_APPLY_ORDER = 120;
	public static final short MMT_NOTI_APPLY_ORDER_ANSWER = 121;

	public final static short MMT_NOTI_NEWORDER_BROADCAST = 125;

	/**
	 * Check-in and certification-result codes continue the sequence at 126 and 127.
	 */
	public static final short MMT_NOTI_CHECKIN_B = 126;
	public static final short MMT_NOTI_RENZHEN_RESULT = 127;
	// 撤单
	public static final short MMT_NOTI_CANCEL_ORDER = 122;
	public final static short MMT_NOTI_CANCEL_ORDER_ANSWER = 123;
	public final static short MMT_NOTI_ORDER_STATUS_CHANGE = 124;
	// 综合：微信好友占线、免打扰、学员位置上传、学员主动签到
	public final static short MMT_NOTI_COM_APPROVE = 81; // 审批：请假等
	/**
	 * Workplace notifications form a contiguous block from 80 to 87; review at 80 is declared
	 * after approve at 81.
	 */
	public final static short MMT_NOTI_COM_REVIEW = 80; // 签到
	public final static short MMT_NOTI_COM_NOTICE = 82; // 公告：新闻
	public final static short MMT_NOTI_COM_MEETING = 83; // 会议
	public final static short MMT_NOTI_COM_EVENT = 84; // 事务：任务、日程
	public final static short MMT_NOTI_COM_VOTE = 85; // 投票
	public final static short MMT_NOTI_COM_WORKLOG = 86; // 工作小记
	public final static short MMT_NOTI_COM_ANONY_LETTER = 87; // 匿名信

	// 描述：表示对方正在输入的提示信息
	public static final short MMT_NOTI_MSG_WRITING = 130;

	/**
	 * 会话的类型标识的掩码
	 */
	public final static int CAT_READ_PYQ = (1 << 0); // 只读朋友圈
	/**
	 * Room-type mask bits 0 to 3 can be set together, e.g. read-only moments plus mute gives 1 | 4
	 * = 5.
	 */
	public final static int CAT_BEREAD_PYQ = (1 << 1); // 非好友能查看朋友圈
	public final static int CAT_MUTE = (1 << 2); // 全员禁言
	public final static int CAT_JOBSHOW = (1 << 3); // 入职办理凭证

	/** 消息类型的UI分类 */
	public static final short MC_DESTROY = 2;
	/**
	 * UI class values are not consecutive: 1 (MC_NORMAL), 2, 4 and 112, with 0xff (255) as the
	 * upper bound.
	 */
	public static final short MC_SENDFAIL = 4; // 发送失败
	public static final short MC_RETREATED = 112; // 消息被撤回
	public static final short MC_MAX = 0xff;

	/** 消息基本状态 */
	public static final short MS_DRAFT = 0;
	/**
	 * Delivery states are declared out of order. Numerically they run 0, 1, 2, 3, 4, 6, 7 and 8,
	 * then 10 to 13 for sent and acknowledged. Then come 20 and 25 for remote read and destroy, 40
	 * to 46 for receive-side states, 50 to 55 for destruction and removal, and 80 to 82 for
	 * handling.
	 */
	public static final short MS_SENDING = 1;// 发送中
	public static final short MS_UPLOADING = 2;
	public static final short MS_UPLOAD_FAIL = 4; // 上传失败
	public static final short MS_SENT = 10;
	public static final short MS_UPLOADING2 = 6;
	public static final short MS_UPLOAD_FAIL2 = 8; // 上传失败
	public static final short MS_UPLOADED2 = 7;
	public static final short MS_RCVACK = 11; // 发送成功（服务器收到）
	public static final short MS_RCVACK_BLACKLIST = 12; // 对方把我拉入 黑名单
	public static final short MS_RCVACK_STRANGER = 13; // 对方把我拉入陌生人列表

	public static final short MS_BE_DESTROYED = 25; // 目标销毁
	public static final short MS_BE_READ = 20; // 目标已读

	public static final short MS_RECEIVED = 40;

	public static final short MS_READMSG = 44; // 后台读取消息内容（把离线消息从服务器中取回）

	public static final short MS_VOICEMSG_READ = 46; // 语音已读
	public static final short MS_READ_CLEAR_BADGE = 43; // 已读，并清badge

	public static final short MS_UPLOADED = 3;

	public static final short MS_DESTROYING = 50; // 正在销毁处理
	public static final short MS_DESTROYED = 51; // 已经销毁了

	public static final short MS_REMOVED = 55; // 已经移除了

	public static final short MS_HANDLING = 80;
	public static final short MS_HANDLED = 82;

	/**
	 * One above the highest declared state, 82, so every declared state is below 83.
	 */
	public static final short MS_MAX = 83; // 最大值

	/** room表的标题类型标志 */
	public static final int UCT_ROOMNAME = (1 << 0);
	/**
	 * Room field flags use bits 0 to 11; setting all twelve gives 0xFFF (4095), well inside an
	 * int.
	 */
	public static final int UCT_TYPE = (1 << 1);
	public static final int UCT_JOINTYPE = (1 << 2);
	public static final int UCT_MAXNUM = (1 << 3);

	public static final int UCT_CLASS = (1 << 4);
	public static final int UCT_AVATAR = (1 << 5);
	public static final int UCT_AREA = (1 << 6);
	public static final int UCT_ADDR = (1 << 7);
	public static final int UCT_INTEREST = (1 << 8);
	public static final int UCT_DESCR = (1 << 9);
	public static final int UCT_KEYTAG = (1 << 10);
	public static final int UCT_VISIBLE = (1 << 11);

	/**
	 * JMK_I further down also carries the comment docid, but its value is the single letter i, not
	 * this string.
	 */
	public final static String JNK_DOC_ID = "docid";
	public final static String JNK_CONTENT = "content";

	/** 会话分类类型 */
	public static final int CRT_NORMAL = 0; // 普通
	/**
	 * Room categories are plain values, not flags: 0 normal, then 10 to 12 for company, department
	 * and community.
	 */
	public static final int CRT_COM = 10; // 公司
	public static final int CRT_COM_DEPART = 11; // 公司部门
	public static final int CRT_COMMUNITY = 12;

	/** 会话特权标志 */
	public final static int CRA_CREATOR = (1 << 0); // 创建人
	/**
	 * Privilege flags leave bits 2 to 7 unused, so creator with manager and banned gives 1 | 2 |
	 * 256 = 259.
	 */
	public final static int CRA_MANAGER = (1 << 1); // 管理人
	public final static int CRA_BANNED_SPEAK = (1 << 8); // 被禁言
	public final static int CRA_FOREIGNER = (1 << 9); // 游离人

	/** 话前对象 */
	public static final short MD_MAX = 3;
	/**
	 * MD_MAX above equals MD_FROMME | MD_TOME, that is 1 | 2 = 3, the value with both direction
	 * bits set.
	 */
	public static final short MD_FROMME = (1 << 0); // 自己发给对方
	public static final short MD_TOME = (1 << 1); // 对方发给自己

	/** 关系类型 */
	public final static short CT_STRANGER = (1 << 0); // 陌生人
	/**
	 * Relation flags occupy bits 0 to 6; all of them together give 127, which stays under CT_MAX.
	 */
	public final static short CT_FRIENDS = (1 << 1); // 好友
	public final static short CT_ME = (1 << 2); // friendid是自己
	public final static short CT_SYSTEM = (1 << 3); // friendid是系统
	public final static short CT_FOLLOW = (1 << 4); // 单向关注
	public final static short CT_FOLLOWED = (1 << 5); // 单向被关注
	public final static short CT_BLACKLIST = (1 << 6); // 黑名单
	/**
	 * 255 & 0xff is 255, and the cast to short keeps 255 because it lies within the short range.
	 */
	public final static short CT_MAX = (short) (255 & 0xff); // 最大值

	/** 分组类型（最大255） */
	public final static short FGT_MAX = (short) (255 & 0xff); // 最大值

	/**
	 * Together with FGT_SELFDEF_1 = 10, declared near the end, user-defined groups span 10 to 19.
	 */
	public final static short FGT_SELFDEF_MAX = 19;

	/** 新手预定义：类型（小于0x1F）不能动摇，用户可修改 */
	public final static short FGT_COMMERCIAL = 1; // 工作
	/**
	 * Group types here are numbers, not flags: work 1, colleague 2, family 2 + 1 = 3, none 4.
	 */
	public final static short FGT_STAFF = (1 << 1); // 同事
	public final static short FGT_FAMILY = (1 << 1) + (1 << 0); // 家人
	public final static short FGT_NONEGROUP = (1 << 2);
	/**
	 * Computed as 4 | 1 = 5.
	 */
	public final static short FGT_SECRET = (FGT_NONEGROUP | (1 << 0)); // 私密组

	/** 默认预定义：必须不可更改（大于0x1F） */
	public final static short FGT_STRANGER = (1 << 5); // 陌生人
	/**
	 * Follow 30 and followed 31 sit just below the stranger value 1 << 5 = 32.
	 */
	public final static short FGT_FOLLOW = (30); // 关注
	public final static short FGT_FOLLOWED = (31); // 被关注

	/** 私密分组的范围 */
	public final static short FGT_SECRET_1 = (1 << 3) + (1 << 5); // 私密1
	/**
	 * FGT_SECRET_1 is 8 + 32 = 40 and this end value is 255 - 16 + 1 = 240, bounding the numeric
	 * span of private groups.
	 */
	public final static short FGT_SECRET_END = (FGT_MAX
			- (1 << 4) + 1); // 私密结尾

	/** 组名长度 */
	public final static short GROUPNAME_MAXLEN = 10;

	/** 消息读取 */
	public final static short MESSAGE_READ_PERTIME = 20;

	/** 获取会话列表类型 */
	/** 所有会话 */
	public final static short HST_TIIME = 1;
	/** 不包括己销毁会话 */
	public final static short HST_DESTROY = 2;
	/** 己退出己销毁会话 */
	public final static short HST_EXIT_DESTROY = 3;
	/**
	 * One above the highest list mode, 3.
	 */
	public final static short HST_MAX = 4;

	/** 备注的长度 */
	public final static short USERMEMO_MAXLEN = 20;

	/**
	 * Visibility flags use bits 0 to 2 over a base of 0; guest read and speak together give 2 | 4
	 * = 6.
	 */
	public final static int CRV_NORMAL = 0; // 普通
	public final static int CRV_CANNOT_SEARCH = (1 << 0); // 不可以被搜索
	public final static int CRV_GUEST_READ = (1 << 1); // 游客可看
	public final static int CRV_GUEST_SPEAK = (1 << 2); // 游客可讲

	/**
	 * Channel codes are ordinals from 1 to 10, not flags.
	 */
	public final static short CMT_P2P = 1; // P2P的消息通知
	public final static short CMT_P2Q = 2; // P2Q的消息通知
	public final static short CMT_P2P_NOTIMSG = 3; // P2P的不带内容的客户端消息通知

	public final static short CMT_S2P_NOTIMSG = 4; // S2P的不带内容的客户端消息通知
	public final static short CMT_P2P_MSGCENTER = 5; // S2P的消息中心管理消息

	public final static short CMT_P2P_COMPANY = 6; // S2P的公司管理类消息

	public final static short CMT_P2P_SHIFU = 7; // P2P的收到师傅接单情况
	public final static short CMT_P2P_REDBAG = 8; // P2P的收到红包时管理类消息
	public final static short CMT_P2P_MSGEXTEND = 9;// 给自己发的消息，如enter按钮
	public final static short CMT_P2Q_REDBAG = 10;// group的收到红包时管理类消息
	/**
	 * Equal to CMT_P2Q_REDBAG, so this maximum is inclusive, unlike MS_MAX and HST_MAX, which sit
	 * one above their last value.
	 */
	public final static short CMT_MAX = 10;

	public static final short FGT_SELFDEF_1 = 10; // 自定义：由用户增长
	public final static short SEX_BOY = 0; //男
	public final static short SEX_GIRL = 1; //女
	/**
	 * Per-friend data flags use bits 0 to 3; all four together give 15.
	 */
	public final static int UUDT_GROUP = (1 << 0);  // 分组
	public final static int UUDT_MEMO = (1 << 1);  // 备注
	public final static int UUDT_AUTH = (1 << 2);  // 认证信息
	public final static int UUDT_MEMOPHONE = (1 << 3);  // 备注电话

	/**
	 * Profile field flags use bits 0 to 19 without gaps; all twenty together give 0xFFFFF
	 * (1048575).
	 */
	public final static int UBT_NICHENG = (1 << 0); // (基础)昵称
	public final static int UBT_TRUENAME = (1 << 1); // (基础)真实姓名
	public final static int UBT_COMPANYNAME = (1 << 2); // (基础)公司名称
	public final static int UBT_JOB = (1 << 3);   // 职位
	public final static int UBT_AVATAR = (1 << 4); // (基础)头像
	public final static int UBT_GXQM = (1 << 5); // （基础）个性签名
	public final static int UBT_GRADE = (1 << 6); // 等级
	public final static int UBT_CREDIT = (1 << 7); // 信用
	public final static int UBT_BIRTHDAY = (1 << 8); // 生日
	public final static int UBT_SEX = (1 << 9); // 性别
	public final static int UBT_AREA = (1 << 10); // 地区
	public final static int UBT_PHONE = (1 << 11); // 个人联系电话
	public final static int UBT_GALLERY = (1 << 12); // 相册图片
	public final static int UBT_INDUSTRY = (1 << 13); // 领域
	public final static int UBT_SUPPLYS = (1 << 14); // 供应
	public final static int UBT_NEEDS = (1 << 15); // 需求
	public final static int UBT_TELPHONE = (1 << 16); // 公司联系电话
	public final static int UBT_EMAIL = (1 << 17); // 邮箱
	public final static int UBT_WEBSITE = (1 << 18); // 网址
	public final static int UBT_INTEREST = (1 << 19); // 兴趣爱好

	/** 推送数据 */
	public final static String JMK_R = "r";
	/**
	 * Push payload keys are each a distinct single letter; JMK_R, JMK_C, JMK_V, JMK_M, JMK_F and
	 * JMK_G carry no description.
	 */
	public final static String JMK_N = "n"; //  从哪个会话/好友发来。
	public final static String JMK_A = "a"; //  推送数据
	public final static String JMK_B = "b"; //  好友动态时用这个
	public final static String JMK_C = "c";
	public final static String JMK_V = "v";
	public final static String JMK_M = "m";
	public final static String JMK_T = "t"; //  推送类型
	public final static String JMK_F = "f";
	public final static String JMK_O = "o"; //  推送数据
	public final static String JMK_I = "i"; // docid
	public final static String JMK_D = "d"; //  推送数据
	public final static String JMK_P = "p"; //  推送数据
	public final static String JMK_S = "s"; //  推送数据
	public final static String JMK_H = "h"; //  推送数据
	public final static String JMK_U = "u"; //  推送数据

	public final static String JMK_G = "g";


	/** 操作类型 */
	/** 发起添加请求 */
	public final static short AFP_NOTBEGIN = 1;
	/**
	 * Sender-side request steps run 1 to 3, then 5 and 6 for the reply; receiver-side steps follow
	 * at 16, 20 and 21.
	 */
	public final static short AFP_SENDREQUEST = 2;
	public final static short AFP_BERECEIVED = 3;

	/** 处理添加请求 */
	public final static short AFP_BEACCEPT = 5;
	public final static short AFP_BEREJECT = 6;

	public final static short AFP_RECEIVEREQUEST = 16;
	public final static short AFP_ACCEPT = 20;
	public final static short AFP_REJECT = 21;

	/**
	 * 添加人的方式
	 */
	public final static short AFS_BYSEARCH_NUMBER = 1;
	/**
	 * Ways of adding a person are ordinals 1 to 3.
	 */
	public final static short AFS_BYLOCAL_PHONE = 2;
	public final static short AFS_RECOMMAND = 3;

	/**
	 * Private constructor: the class holds only static constants and cannot be instantiated from
	 * outside.
	 */
	private DBConst() {}
}
