/*
 * Holds only compile-time constants for a client of a web server. They cover relative folder and
 * script paths under roots such as resource/ and jxapi/, lowercase keys and values for request
 * fields, integer result codes, a 0/1 result pair, four status codes and a country calling code.
 * The class has no methods and its constructor is private, so there is no instance and no shared
 * state beyond these values. Each field is a static final String or int set from a constant
 * expression, so the compiler copies its value into every class that reads it, and an edit here
 * takes effect only after those classes are rebuilt. Strings are compared by content, so fields
 * that hold equal text can't be told apart once read.
 */
package com.pelmevex.zozo;

/**
 * 参数常量
 * @category:WebConst
 */
public class WebConst {

    /**
     * Relative path that ends in a slash, so a file name can be appended directly: 'download/' +
     * 'x.zip' gives 'download/x.zip'. Like every path in this class it has no leading slash, so
     * the base it is joined to must end in '/' or the two segments run together.
     */
    public static final String VERSION_DOWNLOAD_PATH ="download/";
    /**
     * At -1 this is the only negative constant in the class, since every other int field is 0 or
     * more. A test for code < 0 therefore picks out this case alone and never one of the server
     * codes below.
     */
    public static final int Error_network_error= (int)-1;
    /*--------------- web server LOGIC error code -------------------*/
    // chat service error code
    public static final int Error_local_already_call_login = 10000;
    /**
     * Success is 1 in this set, while WMC_FAILED further down also equals 1 but stands for
     * failure. A value from one set tested against the other set's constants would read a failure
     * as a success, so each family must be compared only with its own members.
     */
    public static final int Error_webrequest_ok = 1;

    /**
     * The codes 200 to 204 run without gaps, unlike the sparse 400 and 600 series further down.
     * Java rejects two case labels with the same value in one switch, so a new code that reuses
     * any number already in this class breaks every switch that lists both constants.
     */
    public static final int Error_password_error = 200;
    public static final int Error_session_error = 201;
    public static final int Error_already_send_addrequest = 202;
    public static final int Error_logined_by_otherphone = 203;
    /**
     * 204 is the highest code in this run, and 205 has no constant anywhere in the class, so a
     * reply carrying 205 matches none of these fields.
     */
    public static final int Error_version_toolow = 204;

    //login

    public static final String IPADDR = "ipaddr";

    //reg and login
    public static final int Error_register_phone_notexist = 100;
    /**
     * The register and login group uses 100, 101, 102, 105 and 106. Both 103 and 104 are
     * unassigned here, so a range test such as 100 <= code <= 106 would also accept those two
     * numbers, although no constant names them.
     */
    public static final int Error_register_checkphone_exist = 101;
    public static final int Error_login_gk_not_exist =102;
    public static final int Error_reg_login_captcha = 105;
    public static final int Error_user_notfound = 106;

    //chat record
    public static final int Error_myfriend_exceed_max = 108;
    public static final int Error_hisfriend_exceed_max = 109;
    /**
     * 107 lies numerically between the login code 106 and the friend limits 108 and 109, although
     * it is listed after them. Codes are matched by value, so the order of the lines in this block
     * has no effect on any comparison.
     */
    public static final int Error_offlinemsg_nomoredata = 107;;

    //contacts group
    public static final int Error_contacts_group_maxnum = 110;
    public static final int Error_contacts_group_not_exist = 111;
    /**
     * 112 is skipped: the contacts-group codes are 110, 111 and 113. A code of 112 from the server
     * would match no field in this class.
     */
    public static final int Error_contacts_group_samename = 113;

    /**
     * 1140 sits far outside the 110 to 113 group it is listed with, and beyond the 1000-series
     * room codes as well. No other constant equals it, but a range test such as code >= 1000 would
     * count it together with the room codes.
     */
    public static final int Error_comeacross_person_info_notset = 1140;

    /**
     * 130 stands alone between the 113 contacts code and the 200 series. No neighbouring number
     * from 114 to 129 is used, so no constant conflicts with it.
     */
    public static final int Error_sensitive_words = 130;

    //About room
    public static final int Error_room_exceed_max = 1000;
    public static final int Error_active_wrong_ticket = 1033;
    /**
     * The three codes are listed as 1033, 1037, 1035, out of numeric order, and 1034 and 1036 are
     * unused. Listing order does not affect value matching, so reordering these lines changes
     * nothing.
     */
    public static final int Error_active_no_rights = 1037;
    public static final int Error_active_no_repeat = 1035;

    /**
     * This opens the 600 series, which also holds 604 to 606 just below, 631 to 637, and then 646,
     * 647 and 649. Numbers 601 to 603 and 607 to 630 have no constant in this class.
     */
    public static final int Error_oa_no_zzjg = 600;
    public static final int Error_oa_no_templ_auth = 606;
    public static final int Error_oa_no_sysadmin_auth = 604;
    /**
     * The four lines here read 600, 606, 604, 605, so this value, 605, is not the last in numeric
     * order. The codes are matched only by value, so the listing order is irrelevant.
     */
    public static final int Error_oa_reg_time_limit = 605;

    /**
     * 1041 belongs with the 1000-series numbers above, although it is listed beside the 600
     * series. It is the highest code in that family.
     */
    public static final int Error_commu_same_name = 1041;

    //oa register
    public static final int Error_oa_reg_approvaler_error = 631;
    public static final int Error_oa_reg_approvaler_no_depart= 632;
    public static final int Error_oa_reg_no_fzr = 633;
    public static final int Error_oa_reg_no_next_approval = 634;
    public static final int Error_oa_reg_repeat_error = 635;
    public static final int Error_oa_reg_replease_error = 636;
    public static final int Error_oa_reg_delete_notice_error = 637;

    /**
     * These three codes, 646, 647 and 649, continue the 600 series after a gap. 648 has no
     * constant, so a reply of 648 matches nothing in this class.
     */
    public static final int Error_oa_reg_release_notice_error = 646;
    public static final int Error_oa_reg_depart_notice_error = 647;
    public static final int Error_oa_reg_nodocid = 649;

    // about room
    public static final int Error_oa_noroomcreak_nodocid = 1011;
    /**
     * 1019 is the second room-family code in this block. Between 1000 and 1041 only the eight
     * numbers listed with the room family are defined.
     */
    public static final int Error_room_delater_max = 1019;

    /////////////////////////////////////////////////////////
    public static final int Error_company_have_join_other = 402 ;
    public static final int Error_company_have_state_checking = 403;
    public static final int Error_unauth_action = 404 ;
    public static final int Error_company_notchange = 405;
    public static final int Error_company_basic_change = 406;
    public static final int Error_company_org_change = 407;
    public static final int Error_company_already_havecompany = 408;
    /**
     * The value is 417, not 409, although the line sits between 408 and 410. Any switch over this
     * group must use the constant or the value 417, not its position in the list.
     */
    public static final int Error_company_orgopt_change = 417;
    public static final int Error_company_depart_namerepeat = 410;
    public static final int Error_company_depart_notempty = 411;
    public static final int Error_company_search_not_found =412;
    public static final int Error_company_not_your_staff = 413;
    public static final int Error_company_up_depart_no_exist = 414;
    /**
     * 419 and 420 close the 400 series. No constant in the class uses 421 to 459, so a code in
     * that range will not match.
     */
    public static final int Error_company_namealready_exists = 419;
    public static final int Error_company_sid_already_exists = 420;

    /**
     * 1030 is another room-family code, placed here rather than with 1000 and 1019.
     */
    public static final int Error_room_menmaxnumber_max = 1030;

    /**
     * This group holds 460 to 463 and then 470 and 471. Numbers 464 to 469 are unassigned here, so
     * the block is not contiguous.
     */
    public static final int Error_shifu_qiang_exceed_max = 460;
    public static final int Error_shifu_qiang_already_qianged = 461;
    public static final int Error_shifu_qiang_already_choosed = 462;
    public static final int Error_shifu_no_worksheet = 463;
    public static final int Error_shifu_bad_worksheet = 470;
    /**
     * Its name lacks the shifu prefix, but 471 follows 470 directly and sits before the 511 block.
     * Numerically it belongs with this group, not with the payment codes.
     */
    public static final int Error_tixian_count = 471;

    /**
     * The payment codes run 511 to 521 without gaps, then 523 and 530. Numbers 522 and 524 to 529
     * have no constant, so a test such as 511 <= code <= 530 would also accept those unnamed
     * values.
     */
    public static final int Error_pay_failed = 511;
    public static final int Error_pay_no_tradeid = 512;
    public static final int Error_pay_pwd_not_set = 513;
    public static final int Error_fapiao_exceed_max = 514;
    /**
     * Error_pay_pay_yuebuzu, 515, and Error_pay_yuebuzu, 518, are different numbers despite their
     * near-identical names. A check against one never catches the other, so code that handles both
     * must name both.
     */
    public static final int Error_pay_pay_yuebuzu = 515;
    public static final int Error_tuoguan_pay_charge = 516;
    public static final int Error_tuoguan_orderstatus_nottuoguan = 517;
    public static final int Error_pay_yuebuzu = 518;
    public static final int Error_pay_not_tuanguan = 519;
    /**
     * 520 and 521 have names that begin with removeorder, not pay, but they sit inside the 511 to
     * 521 run. A range test over that run includes them.
     */
    public static final int Error_removeorder_need_nego = 520;
    public static final int Error_removeorder_already_remove = 521;
    public static final int Error_tuoguan_wrong_money = 523;
    /**
     * 530 is the highest code in the 500 block. It follows a gap after 523.
     */
    public static final int Error_repub_order_is_working = 530;

/////////////////////////////////////////////////////////
    //resource
    public static final String PICTURE_PATH = "resource/picture/";
    public static final String AVATAR_PATH = "resource/avatar/";
    public static final String VOICE_PATH = "resource/voice/";
    public static final String VIDEO_PATH = "resource/video/";
    public static final String FILE_PATH = "resource/file/";
    public static final String ALBUM_PATH = "resource/album/";
    public static final String AD_PATH = "resource/ad/";
    public static final String CHATROOM_PATH ="resource/room/";
    public static final String DREAM_PATH = "resource/dream/";
    public static final String DIALECT_PATH = "resource/dialect/";
    public static final String ALBUM_ROOMFILE = "resource/roomfile/";
    public static final String MEETPIC_PATH = "resource/meetpic/";
    public static final String ERWEIMA_PATH = "resource/erwm/";
    public static final String ERWEIMA_BUSLOGO = "resource/buslogo/";
    /**
     * Unlike its neighbours, this folder lives under data/ rather than resource/. A prefix test on
     * 'resource/' therefore does not match it, while one on 'data/' matches only this field.
     */
    public static final String TWEET_PIC_PATH ="data/attachment/forum/";
    public static final String DIALECT_LOGO = "resource/logo/";
    public static final String DIALECT_COMMUNITYLOGO = "resource/communitylogo/";
    public static final String DIALECT_COMMUNITYDIS = "resource/communitydis/";
    public static final String DIALECT_PERSONRZ = "resource/personrz/";
    /**
     * It holds the same text as AVATAR_PATH, so files stored through either constant share one
     * folder. Names chosen for the two uses must not collide.
     */
    public static final String COMQRCODE_PATH = "resource/avatar/";
    public static final String MAPTHUMB_PATH = "resource/mapthumb/";
    /**
     * COMGOODSIMAGE_PATH, COMNOTICEIMAGE_PATH and COMPANY_RESOURCE_PATH all hold
     * 'resource/company/'. Changing only one of them would split files that currently share a
     * folder.
     */
    public static final String COMGOODSIMAGE_PATH = "resource/company/";
    public static final String COMNOTICEIMAGE_PATH = "resource/company/";
    public static final String EVENTPIC_PATH = "resource/active/";
    public static final String EVENTQRPIC_PATH = "resource/accode/";

