/*
 * Holds the result codes returned by the in-app billing service, as boxed Integer constants. Value
 * 2 has no constant here. Because they are Integer objects and not int, compare them with equals
 * or after unboxing.
 */
package com.melraro.android.syrefen.lib.charging;

public class IInAppBillingServiceConnect {

	/** ユーザ処理が成功した */
	public static final Integer BILLING_RESPONSE_RESULT_OK = 0;

	/** ｢戻る｣ボタンを押すなどのユーザによる処理がキャンセルされた */
	public static final Integer BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	
	/** 現在の位置や状況などで、この支払いを処理できない */
	public static final Integer BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** 商品が購入可能状態にないため、支払いメソッドが処理できない */
	public static final Integer BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/** リクエストへの引数が、支払いを処理するには正しくない */
	public static final Integer BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

	/** 処理中にエラーが発生した */
	public static final Integer BILLING_RESPONSE_RESULT_ERROR = 6;
	
	/** この製品は既に所有しているため、支払リクエストを再実行できない。 */
	public static final Integer BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED= 7;
	
	/** 必要な商品は、ユーザーが所有していないため、消費リクエストは失敗 */
	public static final Integer BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED= 8;
}
