/*
 * Holds the server endpoint addresses used by the app, grouped by feature: user accounts, follow
 * relations, coins, stocks, futures, notices, comments, guessing bets, sharing, password reset and
 * avatar upload. Apart from UPLOAD_AVATAR, every endpoint is HOST followed by a path of the form
 * controller!method.action. The values are plain absolute URL strings, the form that HttpService's
 * post, postForm and get methods take as their url argument.
 */
package org.calratia.http;

/**
 * All members are static, so no instance is needed. Fields marked final, such as USER_SEACHER and
 * the stock group URLs, cannot change; the others are public and can be overwritten by any code.
 * Some constants already carry a fixed query, such as USER_FANS_ACCEPT with type=1 and
 * USER_FANS_REJECT with type=-1. USER_FETCH_FOLLOW and USER_INFOR_BYID hold the same address.
 */
public class HttpURL {

	/**
	 * Each derived constant copies HOST's value once, in declaration order, when the class is
	 * initialised. Assigning HOST later at run time therefore leaves them unchanged, and each
	 * non-final one would need its own update. UPLOAD_AVATAR points at a separate image host and
	 * does not use HOST at all.
	 */
	public static String HOST = "http://api.example";
	/******************************************* 用户相关共用 ********************************************/
	/** 用户注册 */
	public static String USER_REG = HOST + "/user!reg.action";
	/** 手机验证码 */
	public static String PHONE_CODE = HOST + "/user!getCode.action";
	/** 用户登录验证 */
	public static String USER_LOGIN = HOST + "/user!login.action";
	/** 修改密码 */
	public static String USER_EDITPASS = HOST + "/user!updatePwd.action";
	/** 用户登出 */
	public static String USER_LOGOUT = HOST + "/user!logout.action";
	/** 用户统计 */
	public static String USER_COUNT = HOST + "/user!count.action";
	/** 用户资料更新 */
	public static String USER_INFOR_UPDATE = HOST + "/userInfo!save.action";
/******************************************* 关注列表相关 ********************************************/
	/** 关注 */
	public static String USER_FOLLOW = HOST + "/userRelation!requestAtten.action";
	/** 粉丝关注 */
	public static String USER_FETCH_FOLLOW_FANS = HOST + "/userRelation!relation.action";
	/** 粉丝关注接受 */
	public static String USER_FANS_ACCEPT = HOST + "/userRelation!request.action?type=1";
	/** 粉丝关注拒绝 */
	public static String USER_FANS_REJECT = HOST + "/userRelation!request.action?type=-1";
	/** 粉丝移除 */
	public static String USER_FANS_REMOVE = HOST + "/userRelation!removeFens.action";
	/** 好友取消关注 */
	public static String USER_FOLLOW_CANNEL = HOST + "/userRelation!cancel.action";
	/** 好友列表 */
	public static String USER_FETCH_FOLLOW = HOST+ "/userInfo!findInfoByUser.action";
	/** 自己 */
	public static String USER_INFOR = HOST+ "/userInfo!findInfo.action";
	/** 按用户查询资料 ***/
	public static String USER_INFOR_BYID = HOST + "/userInfo!findInfoByUser.action";
	/** 好友粉丝 */
	public static String USER_INFOR_FANS = HOST+ "/userRelation!relation.action?type=1";
	/** 好友关注 */
	public static String USER_INFOR_FOLLOW = HOST+ "/userRelation!relation.action?type=0";
	/** 搜索 **/
	public static final String USER_SEACHER = HOST + "/user!search.action";
	/** 用户头像 **/
	public static String USER_AVATAR = HOST + "/face!findUserFace.action";
	/** 用户头像保存 **/
	public static final String USER_AVATAR_SAVE = HOST+ "/userInfo!saveFace.action";
	/** 用户列表 **/
	public static String USER_LIST = HOST + "/user!userList.action";
/******************************************* 钱庄 ********************************************/ 
	/** 钱庄 */
	public static String COIN_MINE = HOST + "/coin!findCoin.action";
	/** 钱庄记录 */
	public static String COIN_RECORD = HOST + "/coinRecord!findRecord.action";
	/** 邀请码校验 */
	public static String YAOMA_CHECK = HOST + "/code!checkCode.action";
/******************************************* 股票相关 ********************************************/ 
	/** 操盘记录 */
	public static String CAOPAN_RECORD = HOST + "/stockRecord!find.action";
 	/** 自选股 */
	public static String ZXG_MINE = HOST + "/stockOptional!myStock.action";
	/** 自选股收益 */
	public static String ZXG_MINE_COUNT = HOST+ "/stockOptional!optionalIncome.action";
	/** 自选股查找 */
	public static String ZXG_SEARCH = HOST + "/stock!search.action";
	/** 自选股保存 */
	public static String ZXG_SAVE = HOST + "/stockOptional!save.action";
	/** 取消自选股 */
	public static String ZXG_CANCEL = HOST + "/stockOptional!cancel.action";

	/** 我的选股组合  **/
	public static final String ZXG_MINE_GROUP = HOST + "/stockGroup!myGroup.action";
	/** 好友组合  **/
	public static final String ZXG_FRIEND_GROUP = HOST+ "/stockGroup!userGroup.action";
	/** 组合详情 **/
	public static final String ZXG_MINE_GROUP_DETAIL = HOST+ "/stockGroup!groupInfo.action";
	/** 选股组合保存 **/
	public static final String ZXG_ZUHE_SAVE = HOST + "/stockGroup!saveGroup.action";
/******************************************* 期货 ********************************************/ 
	/** 今日期货 */
	public static String QH_TODAY = HOST + "/stockSuggest!today.action";
	/** 历史期货 */
	public static final String QH_HISTORY = HOST + "/stockSuggest!history.action";
/******************************************* 消息 ********************************************/ 
	/** 消息 */
	public static String NOTICE_MESSAGE = HOST + "/notice!findNotice.action";
	/** 消息阅读 */
	public static String NOTICE_READ = HOST + "/notice!read.action";
	/** 首页消息 */
	public static String NOTICE_INDEX = HOST + "/notice!indexNotice.action";
/******************************************* 评论 ********************************************/ 
	/** 评论 */
	public static String COMMENT_SAVE = HOST + "/rev!saveReview.action";
/******************************************* 外围 ********************************************/ 
	/** 外围记录 */
	public static String GUESS_RECORD = HOST+ "/stockInfo!incomeByAtten.action";
	/** 外围好友记录 */
	public static String GUESS_USER_RECORD = HOST+ "/stockInfo!incomeByUser.action";
	/** 外围下注 */
	public static String GUESS_PRESS = HOST + "/bet!saveBet.action";
	/** 外围个人记录  */
	public static String GUESS_LOG = HOST + "/bet!findBet.action";
	/******************************************* 钱庄 提醒********************************************/
	public static String GUESS_PUSH_MESSAGE = HOST+ "/coinRecord!sendCoinRecord.action";
/*******************************************分享********************************************/
	/** 分享 */
	public static String SHARE_CONTENT = HOST + "/shco!findcopyone.action";
/*******************************************忘记密码********************************************/
	public static String FORGET_UPDATEPASS = HOST + "/user!updateNewPwd.action";
	/******************************************用户头像 ********************************************/
	public static final String UPLOAD_AVATAR = "http://images.example/image!upload.action";
	
}