    public static final String COMPANY_RESOURCE_PATH ="resource/company/";
    /**
     * Both the folder text 'resource/hangye/' and the constant name are kept as written. The
     * folder differs from every other path in this class.
     */
    public static final String SHIFU_PATH = "resource/hangye/";
    public static final String COMPANYZHENGSHU_PATH = "resource/zhengshu/";

    /**
     * Unlike the other resource folders, this one has no trailing slash, so a caller has to add
     * '/' before a file name. 'resource/excel' + 'a.xls' gives 'resource/excela.xls', while
     * 'resource/excel' + '/' + 'a.xls' gives 'resource/excel/a.xls'.
     */
    public static final String EXPORT_PATH = "resource/excel";

    ///////////////////////////////////////////
    //webfile para type
    public static final String WEB_DOTYPE = "type";
    /**
     * The values from here on are plain lowercase words, and String.equals is case-sensitive, so
     * 'LastFetch' or 'LASTFETCH' would not equal this field.
     */
    public static final String WEBDOTYPE_LASTFETCH_VALUE = "lastfetch";

    /**
     * 'register' is a value string, while URL_REGISTER_PATH on the next line is a script path. The
     * two share a word but not their text.
     */
    public static final String WEBDOTYPE_REGISTER_VALUE = "register";
    /**
     * Script paths start with 'jxapi/' here and in the URL block near the end. Like the folders,
     * they are relative, so they need a base URL ending in '/' in front of them.
     */
    public static final String URL_REGISTER_PATH = "jxapi/register.php";

    /**
     * This path is kept apart from the main URL block but is formed the same way, as folder,
     * script name and '.php', with no query part.
     */
    public static final String URL_FETCHOFFLINEMSG_PATH = "jxapi/offmsg.php";

    public static final String WEBDOTYPE_FETCHMYPUB_VALUE ="fetchmypub";

    public static final String WEBDOTYPE_ROOMUNREAD_VALUE ="roomunread";
    public static final String WEBDOTYPE_ROOMLIST_VALUE ="roomlist";
    public static final String WEBDOTYPE_ROOMHIST_VALUE ="roomhist";
    public static final String WEBDOTYPE_ROOMOFFLINE_VALUE ="roomoffline";
    public static final String WEBDOTYPE_CREATEROOM_VALUE ="createroom";
    public static final String WEBDOTYPE_ROOMINVITE_VALUE ="roominvite";
    public static final String WEBDOTYPE_SEARCHCHROOM_VALUE ="searchroom";
    public static final String WEBDOTYPE_UPDATERROOM_VALUE ="updateroom";
    /**
     * Unlike its neighbours, this field has no _VALUE suffix, but its text 'roomdellist' is
     * matched in the same way. It differs from 'roomdelgk' and 'roomdelxq', and none of the three
     * is a prefix of another.
     */
    public static final String WEBDOTYPE_ROOMDELLIST = "roomdellist";
    public static final String WEBDOTYPE_ROOMDELGK_VALUE ="roomdelgk";
    public static final String WEBDOTYPE_ROOMDELXQ_VALUE ="roomdelxq";

    public static final String WEBDOTYPE_ACTILIST_VALUE ="actilist";
    public static final String WEBDOTYPE_ROOMACTIXQ_VALUE ="roomactixq";
    public static final String WEBDOTYPE_JOINAC_VALUE ="joinac";
    public static final String WEBDOTYPE_MODIFYAC_VALUE ="modifyac";
    public static final String WEBDOTYPE_APPLYACLIST_VALUE ="applyaclist";
    /**
     * The text is 'colummemlist' exactly as written, with a single n. An equality test has to use
     * this field or the identical text.
     */
    public static final String WEBDOTYPE_COLUMMEMLIST_VALUE ="colummemlist";

    public static final String WEBDOTYPE_CRECOMM_VALUE ="crecomm";
    public static final String WEBDOTYPE_UPDACOMM_VALUE ="updacomm";
    public static final String WEBDOTYPE_SEARCHCOMMUNITY_VALUE ="searchcommunity";
    public static final String WEBDOTYPE_ROOMTUIJIAN_VALUE ="roomtuijian";
    /**
     * 'comunitylist' here, with one m, and 'communitylist' on WEBDOTYPE_COMMUNITYLIST_VALUE are
     * two distinct strings. Despite its one-m name, WEBDOTYPE_COMUNITYXQ_VALUE on the next line
     * holds 'communityxq' with two.
     */
    public static final String WEBDOTYPE_COMUNITYLIST_VALUE ="comunitylist";
    public static final String WEBDOTYPE_COMUNITYXQ_VALUE ="communityxq";
    public static final String WEBDOTYPE_FRICLICKLIST_VALUE ="friclicklist";
    public static final String WEBDOTYPE_FOLLOLIST_VALUE ="follolist";
    public static final String WEBDOTYPE_CLICKLIST_VALUE ="clicklist";
    /**
     * Its prefix is WEBPARAM_, yet it sits among the WEBDOTYPE_ values, and the same holds for the
     * other WEBPARAM_ fields in this stretch. The compiler checks no prefix, so only the text
     * 'createmeet' matters to whatever reads it.
     */
    public static final String WEBPARAM_CREATEMEET = "createmeet";
    public static final String WEBDOTYPE_GETMEETLIST_VALUE = "getmeetlist";
    public static final String WEBDOTYPE_GETMEETXQ_VALUE = "getmeetxq";
    public static final String WEBPARAM_GETREPORTDETAIL = "getreportdetail";
    public static final String WEBPARAM_GETJOINDATA = "getjoindata";
    public static final String WEBPARAM_GETNOREAD = "getnoread";
    /**
     * The digit 7 is part of the text 'fetch7daysign', so it must be matched whole. It is not a
     * number that could be substituted.
     */
    public static final String WEBDOTYPE_FETCH7DAYSIGN_VALUE = "fetch7daysign";
    /**
     * 'appraise' is also the text of WEBPARAM_APPRAISE further down, so the same word appears as a
     * value here and as a key there.
     */
    public static final String WEBDOTYPE_APPRAISE_VALUE = "appraise";
    public static final String WEBDOTYPE_GETAPPRAISE_VALUE = "getappraise";
    public static final String WEBDOTYPE_SHORTINFO_VALUE = "shortinfo";

    public static final String WEBDOTYPE_SENDMAIL_VALUE = "sendmail";
    public static final String WEBDOTYPE_GETMAILLIST_VALUE = "getmaillist";
    public static final String WEBDOTYPE_GETMAILXQ_VALUE = "getmailxq";
    public static final String WEBDOTYPE_DELMAIL_VALUE = "delmail";

    /**
     * The name says AGREEFRIEND, but the text is 'agreebefriend'. Callers must compare with the
     * field or that full text.
     */
    public static final String WEBDOTYPE_AGREEFRIEND_VALUE = "agreebefriend";
    public static final String WEBDOTYPE_DELFRIEND_VALUE = "delfriend";
    public static final String WEBDOTYPE_SEARCH_VALUE = "search";
    public static final String WEBDOTYPE_GETPAYINFO_VALUE = "getpayinfo";
    /**
     * From here on, the WEBPARAM_CREATE* fields hold 'createnotice', 'createmail', 'createvote'
     * and 'createreport'. The name WEBPARAM_CREATERPORT still yields 'createreport' with both
     * letters.
     */
    public static final String WEBPARAM_CREATENOTICE = "createnotice";
    public static final String WEBPARAM_CREATEMAIL = "createmail";
    public static final String WEBPARAM_CREATEVOTE = "createvote";
    public static final String WEBPARAM_CREATERPORT = "createreport";
    public static final String WEBDOTYPE_GETNOTICELIST_VALUE = "getnoticelist";
    public static final String WEBDOTYPE_GETNOTICEXQ_VALUE = "getnoticexq";
    public static final String WEBDOTYPE_DELNOTICE_VALUE = "delnotice";
    /**
     * 'getvotelist', 'getvote' and 'getvotexq' are three separate values. 'getvote' is a prefix of
     * both others, so only exact equality keeps them apart.
     */
    public static final String WEBDOTYPE_GETVOTELIST = "getvotelist";
    public static final String WEBPARAM_GETVOTE = "getvote";
    public static final String WEBPARAM_GETVOTEXQ = "getvotexq";
    public static final String WEBDOTYPE_SETVOTE = "setvote";
    public static final String WEBDOTYPE_ENDVOTE_VALUE = "endvote";
    /**
     * This is the two-letter string 'up'. A startsWith('up') check would also catch 'upfiles',
     * 'updateuser', 'upfile' and the other values that begin with those letters, so only equals
     * isolates it.
     */
    public static final String WEBDOTYPE_UP_VALUE = "up";
    public static final String WEBDOTYPE_ZAN_VALUE = "zan";
    public static final String WEBDOTYPE_SEEMP_VALUE = "seemp";
    public static final String WEBDOTYPE_SEEMC_VALUE = "seemc";
    public static final String WEBDOTYPE_SCANCODE_VALUE = "scancode";
    public static final String WEBDOTYPE_SHARECODE_VALUE = "sharecode";
    public static final String WEBDOTYPE_FIXFULL_VALUE = "fixfull";
    public static final String WEBDOTYPE_FREEFULL_VALUE = "freefull";
    public static final String WEBDOTYPE_SIGNREAD_VALUE = "signread";
    public static final String WEBDOTYPE_REDBAGLIST_VALUE = "redbaglist";
    public static final String WEBDOTYPE_SENDREDBAG_VALUE = "sendredbag";
    public static final String WEBDOTYPE_QIANGREDBAG_VALUE = "qiangredbag";
    /**
     * The text is 'redbaggeted', with a doubled g, which differs from the spelling of the constant
     * name.
     */
    public static final String WEBDOTYPE_REDBAGETED_VALUE = "redbaggeted";
    public static final String WEBDOTYPE_MYFREDBAG_VALUE = "myfredbag";
    public static final String WEBDOTYPE_MEMSIGN_VALUE = "memsign";

