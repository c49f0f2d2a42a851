/*
 * Holds the app's fixed values in static fields: local storage paths, keys for data passed between
 * screens and broadcasts, result codes, payment identifiers and a long run of server endpoints.
 * Most endpoints are BASE_URL plus a path, so the host is chosen in one place, while a few carry
 * their own host or hold a bare path. Only the storage root is computed at run time, read from
 * Environment once when the class initializes. A few fields are left non-final and can be
 * reassigned.
 */
package com.bravovan.bravovan.utils;

import android.os.Environment;

/**
 * Static fields are set top to bottom when the class initializes, so a derived field must be
 * declared after the field it uses. Each final String built only from literals and BASE_URL is a
 * compile-time constant that javac copies into every class reading it, so after an edit to
 * BASE_URL or a path those classes must be recompiled or they keep the old text.
 */
public class Constants {
	/**
	 * As a compile-time constant its value is copied into callers, so a check such as if (ISLOG)
	 * is decided when that caller compiles, not when this class loads.
	 */
	public static final boolean ISLOG = true;

	/**
	 * SDCARD路径
	 */
      public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Not final, so any code may reassign it at run time; base_path and image_path below are built
	 * from SDCARD_PATH, not from this field, so a new value here moves neither. Reading it, unlike
	 * the constant fields, forces class initialization and so the Environment call above.
	 */
	public static String BASE_PATH = SDCARD_PATH + "/Yitaohui";
	/**
	 * A second folder tree beside BASE_PATH: with a storage root of /storage/emulated/0 this is
	 * /storage/emulated/0/scsj, and image_path becomes /storage/emulated/0/scsj/picture, so
	 * editing this literal moves both.
	 */
	public static final String base_path = SDCARD_PATH+"/scsj";
	/**
	 * Relies on base_path being set first, which the declaration order above guarantees.
	 */
	public static final String image_path = base_path+"/picture";
	/**
	 * 跳转界面传递的String
	 */
	public static final String String = "string";
	/**
	 * Like the field named String above, LIST, From and BEAN are keys for data handed between
	 * screens; the sending and receiving code must use the same constant so that the key texts
	 * match.
	 */
	public static final String LIST = "list";
	public static final String From = "from";
	/**
	 * The four key texts in this group are all different, so one screen can pass several values
	 * without one overwriting another.
	 */
	public static final String BEAN = "bean";
	
	/**
	 * SharedPreferences文件名称
	 */
	public static String SHARED_PREFERENCE_NAME = "yitaohui";
	     /**
	      * Has its own host and port instead of BASE_URL, so pointing BASE_URL at another server
	      * leaves this upload address unchanged; it is also separate from mine_get_sign and
	      * BAIDU_UPLOAD.
	      */
	     public static final String  mine_upload_image =  "http://192.168.1.142:8080/yth/file/uploadFile.shtml";
	/**
	 * 基本网址（区分测试服务器）
	 */
	public static final String BASE_URL = "https://www.mall.example";
	/**
	 * A second base address, but no field in this class is built from it, so every endpoint below
	 * follows BASE_URL instead.
	 */
	public static final String Mine_BASE_URL = "http://192.168.1.119:8080/yth";
	/**
	 * An absolute address on an unrelated host, not derived from BASE_URL.
	 */
	public static final String ICON_URL = "http://www.baidu.com";
	/**
	 * PAY_FAIL, PAY_SUCCESS and FINISH_SERVICE_SUBMIT_ORDER are plain tokens, not addresses; each
	 * text differs from the others, so code comparing them can tell the cases apart.
	 */
	public static final String PAY_FAIL = "pay_fail";
	public static final String PAY_SUCCESS = "pay_success";
	public static final String FINISH_SERVICE_SUBMIT_ORDER = "finish_service_submit_order";
	
