package wxpay;

/**
 * Stand-in for the WeChat Pay service, which is billing and is not rebuilt here. It takes no
 * money and answers unpaid; only a test's own call to answerPaidForTest makes it answer paid.
 */
public final class WxPay {

	private static boolean answerPaid;

	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** Asks to pay the price of an item; true means paid. */
	public static boolean pay(String itemId, String price) {
		return answerPaid;
	}
}