    public static final String WEBDOTYPE_SHIFT_VALUE = "shift";
    public static final String WEBDOTYPE_FORM_VALUE = "form";
    public static final String WEBDOTYPE_TRYINVITE_VALUE = "tryinvite";
    public static final String WEBDOTYPE_ANSWERINVITE_VALUE = "answerinvite";
    public static final String WEBDOTYPE_ANSWERAPPLY_VALUE = "answerapply";
    public static final String WEBDOTYPE_DOSHENPI_VALUE = "doshenpi";
    /**
     * 'cancel' is a prefix of 'cancelack', 'cancelnego' and WEBPARAM_CANCELNUM's 'cancelnum', so
     * prefix matching would merge them. Use equality.
     */
    public static final String WEBDOTYPE_CANCEL_VALUE = "cancel";
    public static final String WEBDOTYPE_SINGLECANCEL_VALUE = "singlecancel";
    public static final String WEBDOTYPE_READCHAT_VALUE = "readchat";
    public static final String WEBDOTYPE_ASSIGNAUTH_VALUE = "assignauth";
    public static final String WEBDOTYPE_REPUBLISH_VALUE = "republish";
    public static final String WEBDOTYPE_GETPERSONSIGNIN_VALUE = "getpersonsignin";
    public static final String WEBDOTYPE_RECOMMEND_VALUE = "recommend";
    /**
     * WEBDOTYPE_FETCHMEMBERS and WEBDOTYPE_FETCHHOTELROOM drop the _VALUE suffix, but they hold
     * value strings of the same form as their neighbours.
     */
    public static final String WEBDOTYPE_FETCHMEMBERS = "fetchmembers";
    public static final String WEBDOTYPE_FETCHHOTELROOM = "fetchhotelroom";
    /**
     * The template values are 'removetemplate', 'modifytemplate' and 'gettemplates' here, plus
     * 'createtemplate', 'getatemplate' and 'template' further down. All six are distinct texts.
     */
    public static final String WEBDOTYPE_REMOVETEMPLATE_VALUE = "removetemplate";
    public static final String WEBDOTYPE_MODIFYTEMPLATE_VALUE = "modifytemplate";
    public static final String WEBDOTYPE_GETTEMPLATES_VALUE = "gettemplates";
    public static final String WEBDOTYPE_REPLYMX_VALUE = "replymx";
    public static final String WEBDOTYPE_PICKUPMX_VALUE = "pickupmx";
    public static final String WEBDOTYPE_CREATEMX_VALUE = "createmx";
    public static final String WEBDOTYPE_UPFILES_VALUE = "upfiles";
    public static final String WEBDOTYPE_FILELIST_VALUE = "filelist";
    public static final String WEBDOTYPE_QUERYADDFRIEND_VALUE = "queryaddfriend";
    /**
     * The name reads QUERYADDMOERFRIEND, but the text is 'queryaddmorefriend'. It also differs
     * from 'queryaddfriend' on the line above.
     */
    public static final String WEBDOTYPE_QUERYADDMOERFRIEND_VALUE = "queryaddmorefriend";
    public static final String WEBPARAM_HIDE = "hide";
    public static final String WEBDOTYPE_SETUSER_VALUE = "setuser";
    public static final String WEBDOTYPE_FETCHPERSONAUTH_VALUE = "fetchpersonauth";
    public static final String WEBDOTYPE_AGEARR_VALUE = "agearr";
    public static final String WEBDOTYPE_SETWORKSHIFT_VALUE = "setworkshift";
    public static final String WEBDOTYPE_GETWORKSHIFT_VALUE = "getworkshift";
    public static final String WEBDOTYPE_EDITMEMO_VALUE = "editmemo";
    public static final String WEBDOTYPE_CREATEWORKSHIFT_VALUE = "createworkshift";
    /**
     * This field has no _VALUE suffix, unlike WEBDOTYPE_CREATEWORKSHIFT_VALUE just above. It holds
     * the text 'delworkshift'.
     */
    public static final String WEBDOTYPE_DELWORKSHIFT = "delworkshift";

    public static final String WEBDOTYPE_CANCELACK_VALUE = "cancelack";
    public static final String WEBDOTYPE_CHECKSTATUS = "checkstatus";
    /**
     * The name reads ADDBANCARD, but the text is 'addbankcard'. Likewise
     * WEBDOTYPE_RMOVEBANCARD_VALUE holds 'removebankcard'.
     */
    public static final String WEBDOTYPE_ADDBANCARD_VALUE = "addbankcard";
    public static final String WEBDOTYPE_GETBANKS_VALUE = "getbanks";
    /**
     * The name says SMALLGETBANKS, while the text is 'getbranchbanks'. It is a different value
     * from 'getbanks' on the line above.
     */
    public static final String WEBDOTYPE_SMALLGETBANKS_VALUE = "getbranchbanks";
    public static final String WEBDOTYPE_MYBANKCARD_VALUE = "getmybankcard";
    public static final String WEBDOTYPE_RMOVEBANCARD_VALUE = "removebankcard";
    public static final String WEBDOTYPE_GETMONEY_VALUE = "getmoney";
    /**
     * 'cashout' is distinct from 'getmoney' above and from WEBDOTYPE_TIXIANAPPLY's 'tixianapply'
     * further down. Each one is matched only by its own text.
     */
    public static final String WEBDOTYPE_CASHOUT_VALUE = "cashout";

    public static final String WEBDOTYPE_INVITE_VALUE = "invite";
    public static final String WEBDOTYPE_INVITEREPLY_VALUE = "invitereply";
    public static final String WEBDOTYPE_UPDATEUSER_VALUE = "updateuser";
    public static final String WEBDOTYPE_TWEETSHENHE_VALUE = "tweetshenhe";
    /**
     * This is a WEBPARAM_ field in the value block. Its text is 'dateline', not 'dateline' split
     * in any way, and it is unrelated to WEBPARAM_DATE's 'date'.
     */
    public static final String WEBPARAM_DATELINE = "dateline";


    public static final String WEBDOTYPE_SHAREORDER_VALUE = "shareorder";
    public static final String WEBDOTYPE_SETADMIN_VALUE = "setadmin";
    public static final String WEBDOTYPE_MODIMEMBER_VALUE = "modimember";
    public static final String WEBDOTYPE_KICKOFF_VALUE = "kickoff";
    public static final String WEBDOTYPE_FETCHMYREAD_VALUE ="fetchmyread";


    /**
     * 'delete' is a general word. It does not equal 'delmail', 'delnotice' or the other
     * del-values, and none of them starts with 'delete'.
     */
    public static final String WEBDOTYPE_DELETE_VALUE = "delete";
    public static final String WEBDOTYPE_EDITGROUP_VALUE = "editgroup";
    public static final String WEBDOTYPE_REMOVEGROUP_VALUE = "removegroup";
    public static final String WEBDOTYPE_ADDGROUP_VALUE = "addgroup";
    public static final String WEBDOTYPE_FETCHROOMS_VALUE = "fetchrooms";
    /**
     * WEBDOTYPE_DISLIST_VALUE holds 'fetchroomtweets' and WEBDOTYPE_ALLDISLIST_VALUE holds
     * 'fetchtweets'. The second is also the start of 'fetchtweetsex' and 'fetchtweetsnew', so only
     * an exact equals keeps those three apart.
     */
    public static final String WEBDOTYPE_DISLIST_VALUE = "fetchroomtweets";
    public static final String WEBDOTYPE_ALLDISLIST_VALUE = "fetchtweets";
    public static final String WEBDOTYPE_DELDISCUZ_VALUE = "deldiscuz";
    public static final String WEBDOTYPE_DISXQ_VALUE = "disxq";
    public static final String WEBDOTYPE_LIKE_VALUE = "like";
    public static final String WEBDOTYPE_UNLIKE_VALUE = "unlike";
    public static final String WEBDOTYPE_READDIS_VALUE = "readdis";
    /**
     * 'lastids' differs from WEBPARAM_LASTID's 'lastid' only by a trailing s, so mixing up the two
     * fields sends the other key.
     */
    public static final String WEBPARAM_LASTIDS = "lastids";

    /**
     * The names spell RO0M with a zero, but the texts are 'dismissroom' and 'dismissroomex' with a
     * letter o. The first text is a prefix of the second.
     */
    public static final String WEBPARAM_DISMISSRO0M = "dismissroom";
    public static final String WEBPARAM_DISMISSRO0MEX = "dismissroomex";
    public static final String WEBDOTYPE_EXIT_VALUE = "exit";
    /**
     * The name says NODIPHONE, but the text is 'modiphone'.
     */
    public static final String WEBDOTYPE_NODIPHONE_VALUE = "modiphone";
    public static final String WEBDOTYPE_SET_VALUE = "set";
    public static final String WEBDOTYPE_SETDEFAULT_VALUE = "setdefault";
    /**
     * 'modipwd' and WEBDOTYPE_CHANGEPWD_VALUE's 'changepwd' are two separate values, and a match
     * on one never accepts the other.
     */
    public static final String WEBDOTYPE_MODIPWD_VALUE = "modipwd";

    public static final String WEBDOTYPE_PERINFO_VALUE = "perinfo";
    public static final String WEBDOTYPE_READUSER_VALUE = "readuser";
    public static final String WEBDOTYPE_GETPERSON_VALUE = "getperson";

    public static final String WEBDOTYPE_UPDATEPERSON_VALUE = "updateperson";
    public static final String WEBDOTYPE_BUSSP_VALUE = "bussp";
    public static final String WEBDOTYPE_DELFAPIAO_VALUE = "delfapiao";
    public static final String WEBDOTYPE_GETFAPIAOLIST_VALUE = "getfapiaolist";
    public static final String WEBDOTYPE_ADDFAPIAO_VALUE = "addfapiao";
    public static final String WEBDOTYPE_UPDATEFAPIAO_VALUE = "updatefapiao";
    public static final String WEBDOTYPE_BUSSIGN_VALUE = "bussign";
    public static final String WEBDOTYPE_ALLTYPE_VALUE = "alltype";
    /**
     * 'typelei' contains 'type' as a prefix, the text of WEB_DOTYPE and WEBPARAM_TYPE. Equality
     * keeps them distinct.
     */
    public static final String WEBDOTYPE_TYPELEI_VALUE = "typelei";

    public static final String WEBDOTYPE_MYCOLUMU_VALUE = "mycolumu";
    public static final String WEBDOTYPE_FOLLOWCOLUMN_VALUE = "followcolumn";
    public static final String WEBDOTYPE_JOINREN_VALUE = "joinren";
    public static final String WEBDOTYPE_JOINAGREE_VALUE = "joinagree";
    public static final String WEBDOTYPE_DELAPPLY_VALUE = "delapply";