	 /** 万象汇城市列表 */
	public static final String FIND_USEABLE_CITY = BASE_URL+"/rest/home/findUseableCity.shtml";
	/** 首页的url*/
	public static final String GET_HOME = BASE_URL+"/rest/home/getHome.shtml";
	/** 申请商户接口*/
	public static final String REQUEST_SHOPER_URL = BASE_URL+"/rest/appuser/shopApply.shtml";
	/** 店铺首页的接口URL **/
	public static final String GET_STORE_INFO = BASE_URL+"/rest/home/getStoreHome.shtml";
	/** 首页查询console**/
	public static final String SEARCH = BASE_URL+"/rest/home/search.shtml";
	/**员工头像没有的时候进行的头像获取接口**/
	public static final String GET_STORE_NAME = BASE_URL+"/rest/goods/getStoreName.shtml";
	/** 首页获取附近商家信息 **/
	public static final String HOME_STORE = BASE_URL+"/rest/home/getHomeStore.shtml";
	/** 根据分类名获取附件商家信息**/
	public static final String CLASSIFY_SEARCH = BASE_URL+"/rest/goods/getSearchGoodsPage.shtml";
	/** 根据分类名获取附近商家信息**/
	public static final String CLASSIFY_GOODS_LIST = BASE_URL+"/rest/goods/getGoodsBySearch.shtml";
	/** 主页中抢购的商家信息**/
	public static final String GET_PANIC_BUY_GOODS_PAGE = BASE_URL+"/rest/home/getPanicBuyGoodsPage.shtml";
	/** 主页中猜你喜欢的信息 **/
	public static final String GET_LIKE_GOODS_PAGE = BASE_URL+"/rest/home/getLikeGoodsPage.shtml";
	/** 主页调用的接口收藏商户信息**/
	public static final String GET_RECOMMENT_STORE_PAGE = BASE_URL+"/rest/home/getRecommentStorePage.shtml";
	/** 分类查询接口 URL**/
	public static final String GOODS_CLASSIFY = BASE_URL+"/rest/goods/getGoodsClassList.shtml";
	/** 我的积分详情**/
	public static final String mine_get_score = BASE_URL+"/rest/appuser/getMyScore.shtml";
	/** 我的卡包详情**/
	public static final String mine_get_card = BASE_URL+"/rest/lifeApi/getMyVoucher.shtml";
	/**我的去buy 详情**/
	public static final String mine_get_orders = BASE_URL+"/rest/order/myOrderList.shtml";
	/**请求获取账户余额**/
	public static final String mine_get_account_total = BASE_URL+"/rest/appuser/getMyAccount.shtml";
	/**充值记录**/
	public static final String mine_get_charge_record = BASE_URL+"/rest/appuser/getMyRecharge.shtml";
	
