/*
 * Groups shared constants: preference file names, product IDs, keys for values passed between
 * screens and requests, broadcast action names, product status codes, basket type values, operate
 * codes and header names. The class holds no logic and is marked deprecated.
 */
package com.cylelor.app.constants;

@Deprecated
public class Constants {

	public static final String PERFERENCES_CYLELOR_SETTINGS_NAME = "PERFERENCES_CYLELOR_SETTINGS";


	public static final String PERFERENCES_XF = "runtime_config";
	//全局默认产品(现金理财)ID
	public static final String PRODUCT_ID_JXB = "000797";
	//小金罐产品ID
	public static final String PRODUCT_ID_XJG = "D10003";

	//理财广场SP前缀
	public static final String ORIGIN_FINANCIAL = "originFinancial";
	//投资广场SP前缀
	public static final String ORIGIN_INVEST = "originInvest";
	//理财广场&&投资广场
	public static final String KEY_ORIGIN = "origin";
	//手机号码
	public static final String KEY_USER_TELEPHONE = "user_telephone";
	///需要的请求参数
	public static final String KEY_TOKEN = "token";
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	/**
	 * 激活token,用ORS登录CRM需要的token
	 */
	public static final String KEY_ACTIVE_TOKEN = "activeToken";

	//产品类型 小金罐时需要传1
	public static final String KEY_PRODUCT_TYPE = "productType";
	//产品名称
	public static final String KEY_PRODUCT_NAME = "productName";
	//产品id
	public static final String KEY_PRODUCT_ID = "productId";
	//基金代码
	public static final String KEY_FUNDCODE = "fundCode";
	//撤销合同 签署合同 签署成功需要的参数
	public static final String KEY_OPERATE = "operate";
	public static final String KEY_STEPS = "steps";
	//ors返回 成功与否 true/flase
	public static final String KEY_BALANCE = "balance";
	//申赎返回错误信息
	public static final String KEY_ERROR_MSG = "errorMsg";
	//申赎从列表中传过来的 fundName
	public static final String KEY_FUNDNAME = "fundName";
	//最后一次登录的营业部ID，老版本原生代码，可忽略。
	public static final String KEY_DATA_LAST_LOGIN_BRANCH_NO = "DATA_LAST_LOGIN_BRANCH_NO";
	//切换营业部 需要重新登录，并关闭 所有打开的界面
	public static final String KEY_BRANCH_NO = "branchNo";
	//从登录界面传过来的 投资经理手机号码
	public static final String KEY_PERSONNEL_REGISTER_PHONE = "key_personnel_register_phone";



	/**
	 * Every action string here starts with com.cylelor.app.xf; a sender and its receiver must use
	 * the same constant, or the intent never matches the filter.
	 */
	public static final String ACTION_FINANCIAL_RECOMMEND_VIEW_REFRESH = "com.cylelor.app.xf.FinancialRecommendView.Refresh";
	public static final String ACTION_MY_FINANCIAL_VIEW_REFRESH = "com.cylelor.app.xf.MyFinancialView.Refresh";

	/**
	 * Statuses come in pairs, with each odd value marking the recommended variant of the even one
	 * after it: "1" is on sale and recommended, "2" is on sale. These are strings, so compare them
	 * with equals rather than ==.
	 */
	public static final String FINANCIAL_STATUS_SALE_RECOMMEND = "1";
	public static final String FINANCIAL_STATUS_SALE = "2";
	public static final String FINANCIAL_STATUS_SOLD_OUT_RECOMMEND = "3";
	public static final String FINANCIAL_STATUS_SOLD_OUT = "4";
	public static final String FINANCIAL_STATUS_WILL_SELL_RECOMMEND = "5";
	public static final String FINANCIAL_STATUS_WILL_SELL = "6";

	/**
	 * 值代表查询篮子类型
	 */
	public static final int PRODUCT_TYPE_CASH_FUND = 1;
	public static final int PRODUCT_TYPE_BANK = 5;

	/**
	 * Launcher跳转详情买入成功后，通知详情界面刷新
	 */
	public static final String ACTION_FINANCIAL_DETAIL_FINISH = "com.cylelor.app.xf.FinancialDetail.Finish";


	/**
	 * Operate codes run from 5 to 9 without gaps, and no smaller code is defined in this class.
	 */
	public static final int OPERATE_TOKEN_TIMEOUT = 5;
	public static final int OPERATE_REDEEM = 6;
	public static final int OPERATE_CANCEL_CONTRACT = 7;
	public static final int OPERATE_SIGN_CONTRACT = 8;
	public static final int OPERATE_BUY_SUCCESS = 9;

	public static final String PARAM_PRODUCT_CODE = "productCode";
	/**
	 * PARAM_FUND_CODE and KEY_FUNDCODE hold the same string "fundCode", so both name the same
	 * entry in a map or bundle.
	 */
	public static final String PARAM_FUND_CODE = "fundCode";
	public static final String KEY_AGREEMENT = "agreement";

	public static final String KEY_USER_LOGIN_HISTORY_TRADE = "userLoginHistoryTrade";
	/**
	 * These hold header-style names whose exact casing and hyphens matter, for example
	 * "User-Agent" and "DeviceID".
	 */
	public static final String KEY_USER_AGENT = "User-Agent";
	public static final String KEY_OP_STATION = "Op-Station";
	public static final String KEY_DEVICE_ID = "DeviceID";

	public static final String KEY_COST_TIME = "costTime";
	/**
	 * "prodcode" is all lowercase and differs from PARAM_PRODUCT_CODE's "productCode"; string keys
	 * are case-sensitive, so the two never name the same entry.
	 */
	public static final String KEY_PRODCODE = "prodcode";
	public static final String KEY_VERSION_NAME = "versionName";
}