    /**
     * From here to 'zhifu', the values are listed in alphabetical order of their constant names,
     * which puts 'accept' first. The order has no effect at run time.
     */
    public static final String WEBDOTYPE_ACCEPT_VALUE = "accept";
    public static final String WEBDOTYPE_ALLCOMUNITY_VALUE = "allcomunity";
    public static final String WEBDOTYPE_APPLYAC_VALUE = "applyac";
    public static final String WEBDOTYPE_APPLYDIS_VALUE = "applydis";
    public static final String WEBDOTYPE_APPLYLIST_VALUE = "applylist";
    public static final String WEBDOTYPE_ARID_VALUE = "arid";
    public static final String WEBDOTYPE_BEGINCHARGE_VALUE = "begincharge";
    public static final String WEBDOTYPE_BEGINWORK_VALUE = "beginwork";
    public static final String WEBDOTYPE_BLACKCHAT_VALUE = "blackchat";
    public static final String WEBDOTYPE_BLACKPERSON_VALUE = "blackperson";
    /**
     * The text of WEBDOTYPE_BUHUOMONEY is a prefix of WEBDOTYPE_BUHUOMONEYRECORD's. Both fields
     * omit the _VALUE suffix.
     */
    public static final String WEBDOTYPE_BUHUOMONEY = "buhuomoney";
    public static final String WEBDOTYPE_BUHUOMONEYRECORD = "buhuomoneyrecord";
    public static final String WEBDOTYPE_BUSREAD_VALUE = "busread";
    public static final String WEBDOTYPE_CANCELNEGO_VALUE = "cancelnego";
    public static final String WEBDOTYPE_CHANGEPWD_VALUE = "changepwd";
    public static final String WEBDOTYPE_CHECKACCOUNT_VALUE = "checkaccount";
    public static final String WEBDOTYPE_CHECKNAME_VALUE = "checkname";
    public static final String WEBDOTYPE_CHECKPHONE_VALUE = "checkphone";
    public static final String WEBDOTYPE_CHECKPWD_VALUE = "checkpwd";
    public static final String WEBDOTYPE_CHECKUPDATE_VALUE = "checkupdate";
    /**
     * 'check' is a prefix of 'checkaccount', 'checkname', 'checkphone', 'checkpwd', 'checkupdate'
     * and 'checkstatus'. It is also the text of WEBPARAM_CHECK.
     */
    public static final String WEBDOTYPE_CHECK_VALUE = "check";
    public static final String WEBDOTYPE_CHOOSE_VALUE = "choose";
    public static final String WEBDOTYPE_CLICKXQLIST_VALUE = "clickxqlist";
    public static final String WEBDOTYPE_CLICK_VALUE = "click";
    public static final String WEBDOTYPE_CODE_VALUE = "code";
    public static final String WEBDOTYPE_COMMITCHARGE_VALUE = "commitcharge";
    public static final String WEBDOTYPE_COMMITREPAIR = "commitrepair";
    /**
     * 'communitylist' with two m's. 'comunitylist' on WEBDOTYPE_COMUNITYLIST_VALUE is a separate
     * string.
     */
    public static final String WEBDOTYPE_COMMUNITYLIST_VALUE = "communitylist";
    public static final String WEBDOTYPE_COMPLETEWORK_VALUE = "completework";
    public static final String WEBDOTYPE_CREACTIVE_VALUE = "creactive";
    public static final String WEBDOTYPE_CREATEDEPT_VALUE = "createdept";
    public static final String WEBDOTYPE_CREATEGROUP_VALUE = "creategroup";
    public static final String WEBDOTYPE_CREATETEMPLATE_VALUE = "createtemplate";
    public static final String WEBDOTYPE_CREATE_VALUE = "create";
    public static final String WEBDOTYPE_CREDISCUZ_VALUE = "crediscuz";
    /**
     * The name ends CREMEN, but the text is 'cremem'.
     */
    public static final String WEBDOTYPE_CREMEN_VALUE = "cremem";
    public static final String WEBDOTYPE_DAYSIGN_VALUE = "daysign";
    public static final String WEBDOTYPE_DELACTIVE_VALUE = "delactive";
    public static final String WEBDOTYPE_DELDEPT_VALUE = "deldept";
    public static final String WEBDOTYPE_DELGROUP_VALUE = "delgroup";
    public static final String WEBDOTYPE_DELMEET_VALUE = "delmeet";
    public static final String WEBDOTYPE_DELPAYINFO_VALUE = "delpayinfo";
    public static final String WEBDOTYPE_DELVOTE_VALUE = "delvote";
    /**
     * The name reads DIMISSCOM, but the text is 'dismisscom'.
     */
    public static final String WEBDOTYPE_DIMISSCOM_VALUE = "dismisscom";
    public static final String WEBDOTYPE_DOCHECKINLIST_VALUE = "docheckinlist";
    public static final String WEBDOTYPE_DOCHECKIN_VALUE = "docheckin";
    public static final String WEBDOTYPE_DOCMEMLIST_VALUE = "docmemlist";
    public static final String WEBDOTYPE_ENDDEL_VALUE = "enddel";
    public static final String WEBDOTYPE_EXPORT_VALUE = "export";
    public static final String WEBDOTYPE_FETCHACHAT_VALUE = "fetchachat";
    public static final String WEBDOTYPE_FETCHBLACKLIST_VALUE = "fetchblacklist";
    public static final String WEBDOTYPE_FETCHCHATS_VALUE = "fetchchats";
    public static final String WEBDOTYPE_FETCHDATA_VALUE = "fetchdata";
    public static final String WEBDOTYPE_FETCHTWEETSEX_VALUE = "fetchtweetsex";
    public static final String WEBDOTYPE_FETCHTWEETSNEW_VALUE = "fetchtweetsnew";
    public static final String WEBDOTYPE_FINDCOM_VALUE = "findcom";
    /**
     * 'findperson2' and 'findperson' on the next line share a prefix, as do 'firstpage2' and
     * 'firstpage' below. Only equals separates the numbered and plain forms.
     */
    public static final String WEBDOTYPE_FINDPERSON2_VALUE = "findperson2";
    public static final String WEBDOTYPE_FINDPERSON_VALUE = "findperson";
    public static final String WEBDOTYPE_FINDSHANGJI_VALUE = "findshangji";
    public static final String WEBDOTYPE_FINDSHIFU_VALUE = "findshifu";
    public static final String WEBDOTYPE_FIRSTPAGE2_VALUE = "firstpage2";
    public static final String WEBDOTYPE_FIRSTPAGE_VALUE = "firstpage";
    public static final String WEBDOTYPE_FOLLOWAC_VALUE = "followac";
    public static final String WEBDOTYPE_GETATEMPLATE_VALUE = "getatemplate";
    public static final String WEBDOTYPE_GETCERTS_VALUE = "getcerts";
    public static final String WEBDOTYPE_GETCOMBASIC_VALUE = "getcombasic";
    public static final String WEBDOTYPE_GETDETAIL_VALUE = "getdetail";
    public static final String WEBDOTYPE_GETMYLIST_VALUE = "getmylist";
    public static final String WEBDOTYPE_GETMYSHANGJI_VALUE = "getmyshangji";
    public static final String WEBDOTYPE_GETNOTICE_VALUE = "getnotice";
    public static final String WEBDOTYPE_GETPAYLIST_VALUE = "getpaylist";
    public static final String WEBDOTYPE_GETQIANGDANLIST_VALUE = "getqiangdanlist";
    public static final String WEBDOTYPE_GETREPORTLIST_VALUE = "getreportlist";
    public static final String WEBDOTYPE_GETSHANGJILIST_VALUE = "getshangjilist";
    public static final String WEBDOTYPE_GETSHEET_VALUE = "getsheet";
    public static final String WEBDOTYPE_GETSHENPI_VALUE = "getshenpi";
    public static final String WEBDOTYPE_GETSPDETAIL_VALUE = "getspdetail";
    public static final String WEBDOTYPE_GETUSERBASIC_VALUE = "getuserbasic";
    public static final String WEBDOTYPE_GETUSER_VALUE = "getuser";
    /**
     * Its text, 'heckinlist', is a value separate from 'docheckinlist' on
     * WEBDOTYPE_DOCHECKINLIST_VALUE. Neither is a prefix of the other.
     */
    public static final String WEBDOTYPE_HECKINLIST_VALUE = "heckinlist";
    public static final String WEBDOTYPE_HOTCOMMU_VALUE = "hotcommu";
    public static final String WEBDOTYPE_JOIN_VALUE = "join";
    public static final String WEBDOTYPE_LIDPHONELIST_VALUE = "lidphonelist";
    public static final String WEBDOTYPE_LISTMEMBERS_VALUE = "listmembers";
    /**
     * The name ends in GK, but the text is the longer 'loginbyglobalkey'.
     */
    public static final String WEBDOTYPE_LOGINBYGK_VALUE = "loginbyglobalkey";
    public static final String WEBDOTYPE_LOGINBYJXID_VALUE = "loginbyjxid";
    public static final String WEBDOTYPE_LOGINBYPHONE_VALUE = "loginbyphone";
    /**
     * 'loginphone' and 'loginbyphone' on the line above are distinct strings, and neither is a
     * prefix of the other.
     */
    public static final String WEBDOTYPE_LOGINPHONE_VALUE = "loginphone";
    /**
     * The name says MAPLIST, but the text is 'memplist'.
     */
    public static final String WEBDOTYPE_MAPLIST_VALUE = "memplist";
    public static final String WEBDOTYPE_MIGHTKNOW_VALUE = "mightknow";
    public static final String WEBDOTYPE_MODIACCOUNT_VALUE = "modiaccount";
    public static final String WEBDOTYPE_MODIDEPTMGR_VALUE = "modideptmgr";
    public static final String WEBDOTYPE_MODIDEPT_VALUE = "modidept";
    public static final String WEBDOTYPE_MODIFRIEND_VALUE = "modifriend";
    public static final String WEBDOTYPE_MODIFY_VALUE = "modify";
    public static final String WEBDOTYPE_MODIMGR_VALUE = "modimgr";
    public static final String WEBDOTYPE_MODISEQ_VALUE = "modiseq";
    /**
     * The name ends NEARBYCHAR, but the text is 'nearbychat'.
     */
    public static final String WEBDOTYPE_NEARBYCHAR_VALUE = "nearbychat";
    public static final String WEBDOTYPE_NEARBYHOTEL_VALUE = "nearbyhotel";
    public static final String WEBDOTYPE_NEARBYPERSON_VALUE = "nearbyperson";
    public static final String WEBDOTYPE_NOTICELIST_VALUE = "noticelist";
    public static final String WEBDOTYPE_PASSWORK_VALUE = "passwork";
    public static final String WEBDOTYPE_PAYLIST_VALUE = "paylist";
    public static final String WEBDOTYPE_PAY_VALUE = "pay";
    public static final String WEBDOTYPE_PERRENZ_VALUE = "perrenz";
    public static final String WEBDOTYPE_PHOTOLIST_VALUE = "photolist";
    public static final String WEBDOTYPE_PICKUPPERSON_VALUE = "pickupperson";
    /**
     * 'pipei', 'pipei2' and 'pipei3' nest by prefix. WEBPARAM_PIPEI further down also holds
     * 'pipei', while WEBPARAM_PIPEIS and WEBPARAM_PIPEIN each add one letter.
     */
    public static final String WEBDOTYPE_PIPEI2_VALUE = "pipei2";
    public static final String WEBDOTYPE_PIPEI3_VALUE = "pipei3";
    public static final String WEBDOTYPE_PIPEI_VALUE = "pipei";
    /**
     * Besides the two thread_ values, this is the only value here with an underscore: 'post_pic'.
     * It does not equal 'post', but startsWith('post') matches both.
     */
    public static final String WEBDOTYPE_POSTPIC_VALUE = "post_pic";
    public static final String WEBDOTYPE_POST_VALUE = "post";
    public static final String WEBDOTYPE_PUBLISH_VALUE = "publish";
    public static final String WEBDOTYPE_QIANGDAN_VALUE = "qiangdan";
    /**
     * The name reads READWRIDE, but the text is 'readwrite'. 'read' on the next line is its
     * prefix.
     */
    public static final String WEBDOTYPE_READWRIDE_VALUE = "readwrite";
    public static final String WEBDOTYPE_READ_VALUE = "read";
    public static final String WEBDOTYPE_REGIEX_VALUE = "regiex";
    public static final String WEBDOTYPE_REMOVECHATS_VALUE = "removechats";
    public static final String WEBDOTYPE_REMOVEMSG_VALUE = "removemsg";
    public static final String WEBDOTYPE_RENMAI_VALUE = "renmai";
    public static final String WEBDOTYPE_REPLY_VALUE = "reply";
    /**
     * The report values all begin with 'report', so a prefix test cannot tell them apart.
     * 'reportmoney' and 'reportjxsmoney' differ only in the middle letters.
     */
    public static final String WEBDOTYPE_REPORTALLBUHUO = "reportallbuhuo";
    public static final String WEBDOTYPE_REPORTJXSABUHUO = "reportjxsabuhuo";
    public static final String WEBDOTYPE_REPORTJXSMONEY = "reportjxsmoney";
    public static final String WEBDOTYPE_REPORTJXSONEMONEY = "reportjxsonemoney";
    public static final String WEBDOTYPE_REPORTMONEY = "reportmoney";
    public static final String WEBDOTYPE_REPORTMYHOTELS = "reportmyhotels";
    public static final String WEBDOTYPE_REPORTNEEDBUHUO = "reportneedbuhuo";
    public static final String WEBDOTYPE_REPORTONESTOCK = "reportonestock";
    public static final String WEBDOTYPE_REPORTROOM = "reportroom";
    public static final String WEBDOTYPE_REPORTSHOPONEHOTEL = "reportshoponehotel";
    public static final String WEBDOTYPE_REPORTSHOPSALES = "reportshopsales";
    public static final String WEBDOTYPE_REPORTSTOCK = "reportstock";
    /**
     * 'screen2' and 'screen' on the next line behave like the other numbered pairs: they are equal
     * only to themselves.
     */
    public static final String WEBDOTYPE_SCREEN2_VALUE = "screen2";
    public static final String WEBDOTYPE_SCREEN_VALUE = "screen";
    public static final String WEBDOTYPE_SEARCHMEMBER_VALUE = "searchmember";
    public static final String WEBDOTYPE_SEARCHMGROUP_VALUE = "searchmgroup";
    public static final String WEBDOTYPE_SETHIDEPOS_VALUE = "sethidepos";
    public static final String WEBDOTYPE_SETLIDPHONE_VALUE = "setlidphone";
    public static final String WEBDOTYPE_SETLIST_VALUE = "setlist";
    public static final String WEBDOTYPE_SETPOS_VALUE = "setpos";
    public static final String WEBDOTYPE_SETSTATUS_VALUE = "setstatus";
    public static final String WEBDOTYPE_SETTICKREN_VALUE = "settickren";
    public static final String WEBDOTYPE_SHAREPROMOTE_VALUE = "sharepromote";
    public static final String WEBDOTYPE_SIGNID_VALUE = "signid";
    public static final String WEBDOTYPE_SIGNIN_VALUE = "signin";
    public static final String WEBDOTYPE_SPPUBLISH_VALUE = "sppublish";
    public static final String WEBDOTYPE_SROOMHOME_VALUE = "sroomhome";
    public static final String WEBDOTYPE_SUBMIT_VALUE = "submit";
    public static final String WEBDOTYPE_TEMPLATE_VALUE = "template";
    /**
     * 'thread_detail' and 'thread_list' keep their underscores. 'threaddetail' without one would
     * not match.
     */
    public static final String WEBDOTYPE_THREADDETAIL_VALUE = "thread_detail";
    public static final String WEBDOTYPE_THREADLIST_VALUE = "thread_list";
    public static final String WEBDOTYPE_TICKET_VALUE = "ticket";
    /**
     * WEBDOTYPE_TIXIANAPPLY and WEBDOTYPE_TIXIANRECORD have no _VALUE suffix, but they are
     * ordinary value strings.
     */
    public static final String WEBDOTYPE_TIXIANAPPLY = "tixianapply";
    public static final String WEBDOTYPE_TIXIANRECORD = "tixianrecord";
    public static final String WEBDOTYPE_TOPDISCUZ_VALUE = "topdiscuz";
    public static final String WEBDOTYPE_TOPRIVATE_VALUE = "toprivate";
    public static final String WEBDOTYPE_UPDATECOM_VALUE = "updatecom";
    public static final String WEBDOTYPE_UPDATEGROUP_VALUE = "updategroup";
    public static final String WEBDOTYPE_UPDATESERVICE_VALUE = "updateservice";
    public static final String WEBDOTYPE_UPDATESHEET_VALUE = "updatesheet";
    /**
     * 'upfile' is also the text of WEBPARAM_UPFILE, and 'upfiles' on WEBDOTYPE_UPFILES_VALUE
     * differs from it only by a trailing s.
     */
    public static final String WEBDOTYPE_UPFILE_VALUE = "upfile";
    public static final String WEBDOTYPE_YUETUOGUAN_VALUE = "yuetuoguan";
    public static final String WEBDOTYPE_ZHIFUTUOGUAN_VALUE = "zhifutuoguan";
    public static final String WEBDOTYPE_ZHIFU_VALUE = "zhifu";

