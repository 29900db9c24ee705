/*
 * Holds shared constants for reading server replies. These are key names, a table from numeric
 * state codes to user-facing messages, and two label tables for stock holding states and message
 * types; each table is filled once in a static block when the class loads.
 */
package org.calratia.http;

import java.util.HashMap;
import java.util.Map;

public class StateConfig {
	/**
	 * Looking up a code not listed here, including STATE_10000, returns null.
	 */
	public static Map<String,String> STATE_MSG = new HashMap<String, String>();
	/**
	 * STATE and TOKEN are key names, not values.
	 */
	public static final String STATE = "state";
	public static final String STATE_10000 = "10000";
	public static final String TOKEN = "token";
	static{
		STATE_MSG.put("-1", "非法操作");
		STATE_MSG.put("00000", "系统繁忙");
		STATE_MSG.put("10001", "需要登录");
		STATE_MSG.put("10002", "电话号码错误");
		STATE_MSG.put("10003", "电话号码已存在");
		STATE_MSG.put("10004", "账号或密码错误");
		STATE_MSG.put("10005", "密码不能为空");
		STATE_MSG.put("10006", "密码少于6位");
		STATE_MSG.put("10007", "二次密码不一样");
		STATE_MSG.put("10008", "已经关注过了");
		STATE_MSG.put("10009", "需要更新用户资料");
		STATE_MSG.put("10010", "不是好友关系");
		STATE_MSG.put("10011", "注册手机验证码错误");
		STATE_MSG.put("10012", "不能关注自己");
		STATE_MSG.put("10013", "用户名不能为空");
		STATE_MSG.put("10014", "需要输入投资金额");
		STATE_MSG.put("10015", "需要输入投资收益");
		STATE_MSG.put("10016", "需要输入投资时间");
		STATE_MSG.put("10017", "手机验证码获取次数太多");
		STATE_MSG.put("10018", "用户不存在");
		//20001：评论错误信息
		STATE_MSG.put("20001", "评论内容不能为空");
		//3xxxx：验证码、邀请码错误信息
		STATE_MSG.put("30002", "验证码已经被使用");
		STATE_MSG.put("30003", "没有此邀请码");
		STATE_MSG.put("40001","非交易时间，不能加入自选股");
		STATE_MSG.put("40002","股票组合已经存在");
		STATE_MSG.put("50001","钱币不足");
		STATE_MSG.put("50002","账户余额不能少于100");
		STATE_MSG.put("60001","已经签到过了");
		STATE_MSG.put("60002","请在13:00分之前，进行操作(下注)");
		
	}
	
	/**
	 * Codes 0, 1 and 2 each map to one holding label; any other code returns null.
	 */
	public static Map<String,String> ZXGSTATE  = new HashMap<String, String>();
	static{
		ZXGSTATE.put("0", "持有");
		ZXGSTATE.put("1", "空仓");
		ZXGSTATE.put("2", "停牌");
	}
	
	/** 消息类型：关注-0，买点/卖点/系统-1，猜涨跌-2 **/
	public static Map<String,String> MSGTYPE = new HashMap<String, String>();
	static{
		MSGTYPE.put("关注", "0");
		// Several labels share -1, so a type code cannot be mapped back to a single label.
		MSGTYPE.put("买点", "-1");
		MSGTYPE.put("卖点", "-1");
		MSGTYPE.put("系统", "-1");
		MSGTYPE.put("猜涨跌", "-2");
	}
}
