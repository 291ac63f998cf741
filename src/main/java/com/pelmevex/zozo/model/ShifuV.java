/*
 * Holds verification data for a person, an organization and a service, filled from server JSON.
 * The top-level fromJson reads three integer flags, then hands the nested "personv", "comv" and
 * "servicev" objects to PersonV.fromJson or ComV.fromJson. Each of those reads scalar fields and
 * pairs comma-separated certificate names and URLs into Cert entries. comV and serviceV are two
 * instances of the same ComV type, so they are parsed the same way. The copy methods fromPersonV
 * and fromComV assign references, so a copy and its source then share one certificate list and one
 * certificate object.
 */
package com.pelmevex.zozo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShifuV {
	
	// 身份证
	public static class IDCert {
		public String name = "", path = "", fmpath = "";
		public String serverurl = "", fmserverurl = "";
	};
	
	// 机构证
	public static class Cert {
		public String name = "", path = "";
		public String serverurl = "";
	};
	
	public PersonV personV = new PersonV();
	public ComV comV = new ComV();
	public ComV serviceV = new ComV();
	/**
	 * Each flag is read from the integer keys "bpersonv", "bcomv" and "bservicev", and a missing
	 * key gives 0.
	 */
	public int bpersonV = 0, bcomV = 0, bserviceV = 0;  
	public int berrorV = 0; 
	
	/**
	 * The three state values 0–2 fit in bits 0 and 1. The VSTATE_E* constants below are single-bit
	 * masks from 0x4 (bit 2) to 0x80000 (bit 19), so several can be OR-ed into one int, e.g. 0x4 |
	 * 0x8 = 0xC, and each can be tested with &.
	 */
	public static final int VSTATE_NOTV = 0;
	public static final int VSTATE_VOK = 1;
	public static final int VSTATE_VING = 2;
	
	// 实名认证
	public static final int VSTATE_ENAME = 	0x00000004;// bit2
	public static final int VSTATE_EID = 	0x00000008;// bit3
	public static final int VSTATE_EIDBK = 	0x00000010;// bit4
	public static final int VSTATE_EGZDW = 	0x00000020;// bit5
	public static final int VSTATE_EHYJY = 	0x00000040;// bit6
	public static final int VSTATE_EFWLX = 	0x00000080;// bit7
	public static final int VSTATE_ECLSJ = 	0x00000100;// bit8
	// 机构认证
	public static final int VSTATE_EQYGM = 	0x00000200;// bit9
	public static final int VSTATE_EZCZJ = 	0x00000400;// bit10
	public static final int VSTATE_ELXR = 	0x00000800;// bit11
	public static final int VSTATE_ELXDH = 	0x00001000;// bit12

	public static final int VSTATE_EBGDZ = 	0x00002000;// bit13
	// 其它认证
	public static final int VSTATE_ECERT1 = 	0x00004000;// bit14
	public static final int VSTATE_ECERT2 = 	0x00008000;// bit15
	public static final int VSTATE_ECERT3 = 	0x00010000;// bit16
	public static final int VSTATE_ECERT4 = 	0x00020000;// bit17
	public static final int VSTATE_ECERT5 = 	0x00040000;// bit18
	public static final int VSTATE_ECERT6 = 	0x00080000;// bit19

	public static class PersonV {
		public int hyjy, location;
		public IDCert idCert = new IDCert();
		public boolean hasjob;
		public List<Cert> certs = new ArrayList<Cert>();
		public String lastCom = "", memo = "";
		public String service = "";
		
		/**
		 * Copies field by field, but idCert and certs are assigned as references, so later changes
		 * through either object show in both. A null source leaves this object unchanged.
		 */
		public void fromPersonV(PersonV personV) {
			if (personV == null)
				return;
			
			hyjy = personV.hyjy;
			lastCom = personV.lastCom;
			hasjob = personV.hasjob;
			idCert = personV.idCert;
			memo = personV.memo;
			service = personV.service;
			certs = personV.certs;
			location = personV.location;
		}
		
		public void fromJson(JSONObject json) {
			if (json == null)
				return;
			
			// optInt and optString return 0 or "" for a missing key, so an absent field overwrites
			// the old value with a default rather than keeping it.
			hyjy = json.optInt("hyjy");
			lastCom = json.optString("lastcom");
			// Any positive value counts as true; 0, a negative number or a missing key gives
			// false.
			int n = json.optInt("hasjob");
			if (n > 0)
				hasjob = true;
			else
				hasjob = false;
			
			// Writes into the existing IDCert in place, so an IDCert shared through fromPersonV
			// changes for both owners.
			idCert.name = json.optString("truename");
			idCert.serverurl = json.optString("idurl");
			idCert.fmserverurl = json.optString("idbkurl");
			memo = json.optString("memo");
			service = json.optString("service");
			location = json.optInt("area");
			String strnames = json.optString("certnames");
			String strurls = json.optString("certurls");
			// The list is rebuilt only when both strings are non-empty; otherwise the previous
			// certs stay. Entries are paired by index and stop at the shorter array: names "a,b,c"
			// with urls "u1,u2" give two Certs, (a,u1) and (b,u2).
			if (strnames.length() > 0 && strurls.length() > 0) {
				certs.clear();
				String[] names = strnames.split(",");
				String[] urls = strurls.split(",");
				if (names != null && names.length > 0 && urls != null && urls.length > 0) {
					int minnum = names.length;
					if (minnum > urls.length)
						minnum = urls.length;
					
					for (int i = 0; i < minnum; i++) {
						Cert cert = new Cert();
						cert.name = names[i];
						cert.serverurl = urls[i];
						certs.add(cert);
					}
				}
			}
			
		}
	};
	
	public static class ComV {
		public int scale, money;
		public long time;
		public Cert idCert = new Cert();
		public List<Cert> certs = new ArrayList<Cert>();
		public String contact = "", telephone = "", office = "", memo = "";
		public String service = "";
		public int loaction;
		
		public void fromComV(ComV comV) {
			if (comV == null)
				return;
			
			idCert = comV.idCert;
			time = comV.time;
			scale = comV.scale;
			money = comV.money;
			contact = comV.contact;
			telephone = comV.telephone;
			office = comV.office;
			memo = comV.memo;
			service = comV.service;
			certs = comV.certs;
			loaction = comV.loaction;
		}
		
		public void fromJson(JSONObject json) {
			if (json == null)
				return;
			
			// The single Cert takes its name from "truename" and its URL from "yyzz"; telephone is
			// read from "telphone" and loaction from "area".
			idCert.name = json.optString("truename");
			idCert.serverurl = json.optString("yyzz");
			time = json.optLong("time");
			scale = json.optInt("scale");
			money = json.optInt("money");
			contact = json.optString("contact");
			telephone = json.optString("telphone");
			office = json.optString("office");
			memo = json.optString("memo");
			service = json.optString("service");
			loaction = json.optInt("area");
			
			String strnames = json.optString("certnames");
			String strurls = json.optString("certurls");
			// Same rebuild rule as in PersonV: both strings must be non-empty, and pairing stops
			// at the shorter list.
			if (strnames.length() > 0 && strurls.length() > 0) {
				certs.clear();
				String[] names = strnames.split(",");
				String[] urls = strurls.split(",");
				if (names != null && names.length > 0 && urls != null && urls.length > 0) {
					int minnum = names.length;
					if (minnum > urls.length)
						minnum = urls.length;
					
					for (int i = 0; i < minnum; i++) {
						Cert cert = new Cert();
						cert.name = names[i];
						cert.serverurl = urls[i];
						certs.add(cert);
					}
				}
			}
		}
	};
	
	/**
	 * The three flags are always overwritten, but each nested object is parsed only when present,
	 * so a missing section leaves that part's earlier data untouched.
	 */
	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		
		bpersonV = json.optInt("bpersonv");
		bcomV = json.optInt("bcomv");
		bserviceV = json.optInt("bservicev");
		
		JSONObject personVJson = json.optJSONObject("personv");
		JSONObject comVJson = json.optJSONObject("comv");
		JSONObject serviceVJson = json.optJSONObject("servicev");
		
		if (personVJson != null)
			personV.fromJson(personVJson);
		if (comVJson != null)
			comV.fromJson(comVJson);
		if (serviceVJson != null)
			serviceV.fromJson(serviceVJson);
	}
}