    /**
     * Parameter key strings start here. The extra spaces after String on these lines change
     * nothing.
     */
    public static final String  WEBPARAM_DEVICEID = "deviceid";
    /**
     * The name is ENAME, but the text is 'endname'.
     */
    public static final String  WEBPARAM_ENAME = "endname";
    public static final String  WEBPARAM_BIRTH = "birth";
    public static final String  WEBPARAM_ESTABLISH = "establish";
    public static final String  WEBPARAM_LOGINTYPE = "logintype";

    public static final String WEBPARAM_FILE = "file";
    public static final String WEBPARAM_SUPPLYS = "supplys";
    public static final String WEBPARAM_DOCID = "docid";
    public static final String WEBPARAM_SHARE = "share";
    public static final String WEBPARAM_DELFILE = "delfile";
    /**
     * 'extext' is a prefix of 'extext2' on the next line, so the two keys must be matched exactly.
     */
    public static final String WEBPARAM_EXTEXT = "extext";
    public static final String WEBPARAM_EXTEXT2 = "extext2";
    public static final String WEBPARAM_COM = "com";
    public static final String WEBPARAM_AREA2 = "area2";
    public static final String WEBPARAM_FAREN = "faren";
    public static final String WEBPARAM_EMAIL = "email";
    public static final String WEBPARAM_RCVTYPE = "rcvtype";
    public static final String WEBPARAM_NAMECARD = "namecard";
    public static final String WEBPARAM_FIGURE = "figure";
    public static final String WEBPARAM_TID = "tid";
    public static final String WEBPARAM_VID = "vid";

    /**
     * The keys ending in gk, 'reggk', 'fromgk', 'togk', 'usergk' and 'friendgk', are separate from
     * WEBPARAM_GLOBALKEY's 'globalkey' and from each other.
     */
    public static final String WEBPARAM_REGGK= "reggk";
    public static final String WEBPARAM_FROMGK= "fromgk";
    public static final String WEBPARAM_TOGK= "togk";
    public static final String WEBPARAM_USERGK = "usergk";
    public static final String WEBPARAM_FRIENDGK = "friendgk";
    public static final String WEBPARAM_ADDR = "addr";
    public static final String WEBPARAM_ROOMID = "roomid";
    public static final String WEBPARAM_ROOMNAME = "roomname";
    public static final String WEBPARAM_GID = "gid";
    public static final String WEBPARAM_GCHANG = "gchang";
    public static final String WEBPARAM_REMEN = "remen";
    public static final String WEBPARAM_MREMOVES = "mremoves";
    public static final String WEBPARAM_MADDS = "madds";

    public static final String WEBPARAM_SJID = "sjid";
    public static final String WEBPARAM_HASJOB = "hasjob";
    public static final String WEBPARAM_CPGKS = "cpgks";
    public static final String WEBPARAM_FGKS = "fgks";
    public static final String WEBPARAM_GLS = "gls";
    public static final String WEBPARAM_ROLEEX = "roleex";
    /**
     * 'globalkey' is a prefix of WEBPARAM_GLOBALKEYB's 'globalkeyb'.
     */
    public static final String WEBPARAM_GLOBALKEY = "globalkey";
    public static final String WEBPARAM_JXID = "jxid";
    public static final String WEBPARAM_ASSISTANT = "assistant";
    public static final String WEBPARAM_DREMOVES = "dremoves";
    public static final String WEBPARAM_DADDS= "dadds";
    public static final String WEBPARAM_AUTH = "auth";
    public static final String WEBPARAM_SID = "sid";
    public static final String WEBPARAM_WORKID = "workid";
    public static final String WEBPARAM_BEFOREPIC = "beforepic";
    public static final String WEBPARAM_ENDPIC = "endpic";
    /**
     * 'check' is also the text of WEBDOTYPE_CHECK_VALUE, so the same word appears both as a key
     * and as a value.
     */
    public static final String WEBPARAM_CHECK = "check";
    public static final String WEBPARAM_FLOWDATA = "flowdata";
    public static final String WEBPARAM_AGERIGHT = "ageright";
    public static final String WEBPARAM_AGELEFT = "ageleft";
    public static final String WEBPARAM_AUTHSUB = "authsub";
    public static final String WEBPARAM_AUTHADD = "authadd";
    public static final String WEBPARAM_HEADER = "header";
    public static final String WEBPARAM_FLOW = "flow";
    /**
     * 'header', 'flow' and 'body' are three separate keys, and 'flow' is a prefix of
     * WEBPARAM_FLOWDATA's 'flowdata'.
     */
    public static final String WEBPARAM_BODY = "body";
    public static final String WEBPARAM_SESSION = "session";
    public static final String WEBPARAM_MY = "my";
    /**
     * This field holds the same text as WEB_DOTYPE.
     */
    public static final String WEBPARAM_TYPE = "type";
    public static final String WEBPARAM_MID = "mid";
    public static final String WEBPARAM_APPLY = "apply";
    public static final String WEBPARAM_RIGHTS = "rights";
    /**
     * 'usablemoney', 'frozenmoney' and WEBPARAM_MONEY's 'money' are distinct keys, and none of
     * them is a prefix of another.
     */
    public static final String WEBPARAM_USABLEMONEY = "usablemoney";
    public static final String WEBPARAM_FROZENMONEY = "frozenmoney";
    public static final String WEBPARAM_BANKCARD = "bankcard";
    public static final String WEBPARAM_NAMEB = "nameb";
    public static final String WEBPARAM_ACCOUNTNO = "accountno";
    public static final String WEBPARAM_BANKID = "bankid";
    public static final String WEBPARAM_MONEY = "money";
    public static final String WEBPARAM_BYBALANCE = "bybalance";
    public static final String WEBPARAM_USER = "user";
    public static final String WEBPARAM_MAIL = "mail";
    public static final String WEBPARAM_INTEREST = "interest";
    public static final String WEBPARAM_DENY = "deny";
    public static final String WEBPARAM_AGREE = "agree";
    public static final String WEBPARAM_CAPTCHA = "captcha";
    public static final String WEBPARAM_APPROVETYPE = "approvetype";
    public static final String WEBPARAM_APPROVEID = "approveid";
    public static final String WEBPARAM_TITLE = "title";
    public static final String WEBPARAM_CONTENT = "content";
    public static final String WEBPARAM_ENDTIME = "endtime";
    /**
     * The text 'form' also equals WEBDOTYPE_FORM_VALUE.
     */
    public static final String WEBPARAM_FORM = "form";
    public static final String WEBPARAM_NUMBER = "number";
    public static final String WEBPARAM_MESSAGE = "message";
    public static final String WEBPARAM_ERROR = "error";
    public static final String WEBPARAM_LEVEL = "level";
    public static final String WEBPARAM_ORG = "org";
    public static final String WEBPARAM_AID = "aid";
    public static final String WEBPARAM_MEMBER = "member";
    public static final String WEBPARAM_GROUP = "group";
    public static final String WEBPARAM_OID = "oid";
    public static final String WEBPARAM_ALYNUM = "alynum";
    public static final String WEBPARAM_INDEX = "index";
    public static final String WEBPARAM_FAVORITED = "favorited";
    public static final String WEBPARAM_FAVORITE = "favorite";
    public static final String WEBPARAM_ADDFAVORITE = "addfavorite";
    public static final String WEBPARAM_STATUS = "status";
    public static final String WEBPARAM_HIDENEARBY = "hidenearby";
    public static final String WEBPARAM_CANADDFRIEND = "canaddfriend";

    public static final String WEBPARAM_VISIBLE = "visible";
    /**
     * 'zan' also equals WEBDOTYPE_ZAN_VALUE, and 'zaned' on the next line extends it by two
     * letters.
     */
    public static final String WEBPARAM_ZAN = "zan";
    public static final String WEBPARAM_ZANED = "zaned";
    public static final String WEBPARAM_COUNT = "count";
    /**
     * 'signid' is the same text as WEBDOTYPE_SIGNID_VALUE.
     */
    public static final String WEBPARAM_SIGNID = "signid";

