/*
 * Holds a login response: phone number, password, result code, reason text, user type and a nested
 * SipInfoBean of SIP connection settings, all as public fields with getters and setters. onReason
 * turns the code into a message through AppUtils.getErrorMessage and falls back to the reason
 * field when that yields nothing.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;

import java.io.Serializable;

public class LoginBean implements Serializable, BaseResponse {

	public String phonenumber;
	public String password;
	/**
	 * Starts empty and code starts at -1, so onReason returns "" rather than null when nothing was
	 * filled in and the lookup has no message for the code.
	 */
	public String reason = "";
	public int code = -1;
	public SipInfoBean sipInfo;
	public String userType;
	public String getPhonenumber() {
		return phonenumber;
	}
	public String getPassword() {
		return password;
	}
	public String getReason() {
		return reason;
	}
	
	/**
	 * Uses the same lookup-then-fallback as DeviceInfoBean.onReason, but falls back to reason
	 * instead of desc.
	 */
	@Override
	public String onReason() {
		String s_msg =  AppUtils.getErrorMessage(code);
		if(!TextUtils.isEmpty(s_msg)) {
			return s_msg;
		}
		return reason;
	}
	
	public int getCode() {
		return code;
	}
	public SipInfoBean getSipInfo() {
		return sipInfo;
	}
	public String getUserType() {
		return userType;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setSipInfo(SipInfoBean sipInfo) {
		this.sipInfo = sipInfo;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * All SIP settings are kept as strings, including the port and expiry values, so any numeric
	 * use must parse them and handle null.
	 */
	public static class SipInfoBean implements Serializable {

		public String sipdomain;
		public String sipexpire;
		public String sipid;
		public String sipip;
		public String sipport;
		public String sippwd;

		public String getSipdomain() {
			return sipdomain;
		}

		public String getSipexpire() {
			return sipexpire;
		}

		public String getSipid() {
			return sipid;
		}

		public String getSipip() {
			return sipip;
		}

		public String getSipport() {
			return sipport;
		}

		public String getSippwd() {
			return sippwd;
		}

		public void setSipdomain(String sipdomain) {
			this.sipdomain = sipdomain;
		}

		public void setSipexpire(String sipexpire) {
			this.sipexpire = sipexpire;
		}

		public void setSipid(String sipid) {
			this.sipid = sipid;
		}

		public void setSipip(String sipip) {
			this.sipip = sipip;
		}

		public void setSipport(String sipport) {
			this.sipport = sipport;
		}

		public void setSippwd(String sippwd) {
			this.sippwd = sippwd;
		}
	}
}
