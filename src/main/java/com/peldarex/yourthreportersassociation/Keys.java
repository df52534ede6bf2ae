package com.peldarex.yourthreportersassociation;

/**
 * 
 * 这里定义了商户的合作者身份、商户私钥，以及支付宝的公钥。
 */
public final class Keys {

	//合作商户ID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	
	//商户收款的支付宝账号
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";
	
	//商户（RSA）私钥
	public static final String PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	//支付宝（RSA）公钥
    public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	
}