    public static final String WEBPARAM_CID = "cid";
    public static final String WEBPARAM_KEYWORD = "keyword";
    /**
     * 'category' here and 'catagory' on WEBPARAM_CATAGORY are two different keys. A reader that
     * looks up one will not see a value sent under the other.
     */
    public static final String WEBPARAM_CATEGORY = "category";
    public static final String WEBPARAM_TAG = "tag";
    public static final String WEBPARAM_COMNAME = "comname";
    public static final String WEBPARAM_PAGE = "page";
    public static final String WEBPARAM_PAGESIZE = "pagesize";
    public static final String WEBPARAM_HINT = "hint";
    /**
     * 'seq' is a key, while WEBDOTYPE_MODISEQ_VALUE holds the value 'modiseq'. They share letters
     * but not their text.
     */
    public static final String WEBPARAM_SEQ = "seq";
    public static final String WEBPARAM_LASTID = "lastid";
    public static final String WEBPARAM_MAXID = "maxid";
    public static final String WEBPARAM_ROOMTYPE = "roomtype";
    public static final String WEBPARAM_LOCATION = "location";
    public static final String WEBPARAM_ROOM = "room";
    public static final String WEBPARAM_ROOMCLASS = "roomclass";
    public static final String WEBPARAM_REFEREE = "referee";
    public static final String WEBPARAM_AREA = "area";
    public static final String WEBPARAM_DETAIL = "detail";
    /**
     * The name has MAARKET, but the text is 'market'.
     */
    public static final String WEBPARAM_MAARKET = "market";
    /**
     * 'lon' and 'lat' here, and 'longitude' and 'latitude' on WEBPARAM_LONGITUDE and
     * WEBPARAM_LATITUDE, form two distinct key pairs. Mixing them sends keys that differ from the
     * ones the other pair reads.
     */
    public static final String WEBPARAM_LON = "lon";
    public static final String WEBPARAM_LAT = "lat";
    public static final String WEBPARAM_HASDT = "hasdt";
    public static final String WEBPARAM_UBV = "ubv";
    public static final String WEBPARAM_COMTYPE = "comtype";
    public static final String WEBPARAM_RENZHEN = "renzhen";
    public static final String WEBPARAM_COMV = "comv";
    public static final String WEBPARAM_BPERSONV = "bpersonv";
    public static final String WEBPARAM_BSERVICEV = "bservicev";
    public static final String WEBPARAM_BCOMV = "bcomv";
    public static final String WEBPARAM_SCORE = "score";
    public static final String WEBPARAM_DISTANCE = "distance";

    public static final String WEBPARAM_PERSONV = "personv";
    public static final String WEBPARAM_SERVICEV = "servicev";

    /**
     * 'moneystatus', 'spstatus' and 'unfrozenstatus' each end in 'status' but do not equal
     * WEBPARAM_STATUS.
     */
    public static final String WEBPARAM_MONEYSTATUS = "moneystatus";
    public static final String WEBPARAM_SPSTATUS = "spstatus";
    public static final String WEBPARAM_STARS = "stars";
    public static final String WEBPARAM_UNFROZENSTATUS = "unfrozenstatus";
    public static final String WEBPARAM_LID = "lid";
    public static final String WEBPARAM_HASHEZI = "hashezi";
    public static final String WEBPARAM_PIPEIS = "pipeis";

    public static final String WEBPARAM_BUSWEB = "busweb";
    public static final String WEBPARAM_EXTRA = "extra";
    public static final String WEBPARAM_FAPIAO = "fapiao";
    public static final String WEBPARAM_HEIGHT = "height";
    public static final String WEBPARAM_WIDTH = "width";
    public static final String WEBPARAM_PHONEID = "phoneid";
    public static final String WEBPARAM_PWD = "pwd";
    public static final String WEBPARAM_OLDPWD = "oldpwd";

    /**
     * 'onlyphone' is unrelated in text to WEBPARAM_PHONE's 'phone', which it contains but does not
     * start with.
     */
    public static final String WEBPARAM_ONLYPHONE = "onlyphone";
    public static final String WEBPARAM_GOODS = "goods";
    public static final String WEBPARAM_GOODSID = "goodsid";
    public static final String WEBPARAM_SPONSOR = "sponsor";
    public static final String WEBPARAM_ORDERNO = "orderno";
    public static final String WEBPARAM_SCALE = "scale";
    public static final String WEBPARAM_REASONID = "reasonid";
    public static final String WEBPARAM_REASONMSG = "reasonmsg";
    public static final String WEBPARAM_KUAIDI = "kuaidi";
    /**
     * The text 'pay' also equals WEBDOTYPE_PAY_VALUE, and it is a prefix of 'payinfo' and
     * 'paylist'.
     */
    public static final String WEBPARAM_PAY = "pay";
    public static final String WEBPARAM_PRICE = "price";
    public static final String WEBPARAM_MONEYTYPE = "moneytype";
    public static final String WEBPARAM_TRADEID = "tradeid";
    public static final String WEBPARAM_PRIVATEKEY = "privatekey";
    public static final String WEBPARAM_MODEVALUE = "modevalue";
    public static final String WEBPARAM_TDTYPE = "tdtype";
    public static final String WEBPARAM_PEOPLELEFT = "peopleleft";
    public static final String WEBPARAM_SIZE = "size";
    public static final String WEBPARAM_TIME = "time";
    public static final String WEBPARAM_TOKEN = "token";
    public static final String WEBPARAM_PHONE = "phone";
    /**
     * The name is SPHONEID, but the text is 'startphoneid'. Likewise WEBPARAM_EPHONEID holds
     * 'endphoneid'.
     */
    public static final String WEBPARAM_SPHONEID = "startphoneid";
    public static final String WEBPARAM_EPHONEID = "endphoneid";
    /**
     * The album keys are numbered 1 to 6, six in all. Building 'album' + i for i from 1 to 6
     * yields exactly these six texts, while i = 0 or 7 yields a key no field holds.
     */
    public static final String WEBPARAM_ALBUM1 = "album1";
    public static final String WEBPARAM_ALBUM2 = "album2";
    public static final String WEBPARAM_ALBUM3 = "album3";
    public static final String WEBPARAM_ALBUM4 = "album4";
    public static final String WEBPARAM_ALBUM5 = "album5";
    public static final String WEBPARAM_ALBUM6 = "album6";
    /**
     * 'avatar' is a prefix of 'avatarb' on the next line.
     */
    public static final String WEBPARAM_AVATAR = "avatar";
    public static final String WEBPARAM_AVATARB = "avatarb";
    public static final String WEBPARAM_KEYTAG = "keytag";
    public static final String WEBPARAM_ZONE = "zone";
    public static final String WEBPARAM_SIGN = "sign";
    public static final String WEBPARAM_MODITYPE = "moditype";
    public static final String WEBPARAM_CONTACT = "contact";
    public static final String WEBPARAM_CTYPE = "ctype";
    public static final String WEBPARAM_EDUCATION = "education";
    public static final String WEBPARAM_MARRIAGE = "marriage";
    public static final String WEBPARAM_BANKNO = "bankno";
    public static final String WEBPARAM_IDBKURL = "idbkurl";
    public static final String WEBPARAM_IDURL = "idurl";
    public static final String WEBPARAM_SFNAME = "sfname";
    public static final String WEBPARAM_SFZNO = "sfzno";
    public static final String WEBPARAM_COPY = "copy";
    public static final String WEBPARAM_STEP = "step";
    public static final String WEBPARAM_OFFICE = "office";
    public static final String WEBPARAM_SIGNATURE = "signature";
    public static final String WEBPARAM_GTYPE = "gtype";
    public static final String WEBPARAM_APPRAISE = "appraise";
    public static final String WEBPARAM_IMAGE = "image";
    public static final String WEBPARAM_HOMETOWN = "hometown";
    public static final String WEBPARAM_HOMETOWNAREA = "hometownarea";
    public static final String WEBPARAM_IMG = "img";
    /**
     * The name is COGID, but the text is 'comgid'.
     */
    public static final String WEBPARAM_COGID = "comgid";
    public static final String WEBPARAM_AUDIO = "audio";
    public static final String WEBPARAM_CITY = "city";
    public static final String WEBPARAM_MINID = "minid";
    public static final String WEBPARAM_MGRGK = "mgrgk";
    public static final String WEBPARAM_VOICE = "voice";
    public static final String WEBPARAM_CHANNEL = "channel";
    public static final String WEBPARAM_COMID = "comid";
    public static final String WEBPARAM_DEVTYPE = "devtype";
    public static final String WEBPARAM_MODE = "mode";
    public static final String WEBPARAM_SAFETY = "safety";
    public static final String WEBPARAM_SKINCOLOR = "skincolor";
    public static final String WEBPARAM_READMODE = "readmode";
    public static final String WEBPARAM_REPLY = "reply";
    public static final String WEBPARAM_START = "start";
    public static final String WEBPARAM_END = "end";
    public static final String WEBPARAM_BLESSING = "blessing";
    public static final String WEBPARAM_BARCODE = "barcode";
    public static final String WEBPARAM_IDCARD = "idcard";
    public static final String WEBPARAM_SLOGAN = "slogan";
    public static final String WEBPARAM_TELPHONE = "telphone";
    public static final String WEBPARAM_CREATEGK = "creategk";
    public static final String WEBPARAM_PUBLICID = "publicid";
    public static final String WEBPARAM_ISPRIVATE = "isprivate";
    public static final String WEBPARAM_WAY = "way";
    public static final String WEBPARAM_DATA = "data";
    public static final String WEBPARAM_OS = "os";
    /**
     * 'pipei' is the same text as WEBDOTYPE_PIPEI_VALUE.
     */
    public static final String WEBPARAM_PIPEI = "pipei";

    public static final String WEBPARAM_PLATFORM = "platform";
    public static final String WEBPARAM_MGRPWD = "mgrpwd";
    public static final String WEBPARAM_DIALECT= "dialect";
    /**
     * 'allread' is a key here and differs from WEBDOTYPE_READ_VALUE's 'read'.
     */
    public static final String WEBPARAM_ALLREAD = "allread";

    public static final String WEBPARAM_TOP= "top";
    public static final String WEBPARAM_PUBTIME= "pubtime";
    public static final String WEBPARAM_VIEWS = "views";
    public static final String WEBPARAM_GZ = "gz";
    public static final String WEBPARAM_UPDATE = "update";
    public static final String WEBPARAM_WORKCLASS = "workclass";
    public static final String WEBPARAM_MSGID = "msgid";
    public static final String WEBPARAM_COMPANYNAME = "companyname";
    public static final String WEBPARAM_ADDRESS = "address";
    public static final String WEBPARAM_CERTURLS = "certurls";
    public static final String WEBPARAM_CERTNAMES = "certnames";
    public static final String WEBPARAM_DOCHECKINXQ = "docheckinxq";
    public static final String WEBPARAM_PIC = "pic";
    public static final String WEBPARAM_CONTROL = "control";
    public static final String WEBPARAM_PICS = "pics";
    public static final String WEBPARAM_EMOTION = "emotion";
    public static final String WEBPARAM_REDBAG = "redbag";
    public static final String WEBPARAM_TOTALNUM = "totalnum";
    public static final String WEBPARAM_MAXNUM = "maxnum";
    public static final String WEBPARAM_BAGID = "bagid";
    public static final String WEBPARAM_NID = "nid";
    public static final String WEBPARAM_COMPLETENUM = "completenum";
    public static final String WEBPARAM_CLICKLIKE = "clicklike";
    /**
     * 'cancelnego' is the same text as WEBDOTYPE_CANCELNEGO_VALUE.
     */
    public static final String WEBPARAM_CANCELNEGO = "cancelnego";