	/**消费记录**/
	public static final String mine_get_money_record = BASE_URL+"/rest/appuser/getMyExpense.shtml";
	/**上传图片获取签名**/
	public static final String mine_get_sign = BASE_URL+"/file/getSign.shtml";
	/**修改用户信息**/
	public static final String mine_set_user_info = BASE_URL+"/rest/appuser/edit.shtml";
	/**修改login_pw **/
	public static final String mine_change_pw = BASE_URL+"/rest/appuser/restPWD.shtml";
	/**修改支付密码**/
	public static final String mine_change_pay_pw = BASE_URL+"/rest/appuser/editPaypwd.shtml";
	/**意见反馈**/
	public static final String mine_feed_url = BASE_URL+"/rest/appuser/feedback.shtml";
	/**获取验证码**/
	public static final String mine_get_code = BASE_URL+"/rest/appuser/getCode.shtml";
	/**
	 * Same path as mine_get_code just above, so the two names resolve to equal strings and a
	 * change to that path must be made in both. The same holds for mine_concel_collect and
	 * CANCEL_COLLECT, mine_comm_order and mine_order_send_comment, and GET_PROCUREMENT_BY_TYPE and
	 * GET_INTER_TWO_GOODS_PAGE.
	 */
	public static final String GET_CODE = BASE_URL+"/rest/appuser/getCode.shtml";
	/**修改手机号**/
	public static final String mine_change_phone = BASE_URL+"/rest/appuser/editPhone.shtml";
	/**获取我的收藏  **/
	public static final String mine_get_collect = BASE_URL+"/rest/appuser/getMyFavorite.shtml";
	/**取消我的收藏  **/
	public static final String mine_concel_collect = BASE_URL+"/rest/goods/cancelFavGoods.shtml";
	/**订单确认收货  **/
	public static final String mine_confire_order = BASE_URL+"/rest/order/confirmOrder.shtml";
	/**获取我的评价  **/
	public static final String mine_get_comment = BASE_URL+"/rest/order/getMyEvaluates.shtml";
	/**订单详情获取**/
	public static final String mine_order_detail = BASE_URL+"/rest/order/orderDetail.shtml";
	/**服务卡详情**/
	public static final String mine_card_detail = BASE_URL+"/rest/lifeApi/getVoucherInfo.shtml";
	/**发表评价**/
	public static final String mine_comm_order = BASE_URL+"/rest/order/addOrderEvals.shtml";
	/**服务评价**/
	public static final String mine_comm_service = BASE_URL+"/rest/lifeApi/addVoucherEvals.shtml";
     /**我的钱包的提现**/
	public static final String mine_my_cash = BASE_URL+"/rest/appuser/applyCash.shtml";
	/**获取用户绑定的银行卡信息*/
	public static final String mine_my_bank = BASE_URL+"/rest/bank/getMyBanks.shtml";
	/**删除银行卡**/
	public static String  MINE_BANK_DELETE =BASE_URL+"/rest/bank/deleteBank.shtml" ;
	/**添加银行卡**/
	public static final String mine_add_bank = BASE_URL+"/rest/bank/addBank.shtml";
	/**获取可用的银行列表**/
	public static final String mine_get_use_bank = BASE_URL+"/rest/bank/getBankList.shtml";
	/**删除评论信息**/
	public static final String mine_del_comm = BASE_URL+"/rest/order/deleteEvaluate.shtml";
	/**取消订单**/
	public static final String mine_concel_order = BASE_URL+"/rest/order/cancelOrder.shtml";
	/**删除订单**/
	public static final String mine_del_order = BASE_URL+"/rest/order/delOrder.shtml";
	/**获取我的车辆**/
	public static final String mine_get_cool_car = BASE_URL+"/rest/lifeApi/getMyCar.shtml";
	/**用户晒单**/
	public static final String mine_order_send_comment = BASE_URL+"/rest/order/addOrderEvals.shtml";
	/**获取，添加收货地址的URL地址**/
    public static final String ADDRESS_MANAGER = BASE_URL+"/rest/appuser/address/getMyAddress.shtml";
    /**添加收货地址URL接口**/
    public static final String ADDRESS_ADD = BASE_URL+"/rest/appuser/address/addAddress.shtml";
	/**更新收货地址URL接口**/
	public static final String ADDRESS_UPDATE = BASE_URL+"/rest/appuser/address/editAddress.shtml";
	/**删除收货地址URL接口**/
	public static final String ADDRESS_DELETE = BASE_URL+"/rest/appuser/address/deleteAddress.shtml";
    /**得到默认收货地址接口URL**/
	public static final String ADDRESS_DEFAULT = BASE_URL+"/rest/appuser/address/getMyDefaultAddress.shtml";
    /**设置默认收货地址接口**/
	public static final String ADDRESS_DEFAULT_SET = BASE_URL+"/rest/appuser/address/editDefault.shtml";
     
