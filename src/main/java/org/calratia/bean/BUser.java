/*
 * Plain serializable record of the signed-in user: the session token plus profile and investment
 * answers. Every field is held as a string with its own getter and setter, and no value is checked
 * or converted.
 */
package org.calratia.bean;

import java.io.Serializable;

/**
 * 登录用户，SharedHelper 序列化保存
 */
public class BUser implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java serialization read objects written before fields were
	 * added, with the new fields left null; changing it makes older stored objects fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sent as the token parameter of requests, for example by the fans list.
	 */
	private String token;
	private String face;
	private String username;
	private String sex;
	private String userid;
	private String investTime;
	private String investMoney;
	private String investProfit;
	private String coin;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getInvestTime() {
		return investTime;
	}

	public void setInvestTime(String investTime) {
		this.investTime = investTime;
	}

	public String getInvestMoney() {
		return investMoney;
	}

	public void setInvestMoney(String investMoney) {
		this.investMoney = investMoney;
	}

	public String getInvestProfit() {
		return investProfit;
	}

	public void setInvestProfit(String investProfit) {
		this.investProfit = investProfit;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}
}
