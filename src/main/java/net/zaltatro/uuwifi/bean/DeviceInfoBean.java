/*
 * Holds a device status response. The outer object carries a result code, a sequence number, a
 * message and a description, and wraps a DataBean of device readings that includes a list of
 * ClientsBean entries. The DataBean accessors named getShow* and *Tip turn raw fields into display
 * text using string resources fetched through AppUtils.getContext(), so that context must be
 * available before they are called. Two of them ignore or supplement the device fields with live
 * readings from WifiHelper for the active network. onReason prefers a message looked up from the
 * code over the stored description.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import net.zaltatro.uuwifi.bean.BaseResponse;
import app.log.Logger;
import app.util.AppUtils;
import app.util.NetUtils;
import app.util.StringUtils;
import app.monitor.WifiHelper;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.shanyu.R;

public class DeviceInfoBean implements BaseResponse {

	public DataBean data;
	public int seq;
	/**
	 * Defaults to empty rather than null; nothing else in this class reads msg.
	 */
	public String msg = "";
	/**
	 * Starts at -1 until a response sets it; onReason passes this value to the error-message
	 * lookup.
	 */
	public int code = -1;
	/**
	 * Also defaults to empty, so onReason's fallback returns "" rather than null when nothing was
	 * set.
	 */
	public String desc = "";

	public int getCode() {
		return code;
	}
	
	public DataBean getData() {
		return data;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public int getSeq() {
		return seq;
	}
	
	/**
	 * Returns the message for code when the lookup gives a non-empty string (TextUtils.isEmpty
	 * treats null as empty), and desc otherwise; msg is never consulted.
	 */
	@Override
	public String onReason() {
		// Fully qualified because app.util.AppUtils is imported under the same simple name and
		// would otherwise shadow this class.
		String s_msg =  app.api.AppUtils.getErrorMessage(code);
		if(!TextUtils.isEmpty(s_msg)) {
			return s_msg;
		}
		return desc;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public void setData(DataBean data) {
		this.data = data;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}

	
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * Flat record of device readings: int fields left unset stay 0 and String fields stay null,
	 * except oemname, which starts empty. The display methods derive text from these fields
	 * without changing them.
	 */
	public static class DataBean implements Serializable {
		public String apn;
		public String apnnum;
		public String apnpwd;
		public String apnusr;
		public int autolog;
		public int battery;
		public String cellid;
		public int charging;// 0 未充电 1充电 2电池满
		/**
		 * May be null when never set; nothing here creates an empty list.
		 */
		public List<ClientsBean> clients;
		public int cpuusage;
		public int datadown;
		public String datatval;
		public String datatype;
		public int dataup;
		public String device;
		/**
		 * Selects the display rules in several getShow* methods, which compare it
		 * case-insensitively with "U2" or "U3" and group null or empty with that value.
		 */
		public String devtype;
		public int discharging;
		public String dns1;
		public String dns2;
		public int ecin;
		public int ecout;

		/**
		 * Read by getFirstMncTip, where 0 selects the auto-select text.
		 */
		public int firstmnc;
		public String gcellid;
		public int gdatadown;
		public int gdataup;
		public int getsimst;
		public String gnetenb;
		public int gnettype;
		public int gsigdbm;
		public int gsigint;
		public int gstatus;
		public String hardware;
		public int initdev;
		public int ispid;
		public String ispname;
		
		public String lanip;
		public String netenb;
		/**
		 * Used by getShowNetType and getShowSigint; in getShowSigint the value 4 switches the
		 * signal range label to 0~99.
		 */
		public int nettype;
		public String oemname = "";
		public int powermode;
		public int rate;
		public int ratedown;
		public int rateup;
		public int rev;
		public String rimei;
		public int rsigdbm;
		public int rstatus;
		public int sigint;
		public String sigtype;
		public int simst;
		public int ssidhide;
		public String ssidname;
		public String type;
		public int updata;
		public int uptime;
		
		public String verfw;
		
		public String version;
		public int voltage;
		public String wanip;
		public int wificonnt;
		public int wififreq;
		public int wifisig;
		public String wifissid;
		public String getApn() {
			return apn;
		}
		public String getApnnum() {
			return apnnum;
		}
		public String getApnpwd() {
			return apnpwd;
		}
		public String getApnusr() {
			return apnusr;
		}
		public int getAutolog() {
			return autolog;
		}
		public int getBattery() {
			return battery;
		}
		public String getCellid() {
			return cellid;
		}
		public int getCharging() {
			return charging;
		}
		public List<ClientsBean> getClients() {
			return clients;
		}
		public int getCpuusage() {
			return cpuusage;
		}
		
		/**
		 * Maps datatype case-insensitively: "L", "R" and "G" go to their mode strings and "A" to
		 * the auto-selected string. Null, empty or any other value gives the unknown-mode string,
		 * so "r" yields activity_device_string6 and "X" yields unknown_internet_mode.
		 */
		public String getDataTypeTip() {
			if(TextUtils.isEmpty(datatype)){
				return AppUtils.getContext().getString(R.string.unknown_internet_mode);
			}else if(datatype.equalsIgnoreCase("L")){
				return AppUtils.getContext().getString(R.string.activity_deivce_string7);
			}else if(datatype.equalsIgnoreCase("R")){
				return AppUtils.getContext().getString(R.string.activity_device_string6);
			}else if(datatype.equalsIgnoreCase("G")){
				return AppUtils.getContext().getString(R.string.activity_deivce_string8);
			}else if (datatype.equalsIgnoreCase("A")) {
				return AppUtils.getContext().getString(R.string.auto_selected);
			}
			
			return AppUtils.getContext().getString(R.string.unknown_internet_mode);
		}
		/**
		 * Uses the same letters as getDataTypeTip but without "A", and falls back to the literal
		 * "--" instead of a resource, so a datatval of "A" yields "--".
		 */
		public String getDataValTip() {
			if(TextUtils.isEmpty(datatval)){
				return "--";
			}else if(datatval.equalsIgnoreCase("L")){
				return AppUtils.getContext().getString(R.string.activity_deivce_string7);
			}else if(datatval.equalsIgnoreCase("R")){
				return AppUtils.getContext().getString(R.string.activity_device_string6);
			}else if(datatval.equalsIgnoreCase("G")){
				return AppUtils.getContext().getString(R.string.activity_deivce_string8);
			}
			return "--";
		}
		
		public int getDatadown() {
			return datadown;
		}
		
		public String getDatatval() {
			return datatval;
		}
		public String getDatatype() {
			return datatype;
		}
		public int getDataup() {
			return dataup;
		}
		public String getDevice() {
			return device;
		}
		/**
		 * Substitutes "*" for null or empty, but the getShow* methods read the devtype field
		 * directly and treat null or empty as their default device branch.
		 */
		public String getDevtype() {
			if(TextUtils.isEmpty(devtype)){
				return "*";
			}
			return devtype;
		}
		public int getDischarging() {
			return discharging;
		}
		public String getDns1() {
			return dns1;
		}
		public String getDns2() {
			return dns2;
		}
		public int getEcin() {
			return ecin;
		}
		public int getEcout() {
			return ecout;
		}
		
		public int getFirstmnc() {
			return firstmnc;
		}
		
		/**
		 * Value 0 and the three listed codes each map to a resource; any other value is logged as
		 * an error and shown as "--", so an unset field shows the auto-select text.
		 */
		public String getFirstMncTip() {
			switch (firstmnc) {
			case 0:
				return AppUtils.getContext().getString(R.string.firstmnc_auto_select);
			case 46000: // 中国移动
				return AppUtils.getContext().getString(R.string.firstmnc_mobile);
			case 46001: // 中国联通
				return AppUtils.getContext().getString(R.string.firstmnc_unicom);
			case 46003: // 中国电信
				return AppUtils.getContext().getString(R.string.firstmnc_telecom);
			default:
				Logger.getInstance().error("internet selected error network: " + firstmnc);
				break;
			}
			return "--";
		}
		
		public String getGcellid() {
			return gcellid;
		}
		public int getGdatadown() {
			return gdatadown;
		}
		public int getGdataup() {
			return gdataup;
		}
		public int getGetsimst() {
			return getsimst;
		}
		public String getGnetenb() {
			return gnetenb;
		}
		public int getGnettype() {
			return gnettype;
		}
		public int getGsigdbm() {
			return gsigdbm;
		}
		public int getGsigint() {
			return gsigint;
		}
		public int getGstatus() {
			return gstatus;
		}
		public String getHardware() {
			return hardware;
		}
		public int getInitdev() {
			return initdev;
		}
		/**
		 * A non-empty ispname wins outright, and only otherwise is ispid mapped. Several codes
		 * share each of the three name strings, and any unlisted id, including the default 0,
		 * gives "--".
		 */
		public String getIspNameTip() {
			if(!TextUtils.isEmpty(ispname)){
				return ispname;
			}
			switch (ispid) {
			case 46002:
			case 46000:
			case 46004:
			case 46007:
				return AppUtils.getContext().getString(R.string.activity_device_info_string2);
			case 46006:
			case 46001:
				return AppUtils.getContext().getString(R.string.activity_device_info_string1);
			case 46005:
			case 46003:
			case 46011:
				return AppUtils.getContext().getString(R.string.activity_device_info_string11);
			default:
				return "--";
			}
		}
		public int getIspid() {
			return ispid;
		}
		public String getIspname() {
			return ispname;
		}
		public String getLanip() {
			return lanip;
		}
		
		public String getNetenb() {
			return netenb;
		}
		public int getNettype() {
			return nettype;
		}
		
		/**
		 * Never returns null: a null passed to setOemname comes back as an empty string.
		 */
		public String getOemname() {
			return oemname == null ? "" : oemname;
		}
		
		public int getPowermode() {
			return powermode;
		}
		public int getRate() {
			return rate;
		}
		public int getRatedown() {
			return ratedown;
		}
		public int getRateup() {
			return rateup;
		}
		public int getRev() {
			return rev;
		}
		public String getRimei() {
			return rimei;
		}
		public int getRsigdbm() {
			return rsigdbm;
		}
		public int getRstatus() {
			return rstatus;
		}
		
		/**
		 * For null or empty devtype, or "U3", charging is read as a battery state: 2 is full, 1 is
		 * charging and anything else is not wired. Other device types read it as a wired flag,
		 * where 1 is wired, 0 is not wired and any other value returns null, so callers must
		 * handle null.
		 */
		public String getShowCharging() {
			if (TextUtils.isEmpty(devtype) || devtype.equalsIgnoreCase("U3")) {
				if(charging==2){
					return AppUtils.getContext().getString(R.string.charge_state_full);
				}else if(charging==1){
					return AppUtils.getContext().getString(R.string.charge_state_ing);
				}
				return AppUtils.getContext().getString(R.string.not_wired);
			}
			
			if(charging==1){
				return AppUtils.getContext().getString(R.string.wired);
			} else if(charging==0){
				return AppUtils.getContext().getString(R.string.not_wired);
			}
			return null;
		}
		/**
		 * Only 1 and 0 map to strings; any other discharging value returns null.
		 */
		public String getShowDischarging() {
			if (discharging==1) {
				return AppUtils.getContext().getString(R.string.wired);
			} else if(discharging==0){
				return AppUtils.getContext().getString(R.string.not_wired);
			}
			return null;
		}
		
		/**
		 * Switches to amperes only when strictly above 1000 mA. For example, 1500 passes 1.5 to
		 * the "0.00" pattern and appends " A", while 1000 or any negative reading keeps the
		 * integer mA form.
		 */
		public  String getShowEcin() {
			if(ecin>1000){
				return StringUtils.formatWithPattern("0.00", ecin/1000.0) + " A";
			} 
			return ecin+ " mA";
		}
		/**
		 * Same threshold and formatting as getShowEcin, applied to ecout.
		 */
		public  String getShowEcount() {
			if(ecout>1000){
				return StringUtils.formatWithPattern("0.00", ecout/1000.0) + " A";
			} 
			return ecout+ " mA";
		}
		
		/**
		 * For null or empty devtype, or "U2", the raw number gets a "G" suffix, so 4 becomes "4G".
		 * Other device types ask app.api.AppUtils.getNetworkTypeName for the label.
		 */
		public String getShowNetType() {
			if (TextUtils.isEmpty(devtype) || devtype.equalsIgnoreCase("U2")) {
				return nettype+"G";
			}
			return app.api.AppUtils.getNetworkTypeName(nettype);
		}
		
		/**
		 * For null or empty devtype, or "U2", only sigint and its range are shown. Other types
		 * append rsigdbm, and the range label depends on nettype: sigint 20, rsigdbm -85 and
		 * nettype 3 give "20 (0~31) / -85 dBm", while nettype 4 would label the range 0~99.
		 */
		public String getShowSigint() {
			if (TextUtils.isEmpty(devtype) || devtype.equalsIgnoreCase("U2")) {
				return sigint+" (0~31)";
			}
			if(nettype==4){
				return sigint+" (0~99) / "+ rsigdbm  + " dBm";
			}
			return sigint+" (0~31) / "+ rsigdbm  + " dBm";
		}
		
		public int getSigint() {
			return sigint;
		}
		public String getSigtype() {
			return sigtype;
		}
		public int getSimst() {
			return simst;
		}
		
		public int getSsidhide() {
			return ssidhide;
		}
		public String getSsidname() {
			return ssidname;
		}
		
		/**
		 * Same rule as the current readings: above 1000 mV the value is divided by 1000.0 and
		 * shown in volts, so 4200 passes 4.2 to the "0.00" pattern. A value of 1000 or less stays
		 * in mV.
		 */
		public String getShowVoltage() {
			if(voltage>1000){
				return StringUtils.formatWithPattern("0.00", voltage/1000.0) + " V";
			} 
			return voltage+ " mV";
		}
		
		/**
		 * A positive wififreq is shown as is with the (0~14) label. Otherwise the channel that
		 * WifiHelper reports for the active network name is used; it is labelled only when it lies
		 * in 1..14, and any other result, such as 0 or a negative number, is returned bare.
		 */
		public String getShowWifiChannel() { // falls back to the locally measured channel
			if(wififreq<=0){
				int test = WifiHelper.getInstance().getChannel(NetUtils.getActiveNetworkName());
				if(test>0 && test<=14){
					return test + " (0~14)";
				}
				return String.valueOf(test);
			} 
			return String.valueOf(wififreq) + " (0~14)";
		}
		
		/**
		 * For null or empty devtype, or "U3", the count carries a (0~8) label; other types show
		 * the bare number.
		 */
		public String getShowWifiCount() {
			if (TextUtils.isEmpty(devtype) || devtype.equalsIgnoreCase("U3")) {
				return wificonnt+" (0~8)";
			}
			return String.valueOf(wificonnt);
		}
		/**
		 * Ignores the wifisig field and asks WifiHelper for the RSSI of the active network each
		 * time, so the result can change between calls.
		 */
		public String getShowWifisig() {
			return WifiHelper.getInstance().getRssi(NetUtils.getActiveNetworkName()) + " dBm";
		}
		public String getType() {
			return type;
		}
		
		public int getUpdata() {
			return updata;
		}
		public int getUptime() {
			return uptime;
		}
		
		/**
		 * Strips a leading "M100_YZ_", so "M100_YZ_abc" gives "abc"; other values, including null
		 * and empty, come back unchanged.
		 */
		public String getVerfw() {
			if(!TextUtils.isEmpty(verfw) && verfw.startsWith("M100_YZ_")) {
				return verfw.substring("M100_YZ_".length());
			}
			return verfw;
		}
		
		public String getVersion() {
			return version;
		}
		
		public int getVoltage() {
			return voltage;
		}
		public String getWanip() {
			return wanip;
		}
		public int getWificonnt() {
			return wificonnt;
		}
		public int getWififreq() {
			return wififreq;
		}
		public int getWifisig() {
			return wifisig;
		}
		public String getWifissid() {
			return wifissid;
		}
		public void setApn(String apn) {
			this.apn = apn;
		}
		public void setApnnum(String apnnum) {
			this.apnnum = apnnum;
		}
		public void setApnpwd(String apnpwd) {
			this.apnpwd = apnpwd;
		}
		public void setApnusr(String apnusr) {
			this.apnusr = apnusr;
		}
		public void setAutolog(int autolog) {
			this.autolog = autolog;
		}
		public void setBattery(int battery) {
			this.battery = battery;
		}
		public void setCellid(String cellid) {
			this.cellid = cellid;
		}
		public void setCharging(int charging) {
			this.charging = charging;
		}
		public void setClients(List<ClientsBean> clients) {
			this.clients = clients;
		}
		public void setCpuusage(int cpuusage) {
			this.cpuusage = cpuusage;
		}
		public void setDatadown(int datadown) {
			this.datadown = datadown;
		}
		
		public void setDatatval(String datatval) {
			this.datatval = datatval;
		}
		public void setDatatype(String datatype) {
			this.datatype = datatype;
		}
		public void setDataup(int dataup) {
			this.dataup = dataup;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		
		public void setDevtype(String devtype) {
			this.devtype = devtype;
		}
		public void setDischarging(int discharging) {
			this.discharging = discharging;
		}
		public void setDns1(String dns1) {
			this.dns1 = dns1;
		}
		public void setDns2(String dns2) {
			this.dns2 = dns2;
		}
		public void setEcin(int ecin) {
			this.ecin = ecin;
		}
		public void setEcout(int ecout) {
			this.ecout = ecout;
		}
		public void setFirstmnc(int firstmnc) {
			this.firstmnc = firstmnc;
		}
		public void setGcellid(String gcellid) {
			this.gcellid = gcellid;
		}
		public void setGdatadown(int gdatadown) {
			this.gdatadown = gdatadown;
		}
		public void setGdataup(int gdataup) {
			this.gdataup = gdataup;
		}
		public void setGetsimst(int getsimst) {
			this.getsimst = getsimst;
		}
		public void setGnetenb(String gnetenb) {
			this.gnetenb = gnetenb;
		}
		public void setGnettype(int gnettype) {
			this.gnettype = gnettype;
		}
		public void setGsigdbm(int gsigdbm) {
			this.gsigdbm = gsigdbm;
		}
		public void setGsigint(int gsigint) {
			this.gsigint = gsigint;
		}
		public void setGstatus(int gstatus) {
			this.gstatus = gstatus;
		}
		public void setHardware(String hardware) {
			this.hardware = hardware;
		}
		public void setInitdev(int initdev) {
			this.initdev = initdev;
		}
		public void setIspid(int ispid) {
			this.ispid = ispid;
		}
		public void setIspname(String ispname) {
			this.ispname = ispname;
		}
		public void setLanip(String lanip) {
			this.lanip = lanip;
		}
		
		public void setNetenb(String netenb) {
			this.netenb = netenb;
		}
		public void setNettype(int nettype) {
			this.nettype = nettype;
		}
		
		public void setOemname(String oemname) {
			this.oemname = oemname;
		}
		
		public void setPowermode(int powermode) {
			this.powermode = powermode;
		}
		public void setRate(int rate) {
			this.rate = rate;
		}
		public void setRatedown(int ratedown) {
			this.ratedown = ratedown;
		}
		public void setRateup(int rateup) {
			this.rateup = rateup;
		}
		public void setRev(int rev) {
			this.rev = rev;
		}
		public void setRimei(String rimei) {
			this.rimei = rimei;
		}
		public void setRsigdbm(int rsigdbm) {
			this.rsigdbm = rsigdbm;
		}
		public void setRstatus(int rstatus) {
			this.rstatus = rstatus;
		}
		
		public void setSigint(int sigint) {
			this.sigint = sigint;
		}
		
		public void setSigtype(String sigtype) {
			this.sigtype = sigtype;
		}
		
		public void setSimst(int simst) {
			this.simst = simst;
		}
		
		public void setSsidhide(int ssidhide) {
			this.ssidhide = ssidhide;
		}
		public void setSsidname(String ssidname) {
			this.ssidname = ssidname;
		}
		
		public void setType(String type) {
			this.type = type;
		}
		public void setUpdata(int updata) {
			this.updata = updata;
		}
		public void setUptime(int uptime) {
			this.uptime = uptime;
		}
		
		public void setVerfw(String verfw) {
			this.verfw = verfw;
		}
		
		public void setVersion(String version) {
			this.version = version;
		}
		
		public void setVoltage(int voltage) {
			this.voltage = voltage;
		}
		
		public void setWanip(String wanip) {
			this.wanip = wanip;
		}
		
		public void setWificonnt(int wificonnt) {
			this.wificonnt = wificonnt;
		}
		
		public void setWififreq(int wififreq) {
			this.wififreq = wififreq;
		}
		
		public void setWifisig(int wifisig) {
			this.wifisig = wifisig;
		}
		public void setWifissid(String wifissid) {
			this.wifissid = wifissid;
		}
		
		/**
		 * Plain holder for one element of the clients list: IP, MAC and NAME strings, stored
		 * without any checks.
		 */
		public static class ClientsBean implements Serializable {

			public String IP;
			public String MAC;
			public String NAME;

			public String getIP() {
				return IP;
			}

			public String getMAC() {
				return MAC;
			}

			public String getNAME() {
				return NAME;
			}

			public void setIP(String IP) {
				this.IP = IP;
			}

			public void setMAC(String MAC) {
				this.MAC = MAC;
			}

			public void setNAME(String NAME) {
				this.NAME = NAME;
			}
		}
	}
}