     /**确认发货接口**/
     public static final String SHOP_SURE_SEND = BASE_URL+"/rest/order/confirmSend.shtml";
	/**用户手机登陆 URL**/
	public static final String PHONE_LOGIN = BASE_URL+"/rest/appuser/login2.shtml";
	/**扫码登陆接口**/
	public static String  SCAN_LOGIN_URL = "/rest/appuser/scanlogin.shtml";
	/**第三方登陆接口**/
	public static final String THREE_LOGIN = BASE_URL+"/rest/appuser/loginBythred.shtml";
	/**用户注册URL**/
	public static final String REGISTER = BASE_URL+"/rest/appuser/register.shtml";
	/**注册协议的URL**/
	public static final String REGISTER_AGREEMENT = BASE_URL+"/common/note/register.html";
	/**忘记密码**/
	public static final String FORGET_PASSWORD = BASE_URL+"/rest/appuser/forgetPWD.shtml";
	/** 生成局部订单接口**/
    public static final String GENERATE_ORDER = BASE_URL+"/rest/order/generateOrder.shtml";
	/** 抢购生成订单接口**/
    public static final String PANIC_ORDER = BASE_URL+"/rest/order/panicGenerateOrder.shtml";
	/**请求余额支付**/
	public static final String PAY_SCAN_BALANCE_ONLINE_URL = BASE_URL+"/rest/appuser/scanPay_account.shtml";
	/**获取余额支付最后的全部订单全部商品信息**/
    public static final String ORDER_BALANCE_URL = BASE_URL+"/rest/settle/info.shtml";
	/**结算**/
	public static final String BALANCE_URL = BASE_URL+"/rest/settle/settle.shtml";
	/**未结算订单列表**/
	public static final String UNBALANCE_ORDER_URL = BASE_URL+"/rest/settle/orderList.shtml";
	/**店铺订单列表**/
	 public static final String GET_STORE_ORDER_LIST = BASE_URL+"/rest/order/getStoreOrders.shtml";
	/**判断该店里面是否有商品**/
	public static final String JUDEGE_SHOP = BASE_URL+"/rest/order/judgeShopGoods.shtml";
	/** 请求退款**/
	public static final String REQUEST_PAY_BACK = BASE_URL+"/rest/order/applyRefund.shtml";
	/**请求退款商家**/
	public static final String shop_pay_back = BASE_URL+"/rest/order/refound.shtml";
	/**获取商品规格表**/
	public static final String SKU_JSON = BASE_URL+"/rest/gjgoods/getShopGoodsSkuJson.shtml";
	/**商品评价列表**/
	public static final String EVALUATE_LIST = BASE_URL+"/rest/gjgoods/getShopGoodsEvaluatePage.shtml";
	/** 店内首页的商品分类 **/
	public static final String GET_MALL_GOOD = BASE_URL+"/rest/goods/getShopGoodsHomePage.shtml";
	/** 店内首页的商品 **/
	public static final String GET_CLASS_MALL_GOOD = BASE_URL+"/rest/goods/getShopGoodsClassPage.shtml";
	/** 首页获取首页商家带有坐标的信息**/
	public static final String MAP_SHOP = BASE_URL+"/rest/home/getHomeInMap.shtml";
	/**商家评价*/
	public static final String SHOP_EVALUATE_LIST = BASE_URL+"/rest/goods/getStoreEvaluate.shtml";
	/**商家详情**/
	public static final String SHOP_DETAIL = BASE_URL+"/rest/goods/getShopStoreDetail.shtml";
	/**商家搜索**/
	public static final String SHOP_DETAIL_GOODS = BASE_URL+"/rest/goods/getStoreSearchGoodsPage.shtml";
	/**关注商家的网址**/
	public static final String TRAGGER_SHOP_URL = BASE_URL+"/rest/home/storeTuened.shtml";
    /**获取检测，更新数据的URL**/
	public static final String CHECK_VERSION = BASE_URL+"/rest/appuser/getVersion.shtml";
	/**邀请有礼的分享链接**/
	public static final String TUIGUANG = BASE_URL+"/common/share/reg.jsp?code=";
	/**邀请有礼base**/
	public static final String TUIGUANG_BASE = BASE_URL;
    /**获取消息的未读消息数量**/
    public static final String UNREAD_MSG_NUM_URL = BASE_URL+"/rest/order/countMyUnReadMsg.shtml";
	/**购物车商品的个数**/
	public static final String SHOPPING_CAR_COUNT = BASE_URL+"/rest/cart/cartCnt.shtml";
    /** 购物车查询接口**/
	public static final String SHOPPING_CAR = BASE_URL+"/rest/cart/myCartList.shtml";
	/**购物车删除接口**/
	public static final String SHOPPING_CAR_DELETE = BASE_URL+"/rest/cart/delCarts.shtml";
	/**购物车更新接口**/
	public static final String SHOPPING_CAR_UPDATE = BASE_URL+"/rest/cart/updateCartCnt.shtml";
	/**添加进购物车接口**/
	public static final String ADD_TO_CART = BASE_URL+"/rest/cart/addToCart.shtml";
	 /**生成服务订单接口**/
	public static final String GET_SERVICE_ORDER = BASE_URL+"/rest/lifeApi/genServiceOrder.shtml";