    public static final String WEBPARAM_LIKES = "likes";
    /**
     * 'a' and 'b', together with 'e' on WEBPARAM_E, are one-character keys. Any key beginning with
     * those letters shares a prefix with them.
     */
    public static final String WEBPARAM_A = "a";
    public static final String WEBPARAM_B = "b";
    public static final String WEBPARAM_USEDATA = "usedata";
    public static final String WEBPARAM_SECCODE = "seccode";
    public static final String WEBPARAM_STCH = "stch";
    /**
     * 'latitude' and 'longitude' are the long-form pair. See WEBPARAM_LAT and WEBPARAM_LON for the
     * short keys.
     */
    public static final String WEBPARAM_LATITUDE = "latitude";
    public static final String WEBPARAM_LONGITUDE = "longitude";
    public static final String WEBPARAM_RENZHENG = "renzheng";
    public static final String WEBPARAM_DIDS = "dids";
    public static final String WEBPARAM_NEEDS = "needs";
    public static final String WEBPARAM_DID = "did";
    public static final String WEBPARAM_RADIUS = "radius";
    public static final String WEBPARAM_STARDESC = "stardesc";
    public static final String WEBPARAM_WAIT = "wait";
    public static final String WEBPARAM_STARTTIME = "starttime";
    public static final String WEBPARAM_ALLOWJOIN = "allowjoin";
    public static final String WEBPARAM_MEMO = "memo";
    public static final String WEBPARAM_MEMOPHONE = "memophone";
    public static final String WEBPARAM_BASIC = "basic";
    public static final String WEBPARAM_COMBASIC = "combasic";
    /**
     * 'basic', 'combasic' and 'mybasic' are three keys. WEBDOTYPE_GETCOMBASIC_VALUE is a value,
     * 'getcombasic', not one of them.
     */
    public static final String WEBPARAM_MYBASIC = "mybasic";

    public static final String WEBPARAM_MONEYLEFT = "moneyleft";
    public static final String WEBPARAM_PRESENT = "present";
    public static final String WEBPARAM_CHAPING = "chaping";
    public static final String WEBPARAM_APPLYLIMIT = "applylimit";
    public static final String WEBPARAM_APPLYENDTIME = "applyendtime";
    public static final String WEBPARAM_WEBSITE = "website";
    public static final String WEBPARAM_SUBCODE = "subcode";
    public static final String WEBPARAM_JIFEN = "jifen";
    public static final String WEBPARAM_ZHONGPING = "zhongping";
    public static final String WEBPARAM_REPORTTYPE = "reporttype";
    public static final String WEBPARAM_SNAME = "sname";
    public static final String WEBPARAM_HID = "hid";
    public static final String WEBPARAM_HOST = "host";
    public static final String WEBPARAM_STARTNAME = "startname";
    public static final String WEBPARAM_BS = "bs";
    public static final String WEBPARAM_BC = "bc";
    public static final String WEBPARAM_DOOR = "door";
    public static final String WEBPARAM_COMPERINFO = "comperinfo";
    public static final String WEBPARAM_RZNAME = "rzname";
    public static final String WEBPARAM_DAY = "day";
    public static final String WEBPARAM_SWDJHAO = "swdjhao";
    /**
     * The keys 'urlSWDJ', 'urlZZJG', 'urlYYZZ', 'urlSQS' and 'urlSFZ' keep their capitals.
     * String.equals is case-sensitive, so 'urlswdj' would not match.
     */
    public static final String WEBPARAM_URLSWDJ = "urlSWDJ";
    public static final String WEBPARAM_URLZZJG = "urlZZJG";
    public static final String WEBPARAM_YYZZ = "yyzz";
    public static final String WEBPARAM_JGNAME = "jgname";
    public static final String WEBPARAM_ZZJGNO = "zzjgno";
    public static final String WEBPARAM_JGZSURL = "jgzsurl";
    public static final String WEBPARAM_YYZZNO = "yyzzno";
    public static final String WEBPARAM_URLYYZZ = "urlYYZZ";
    /**
     * 'urlSQS' here and 'urlsqs' on WEBPARAM_URLSQS2 differ only in case. equals treats them as
     * two keys, while equalsIgnoreCase treats them as one.
     */
    public static final String WEBPARAM_URLSQS = "urlSQS";
    public static final String WEBPARAM_ZSNAME = "zsname";
    public static final String WEBPARAM_BUSINESSGK = "businessgk";
    public static final String WEBPARAM_COMACCOUNT = "comaccount";
    public static final String WEBPARAM_NOTICEGK = "noticegk";


    /**
     * 'readnum' and 'readtime' are separate from WEBPARAM_READMODE's 'readmode'. All three start
     * with 'read'.
     */
    public static final String WEBPARAM_READNUM = "readnum";
    public static final String WEBPARAM_READTIME = "readtime";
    public static final String WEBPARAM_ANSWER = "answer";
    public static final String WEBPARAM_APPLYNUM = "applynum";
    public static final String WEBPARAM_CANCELNUM = "cancelnum";
    public static final String WEBPARAM_CANCELSTATUS = "cancelstatus";
    public static final String WEBPARAM_DOC = "doc";
    public static final String WEBPARAM_TDID = "tdid";
    public static final String WEBPARAM_DEDITS = "dedits";
    public static final String WEBPARAM_APPLYER = "applyer";
    public static final String WEBPARAM_RECEIVE = "receive";
    public static final String WEBPARAM_DEVID = "devid";
    public static final String WEBPARAM_QID = "qid";
    public static final String WEBPARAM_PASS = "pass";
    public static final String WEBPARAM_FINISH = "finish";

    public static final String WEBPARAM_JOB = "job";
    public static final String WEBPARAM_HANGYE = "hangye";
    public static final String WEBPARAM_PIPEIN = "pipein";
    public static final String WEBPARAM_PYQUAN = "pyquan";
    public static final String WEBPARAM_MORE = "more";
    public static final String WEBPARAM_NAME = "name";
    public static final String WEBPARAM_PHONENAME = "phonename";
    public static final String WEBPARAM_SEX = "sex";
    public static final String WEBPARAM_ROOMAPPLY = "roomapply";
    public static final String WEBPARAM_REF = "ref";
    public static final String WEBPARAM_MAXPEOPLE = "maxpeople";
    public static final String WEBPARAM_CHATWITH = "chatwith";
    public static final String WEBPARAM_FNAME = "fname";
    public static final String WEBPARAM_FSEX = "fsex";
    public static final String WEBPARAM_FAVATAR = "favatar";
    /**
     * The name is TRANSFAR, but the text is 'transfer'.
     */
    public static final String WEBPARAM_TRANSFAR = "transfer";
    public static final String WEBPARAM_RID = "rid";
    public static final String WEBPARAM_LASTTIME = "lasttime";
    public static final String WEBPARAM_UNREAD = "unread";
    public static final String WEBPARAM_HIDEPOS = "hidepos";
    public static final String WEBPARAM_LOGOURL = "logourl";
    public static final String WEBPARAM_FLAG = "flag";
    public static final String WEBPARAM_PUBGK = "pubgk";
    public static final String WEBPARAM_NOTCHECK = "notcheck";
    public static final String WEBPARAM_CLASS = "class";
    public static final String WEBPARAM_MEDITS = "medits";
    public static final String WEBPARAM_FRIEND = "friend";
    public static final String WEBPARAM_LOCAHOST = "locahost";
    /**
     * The name reads LOCRUL, but the text is 'locurl'.
     */
    public static final String WEBPARAM_LOCRUL = "locurl";
    public static final String WEBPARAM_CITYID = "cityid";
    public static final String WEBPARAM_HYJY = "hyjy";
    public static final String WEBPARAM_DATE = "date";
    public static final String WEBPARAM_NUM = "num";
    public static final String WEBPARAM_BID= "bid";
    public static final String WEBPARAM_ZHIWU = "zhiwu";
    public static final String WEBPARAM_DEPART = "depart";
    public static final String WEBPARAM_FID = "fid";
    public static final String WEBPARAM_DESCR = "descr";
    public static final String WEBPARAM_STAR = "star";
    public static final String WEBPARAM_SETRMDEL = "setrmdel";
    public static final String WEBPARAM_SETSHOW = "setshow";
    /**
     * The name is DITTAG, but the text is 'edittag'.
     */
    public static final String WEBPARAM_DITTAG = "edittag";
    public static final String WEBPARAM_PID = "pid";
    public static final String WEBPARAM_JULI = "juli";

    public static final String WEBPARAM_BANKCARDNO = "bankcardno";
    public static final String WEBPARAM_BANKNAME = "bankname";
    public static final String WEBPARAM_BRANCHNAME = "branchname";
    /**
     * This key is 'catagory', with an a. WEBPARAM_CATEGORY holds the different text 'category'.
     */
    public static final String WEBPARAM_CATAGORY = "catagory";
    public static final String WEBPARAM_CITYSTRING = "citystring";
    public static final String WEBPARAM_COLLEGE = "college";
    public static final String WEBPARAM_COMPANY = "company";
    public static final String WEBPARAM_COMRENZ = "comrenz";
    public static final String WEBPARAM_COVER = "cover";
    public static final String WEBPARAM_DEGREE = "degree";
    /**
     * 'e' is a single-letter key.
     */
    public static final String WEBPARAM_E = "e";
    public static final String WEBPARAM_GLK = "glk";
    /**
     * 'globalkeyb' begins with WEBPARAM_GLOBALKEY's 'globalkey', so only an exact match keeps them
     * apart.
     */
    public static final String WEBPARAM_GLOBALKEYB = "globalkeyb";
    public static final String WEBPARAM_GROUPNAME = "groupname";
    public static final String WEBPARAM_GVER = "gver";
    public static final String WEBPARAM_HAOPING = "haoping";
    public static final String WEBPARAM_IMGURL = "imgurl";
    public static final String WEBPARAM_JOINDATA = "joindata";
    public static final String WEBPARAM_JOINGROUP = "joingroup";
    public static final String WEBPARAM_JOINSTATUS = "joinstatus";
    public static final String WEBPARAM_JOINTYPE = "jointype";
    /**
     * In 'l1end', 'l2end' and 'l3end' the digit sits in the middle. Building them as 'l' + i +
     * 'end' for i from 1 to 3 gives exactly these three texts.
     */
    public static final String WEBPARAM_L1END = "l1end";
    public static final String WEBPARAM_L2END = "l2end";
    public static final String WEBPARAM_L3END = "l3end";
    public static final String WEBPARAM_LASTCOM = "lastcom";
    public static final String WEBPARAM_LOGO = "logo";
    public static final String WEBPARAM_MARK = "mark";
    /**
     * 'modiaccount' is the same text as WEBDOTYPE_MODIACCOUNT_VALUE.
     */
    public static final String WEBPARAM_MODIACCOUNT = "modiaccount";
    public static final String WEBPARAM_MSG = "msg";
    public static final String WEBPARAM_PASSWORD = "password";
    public static final String WEBPARAM_PAYINFO = "payinfo";
    public static final String WEBPARAM_PORT = "port";
    public static final String WEBPARAM_SERVICE = "service";
    public static final String WEBPARAM_SETTLEMENT = "settlement";
    public static final String WEBPARAM_SOFTVER = "softver";
    public static final String WEBPARAM_STAFFS = "staffs";
    /**
     * 'star1' to 'star4', plain 'star' on WEBPARAM_STAR and 'stars' on WEBPARAM_STARS are six
     * separate keys.
     */
    public static final String WEBPARAM_STAR1 = "star1";
    public static final String WEBPARAM_STAR2 = "star2";
    public static final String WEBPARAM_STAR3 = "star3";
    public static final String WEBPARAM_STAR4 = "star4";
    public static final String WEBPARAM_SUBJECT = "subject";
    public static final String WEBPARAM_SUBVER = "subver";
    public static final String WEBPARAM_TASKFROZEN = "taskfrozen";
    public static final String WEBPARAM_TRUENAME = "truename";
    public static final String WEBPARAM_TUI = "tui";
    public static final String WEBPARAM_TUIJIAN = "tuijian";
    /**
     * 'upfile' is the same text as WEBDOTYPE_UPFILE_VALUE.
     */
    public static final String WEBPARAM_UPFILE = "upfile";
    public static final String WEBPARAM_UPPHOTO = "upphoto";
    public static final String WEBPARAM_URL = "url";
    public static final String WEBPARAM_URLSFZ = "urlSFZ";
    public static final String WEBPARAM_URLSQS2 = "urlsqs";
    /**
     * 'ver' and 'version' are separate keys. 'gver', 'subver' and 'softver' end in 'ver' but do
     * not equal it.
     */
    public static final String WEBPARAM_VER = "ver";
    public static final String WEBPARAM_VERSION = "version";
    public static final String WEBPARAM_YZM = "yzm";

