/*
 * Holds the RSA key strings for Alipay; ResultChecker verifies with RSA_ALIPAY_PUBLIC.
 */
package com.talletia.pay.zhifubao;

public class PartnerConfig {
	// 商户私钥（pkcs8 格式，由商户自己填写；此处未配置）
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥（由商户自己填写；此处未配置）
	public static final String RSA_ALIPAY_PUBLIC = "";
}