	 /**充电桩**/
	 public static final String CHARGING_PILE = BASE_URL+"/cpApi/chargingPile.shtml";
	  /**生活馆首页url**/
	 public static final String GET_LIFE_HOME = BASE_URL+"/rest/lifeApi/getLifeHome.shtml";
	 /**判断生活馆中是否有服务商品**/
	 public static final String GET_SERVICE_GOODS = BASE_URL+"/rest/lifeApi/getServiceGoods.shtml";
     /**获取生活馆中的服务商品列表**/
	 public static final String GET_SERVICCE_GOODS_BY_CLASS = BASE_URL+"/rest/lifeApi/getServiceGoodsByClass.shtml";
	 /** 获取生活服务商品详情URL**/
	 public static final String GET_SERVICCE_GOODS_DETAIL = BASE_URL+"/rest/lifeApi/getServiceGoodsDetail.shtml";
	 /** 获取生活服务商品评价详情URL**/
	 public static final String GET_SERVICE_GOODS_EVS = BASE_URL+"/rest/lifeApi/getServiceGoodsEvs.shtml";
	 /** 获取生活馆商家评价URL**/
	 public static final  String GET_STORE_EVS = BASE_URL+"/rest/lifeApi/getStoreEvs.shtml";
     /**获取车辆个数通过分类**/
	 public static final String GET_CAR_BY_CLASS = BASE_URL+"/rest/carApi/getCarsByClass.shtml";
     /**获取车辆个数通过分类（新）**/
	 public static final String GET_CAR_BY_CLASS_A = BASE_URL+"/rest/carApi/getStoreByClass_A.shtml";
      /**获取我的车主首页**/
	 public static final String mine_cool_car_main = BASE_URL+"/rest/carApi/getCarHome_V2.shtml";
      /**获取附近的车主首页**/
	 public static final String GET_COOR_CAR_HOME = BASE_URL+"/rest/carApi/getCarHome.shtml";
     /**获取车品牌大全**/
	 public static final String GET_CARBRAND = BASE_URL+"/rest/carApi/getCarBrand.shtml";
     /**获取车店铺信息**/
	 public static final String GET_CAR_SHOP_URL = BASE_URL+"/rest/carApi/getStoreInfo.shtml";
	 /**获取车辆的型号，通过品牌**/
	 public static final String GETCARSBYCLASS_V2 = BASE_URL+"/rest/carApi/getCarsByClass_V2.shtml";
     /**获取车辆详情**/
	 public static final String KXC_DETAIL = BASE_URL+"/rest/carApi/getCarInfo_V2.shtml";
	 /**获取商品详情页面的信息**/
	 public static final String GOODS_DETAIL = BASE_URL+"/rest/goods/getGoodsDetail.shtml";