    /**----------------组件的web url--------------------------*/

    public static final String UPROOMPIC_PATH = "jxapi/uproompic.php";
    /**
     * Every path in this block is relative and holds no '?', so a base URL ending in '/' goes in
     * front and any query text goes after.
     */
    public static final String URL_LOGIN_PATH = "jxapi/login.php";
    public static final String URL_PAY_PATH = "jxapi/pay.php";
    public static final String URL_REPORTILLEGAL_PATH = "jxapi/report.php";
    public static final String URL_FUNC_PATH = "jxapi/func.php";
    public static final String URL_UPPIC_PATH = "jxapi/uppic.php";
    public static final String URL_UPPICAC_PATH = "jxapi/uppicac.php";
    public static final String URL_SET_PATH ="jxapi/set.php";
    public static final String URL_SETZ_PATH = "jxapi/setz.php";
    public static final String URL_RESETPWD_PATH = "jxapi/rspwd.php";
    public static final String URL_LOGOUP_PATH = "jxapi/logoup.php";
    public static final String URL_RMUPFILE_PATH = "jxapi/rmupfile.php";
    public static final String URL_NOTICE_PATH = "jxapi/notice.php";
    public static final String URL_MEET_PATH = "jxapi/meet.php";
    public static final String URL_ROOMINFO_PATH = "jxapi/roominfo.php";
    public static final String URL_ROOMINFOZ_PATH = "jxapi/roominfoz.php";
    public static final String URL_LBS_PATH = "jxapi/lbs.php";
    public static final String URL_ACTIVEPAY_PATH = "jxapi/activepay.php";
    public static final String URL_COMMUNITY_PATH = "jxapi/community.php";
    public static final String URL_MEMBER_PATH = "jxapi/member.php";
    public static final String URL_FEEDBACK_PATH = "jxapi/feedback.php";
    public static final String URL_FRIENDMODI_PATH = "jxapi/friendmodi.php";
    public static final String URL_SHIFU_HANGYE_PATH = "jxapi/uphangye.php";
    /**
     * URL_COMPANY_PATH and URL_COMRENZHENG_PATH on the next line both hold 'jxapi/oacom.php', so
     * the two fields give the same path.
     */
    public static final String URL_COMPANY_PATH = "jxapi/oacom.php";
    public static final String URL_COMRENZHENG_PATH = "jxapi/oacom.php";
    public static final String URL_COMPANYHTML_PATH = "jxapi/comd.php";
    public static final String URL_COMPANYPIC_PATH = "jxapi/upzhengshu.php";
    public static final String URL_TEMPLETE_PATH = "jxapi/shifu.php";
    public static final String URL_FAPIAO_PATH = "jxapi/fapiao.php";
    /**
     * This is the only script path under 'phpexcel/' rather than 'jxapi/'.
     */
    public static final String URL_ACJOINEXCEL_PATH = "phpexcel/acjoinexcel.php";
    public static final String URL_OASP_PATH = "jxapi/oasp.php";
    public static final String URL_OADOC_PATH = "jxapi/oadoc.php";
    public static final String URL_OASPZ_PATH = "jxapi/oaspz.php";
    public static final String URL_OADOCZ_PATH = "jxapi/oadocz.php";
    public static final String URL_RECOMMENDUSER_PATH = "jxapi/haoyoutuijian.php";
    public static final String URL_UPDREAMSPX_PATH = "jxapi/updreamspx.php";
    public static final String URL_MAKEOATPL_PATH = "jxapi/makeoatpl.php";
    public static final String URL_UPLOADPER_PATH = "jxapi/uploadper.php";
    public static final String URL_VERSION_PATH = "jxapi/version.php";
    public static final String URL_CONTACTSGROUP_PATH = "jxapi/group.php";
    /**
     * Many scripts here come in pairs that differ by a z before '.php', such as 'oacom' and
     * 'oacomz' or 'meet' and 'meetz'. Each member of a pair is a separate path.
     */
    public static final String URL_COMPANYZIP_PATH = "jxapi/oacomz.php";
    public static final String URL_CHATROOMZIP_PATH = "jxapi/chatroomz.php";
    public static final String URL_COMMUNITYZ_PATH = "jxapi/communityz.php";
    public static final String URL_DREAMZ_PATH = "jxapi/dreamz.php";
    public static final String URL_MEMBERZ_PATH = "jxapi/memberz.php";
    public static final String URL_NOTICEZIP_PATH = "jxapi/noticez.php";

    /**
     * This is the only script path under 'charge/'.
     */
    public static final String URL_CHARGE_PATH = "charge/charge.php";

    public static final String URL_UPHYZS_PATH = "jxapi/uphyzs.php";
    public static final String URL_CHATROOM_PATH = "jxapi/chatroom.php";
    public static final String URL_UPCOMSPX_PATH = "jxapi/upcomspx.php";
    public static final String URL_ROOMDISCU_PATH = "jxapi/roomdiscu.php";
    /**
     * URL_ROOMDISCUZ_PATH and URL_ROOMDISCUZIP_PATH on the next line both hold
     * 'jxapi/roomdiscuz.php'. 'jxapi/roomdiscu.php' above is a different path.
     */
    public static final String URL_ROOMDISCUZ_PATH = "jxapi/roomdiscuz.php";
    public static final String URL_ROOMDISCUZIP_PATH = "jxapi/roomdiscuz.php";
    public static final String URL_UPMXAVATAR_PATH = "jxapi/upmxavatar.php";
    public static final String URL_MEETZ_PATH = "jxapi/meetz.php";
    public static final String URL_REDBAG_PATH = "jxapi/redbag.php";
    public static final String URL_REDBAGZ_PATH = "jxapi/redbagz.php";
    public static final String URL_LBSZIP_PATH = "jxapi/lbsz.php";
    public static final String URL_COMPPZIP_PATH = "jxapi/comppz.php";
    public static final String URL_DREAM_PATH = "jxapi/dream.php";
    public static final String URL_BUSLOGO_PATH = "jxapi/buslogo.php";
    public static final String URL_TEMPLETEZ_PATH = "jxapi/shifuz.php";
    public static final String URL_UPCOMDIS_PATH = "jxapi/upcomdis.php";
    public static final String URL_UPCOMLOGO_PATH = "jxapi/uplogo.php";
    public static final String URL_UPCOMMUNITY_PATH = "jxapi/upcommunity.php";
    public static final String URL_UPOAZHENGSHU_PATH = "jxapi/upoazhengshu.php";
    public static final String URL_UPDIALECTSPX_PATH = "jxapi/updialectspx.php";
    public static final String URL_PAYZ_PATH = "jxapi/payz.php";
    public static final String URL_UPPYQCOVER_PATH = "jxapi/uppyqcover.php";
    public static final String URL_SHARE_ORDER_PATH = "jxapi/share.php";
    public static final String URL_UPDREAMPIC_PATH = "jxapi/updreampic.php";
    public static final String URL_SHANGJI_PATH = "jxapi/shangji.php";
    public static final String URL_REGPUSHMSG_PATH = "jxapi/regpushmsg.php";
    public static final String URL_FUNCZ_PATH = "jxapi/funcz.php";
    public static final String URL_UPMSGID_PATH = "jxapi/upmsgid.php";
    public static final String URL_UPHANGYESPX_PATH = "jxapi/uphangyespx.php";
    public static final String URL_VIDEOUP_PATH = "jxapi/videoup.php";
    /**
     * URL_VOTEPAY and URL_REDPAY further down drop the _PATH suffix, but they are formed like the
     * other paths.
     */
    public static final String URL_VOTEPAY = "jxapi/votepay.php";
    /**
     * The name reads UPLOADAVATR, but the text is 'jxapi/upavatar.php'.
     */
    public static final String URL_UPLOADAVATR_PATH = "jxapi/upavatar.php";
    public static final String URL_UPLOADMSGPICTURE_PATH = "jxapi/uppicture.php";
    /**
     * The name says UPLOADVOICE, but the script is 'jxapi/upspx.php'. The other spx scripts, for
     * dream, com, dialect and hangye, are separate paths.
     */
    public static final String URL_UPLOADVOICE_PATH = "jxapi/upspx.php";
    public static final String URL_UPALBUM_PATH = "jxapi/upalbum.php";
    public static final String URL_UPMEETPIC_PATH = "jxapi/upmeetpic.php";
    public static final String URL_REDPAY = "jxapi/redpay.php";
    /**
     * 'like.php', 'topicpost.php' and 'topiclist.php' sit under 'api2/' rather than 'jxapi/', so a
     * base joined to them must not already end in 'jxapi/'.
     */
    public static final String URL_LIKE_PATH = "api2/like.php";
    public static final String URL_TWEETPOST_PATH = "api2/topicpost.php";

    public static final String URL_TWEETS_PATH = "api2/topiclist.php";
    /**
     * The name is BATCHUG, but the text is 'jxapi/getgf.php'.
     */
    public static final String URL_BATCHUG_PATH = "jxapi/getgf.php";
/*-------------------------pay type-------------------------*/
    public static final int WMC_SUCCESS = 0;
    public static final int WMC_FAILED = 1;

/*--------------webliteserver status code--------------------*/
    public static final int WLS_DISCONNECT   = 0;    //服务未启动
    public static final int WLS_LOGINING     = 1;      //正在登录 chatserver
    public static final int WLS_LOGINED      = 2;       //已经登录  chatserver,但是关键数据未同步
    /**
     * 3 is the highest status, so for every defined value a test with == WLS_DATAFETCHED and one
     * with >= WLS_DATAFETCHED agree.
     */
    public static final int WLS_DATAFETCHED  = 3;   //关键数据已经同步
    
    /**
     * This is the country code as digits only, with no '+' or '00'. A full international number is
     * written as '+' + "86" + the local number, or as '00' + "86" + the local number.
     */
    public static final String AREACODE_CHINA = "86";

    /**
     * The constructor is private, so no code outside this class can create an instance. Every
     * member is static and needs no object.
     */
    private WebConst(){
        
    }


}