	 /**添加到我的关注**/
	 public static final String COLLECT_GOODS_SHOP = BASE_URL+"/rest/goods/addFavGoods.shtml";
     /**取消添加到我的关注**/
	 public static final String CANCEL_COLLECT = BASE_URL+"/rest/goods/cancelFavGoods.shtml";
	 /** 编辑商品管理**/
	 public static final String OPERATION_GOOD = BASE_URL+"/rest/goods/editGoods.shtml";
     /**选择更多页面的规则**/
	 public static final String CRIDATE_RULE = BASE_URL+"/common/note/tcredit.html";
	 /**个人信用**/
	 public static final String PERSION_CRADITE_URL = BASE_URL+"/rest/appuser/getTcredit.shtml";
	 /**分享链接URL**/
	 public static final String SHARE_URL = "/common/mobel/terminal-language.jsp";
	 /**分享加密URL**/
	 public static final String SHARE_ENCRYPT_URL = "https://t.mall.example/admin/API/crypt.php";
	 /**店铺分享的连接**/
	 public static final String SHARE_GOOD_URL = "http://t.mall.example/hot/product.html?s=";
	      /**获得邀请码url**/
		  public static final String MINE_TUIJIAN_CODE = BASE_URL+"/rest/appuser/linked.shtml";
		  /**
		   * Pairs with MINE_TUIJIAN_CODE above; both follow BASE_URL and sit under the appuser
		   * path, so they move with the other user endpoints.
		   */
		  public static final String MINE_USESRS_LIST = BASE_URL+"/rest/appuser/getMyInvite.shtml";
		  /**
		   * Distinct from PAY_ONLINE_URL further down, whose path ends in prePay rather than
		   * prePay2; the two are separate endpoints, and swapping them sends the request
		   * elsewhere.
		   */
		  public static final String PAY_ONLINE_SERVICE_URL = BASE_URL+"/rest/pay/prePay2.shtml";
	      /**需要跳转的网址**/
	  public  static final String HOT_INFO = BASE_URL+"/web/getNoticeDetail.shtml";
	  /**
	   * Not the same as GET_MALL_GOOD, whose path adds HomePage; both live under the goods path.
	   */
	  public static final String GET_MALL_HOME = BASE_URL+"/rest/goods/getShopGoodsHome.shtml";
	  /**
	   * Separate from UNREAD_MSG_NUM_URL, though both sit under the order path.
	   */
	  public static final String UNREAD_ORDER = BASE_URL+"/rest/order/unread.shtml";
	  /**
	   * Points into the web section rather than rest, like HOT_INFO, and is a different address
	   * from PAY_RECHARGE and WALLET_RECHARGE_URL.
	   */
	  public static final String RECHARGE = BASE_URL+"/web/life/recharge.shtml";
	  /**
	   * Pairs with GET_SYSTEM_MSG_DETAIL below; both sit under the appuser path.
	   */
	  public static final String GET_SYSTEM_MSG = BASE_URL+"/rest/appuser/getMyMsg.shtml";
	  /**获取系统信息消息详情消息**/
	  public  static  final String GET_SYSTEM_MSG_DETAIL = BASE_URL+"/rest/appuser/getMyMsgInfo.shtml";
      /**微信支付申请地址**/
	  public static  final String PAY_ONLINE_URL = BASE_URL+"/rest/pay/prePay.shtml";
	   /**回复用户扫描支付信息**/
	  public static final String PAY_SCAN_ONLINE_URL = BASE_URL+"/rest/pay/preScanPay.shtml";
	  /**充值支付申请地址**/
	  public static final String PAY_RECHARGE = BASE_URL+"/rest/pay/preRechargePay.shtml";
	  /**根据支付单号获取积分**/
	  public static final String PAY_GET_POINTS = BASE_URL+"/rest/order/getPointsByPaySn.shtml";
	  /**
	   * Service counterpart of PAY_GET_POINTS above; the endpoint names differ only by the word
	   * Service, so the two are easy to swap by mistake.
	   */
	  public static final String PAY_GET_SERVICE_POINTS = BASE_URL+"/rest/order/getServicePointsByPaySn.shtml";
	  /**钱包基础url**/
	  public static final String WALLECT_BASE_URL = BASE_URL+"/acctcenter";
	  /**钱包首页url**/
	  public static final String WALLET_HOME_URL = BASE_URL+"/acctcenter/rest/wallet/walletinfo.cs";
   	  /**
   	   * These wallet addresses write the /acctcenter segment out in full instead of using
   	   * WALLECT_BASE_URL, so changing that field moves none of them, though each still follows
   	   * BASE_URL. Unlike most endpoints here they end in .cs, not .shtml.
   	   */
   	  public static final String WALLET_BALANCE_URL = BASE_URL+"/acctcenter/rest/bill/querybill.cs";
 	  /**
 	   * Shares the drawApply path with TIXIAN_RECORD_URL two lines below.
 	   */
 	  public static final String WALLET_TIXIAN_URL = BASE_URL+"/acctcenter/rest/drawApply/withDrawals.cs";
   	  /**
   	   * Differs from PAY_RECHARGE and RECHARGE; this one is served under acctcenter.
   	   */
   	  public static final String WALLET_RECHARGE_URL = BASE_URL+"/acctcenter/rest/putin/recharge.cs";
   	  public static final String TIXIAN_RECORD_URL = BASE_URL+"/acctcenter/rest/drawApply/querydapply.cs";
 	  /**
 	   * Not under acctcenter: it shares the settle path with BALANCE_URL, ORDER_BALANCE_URL and
 	   * UNBALANCE_ORDER_URL.
 	   */
 	  public static final String BALANCE_RECORD_URL = BASE_URL+"/rest/settle/record.shtml";
      /**
       * AUTHEN_URL and AUTHEN_INFO_URL share the authen path, while RENZHENG_STATE_URL sits under
       * the wallet path instead.
       */
      public static final String AUTHEN_URL = BASE_URL+"/acctcenter/rest/authen/replay.cs";
	  public static final String AUTHEN_INFO_URL = BASE_URL+"/acctcenter/rest/authen/show.cs";
	  public static final String RENZHENG_STATE_URL = BASE_URL+"/acctcenter/rest/wallet/walletAuthState.cs";
	  /**
	   * An .html page rather than a .cs endpoint, like ANNUALFEE_URL two lines down.
	   */
	  public static final String MINE_WALLET_RULE = BASE_URL+"/acctcenter/common/note/description.html";
      /**
       * Not final, so it can be reassigned at run time, and being non-constant it is read from
       * this class on each use rather than copied into callers. Its page lies outside acctcenter,
       * unlike ANNUALFEE_URL.
       */
      public static String BAO_ZHENG_JIN  = BASE_URL+"/common/note/deposit.html";
      /**
       * Also non-final, with the same reassignment and lookup rules as BAO_ZHENG_JIN.
       */
      public static String ANNUALFEE_URL = BASE_URL+"/acctcenter/common/note/annualFee.html";
	/**验证验证码**/
	public static String COMPARE_CODE_URL = BASE_URL+"/rest/appuser/checkCode.shtml";
	/**修改支付密码**/
	public static final String MODIFY_PAY_PW_URL = BASE_URL+"/acctcenter/rest/wallet/modifyByOldpwd.cs";
	/**重置设置密码**/
	public static final String SET_PAY_PW_URL = BASE_URL+"/acctcenter/rest/wallet/modifypaypwd.cs";
	/** 获取城区信息（新）接口 **/
	public static final String GET_AREA_INFO = BASE_URL+"/rest/home/getAreaInfo.shtml";

	/** 获取【国际商品，广告】信息的接口**/
	public static final String GET_INTER_HOME = BASE_URL+"/rest/gjgoods/getInterHome.shtml";
	/** 获取【国际易货通】列表**/
	public static final String GET_COUNTRY_TYPE_GOODS_PAGE = BASE_URL+"/rest/gjgoods/getCountryTypeGoodsPage.shtml";
    /** 获取【集采商品，广告】信息接口**/
	public static final String GET_PROCUREMENT_HOME = BASE_URL+"/rest/cggoods/getHome.shtml";
    /** 获取【集采商品】列表**/
	public static final String GET_PROCUREMENT_PAGE = BASE_URL+"/rest/cggoods/getHomeGoodsPage.shtml";
	/** 获取【集采商品】根据类型进行查询**/
	public static final String GET_PROCUREMENT_BY_TYPE = BASE_URL+"/rest/gjgoods/getInterTwoGoodsPage.shtml";
    /** 获取【国际商品，供应商】商品列表**/
	public static final String GET_INTER_GOODS_PAGE = BASE_URL+"/rest/gjgoods/getInterGoodsPage.shtml";
	/** 获取【国际商品，采购商】季度操作量最高的品牌**/
	public static final String GET_INTER_TWO_GOODS_INDEX = BASE_URL+"/rest/gjgoods/getInterTwoGoodsIndex.shtml";
	/** 获取【国际商品，采购商】所有国际商品类型**/
	public static final String GET_INTER_ThREE_GOODS_PAGE = BASE_URL+"/rest/gjgoods/getInterThreeGoodsPage.shtml";
	/** 获取【国际商品，采购商】品牌**/
	public static final String GET_INTER_TWO_GOODS_PAGE = BASE_URL+"/rest/gjgoods/getInterTwoGoodsPage.shtml";
	/** 微信 开放平台申请的APP_ID*/
	public static final  String APP_ID = "YOUR_WECHAT_APP_ID";
	/**私钥 **/
	public static final String API_KEY = "YOUR_WECHAT_API_KEY";
	/** 商家号信息*/
	public static final String MCH_ID = "YOUR_MCH_ID";
	/**
	 * SURE, CANCEL and the three REQUEST_ codes take the consecutive values 1001 to 1005, all
	 * distinct, so a handler can switch on them; a new code must avoid this range. Each trailing
	 * note describes the field to its left.
	 */
	public static final int SURE = 1001;/**确定**/
	public static final int CANCEL = 1002; /**取消**/;
	/**
	 * Success, failure and empty result are three separate codes, so an empty list is reported
	 * apart from a failed request.
	 */
	public static final int REQUEST_SUCCESS = 1003; /**列表不为空，请求成功**/
	public static final int REQUEST_FAIL = 1004; /**请求失败**/;
	public static final int REQUEST_FINISH = 1005; /**请求为空**/;
	// 广播动作值
	public static final String INTENT_ACTION = "com.yitaohui.yitaogou";
	// 广播接受器数据值
	public static final String INTENT_RECEIVER = "receiverString";
	/** 百度用于存储图片的BUCKET*/
	public static final String BUCKET = "media-bucket";
	/**
	 * Repeats the BUCKET text inside a literal host instead of building it from BUCKET, so
	 * renaming the bucket means editing both fields; it does not use BASE_URL.
	 */
	public static final String BAIDU_UPLOAD = "http://media-bucket.bj.bcebos.com";
	/**车买车卖相关接口*/
	  public static final String GET_GOOD_MANAGER_FIRST = BASE_URL+"/rest/goods/getStoreForManager.shtml";
	/**车买车卖管理相关接口*/
	  public static final String GET_GOOD_MANAGER = BASE_URL+"/rest/goods/getStoreGoodsForManager.shtml";
	/**车买车卖管理，获取分类的快速搜索字段*/
	 public static final String SHOP_GOODS = BASE_URL+"/rest/goods/getStoreGoods.shtml";
	/**车买车卖预约接口*/
	 public static final String BOOKING = BASE_URL+"/rest/carApi/appointment.shtml";
	/** 有的tab的角标广播*/
	public static final String ACCOUNT_CLOSE= "accountClosed";/**账户余额充值*/
	/**
	 * ACCOUNT_CLOSE and ACCOUNT_CHANGE are short tokens, distinct from each other and from
	 * INTENT_ACTION, so receivers can tell the broadcasts apart.
	 */
	public static final String ACCOUNT_CHANGE = "accountChange";/**账户余额变化*/
	/** 国际易货通之外的判断是集采还是国际商品的接口*/
	public static final String SAY_HELLO = BASE_URL+"/rest/home/sayHello.shtml";
	/** 票务的基础URl */
	public final static String TICKET_QUERY = "http://api.bm001.com/api";
	/**推荐规则*/
	public static String  MINE_USERS_RULE ="http://www.mall.example/common/note/referrer.html";

}
