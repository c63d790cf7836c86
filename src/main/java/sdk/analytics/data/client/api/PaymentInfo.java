/*
 * Plain mutable holder for one payment, with the amount as a double that is 0.0 until set. setExt
 * stores the caller's map itself, so the caller's later changes to that map show through.
 */
package sdk.analytics.data.client.api;

import java.util.Map;

/**
 * 充值信息
 */
public class PaymentInfo {
	private String currency;
	private double money;
	private String gameTradeNo;
	private Map<String, String> ext;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getGameTradeNo() {
		return gameTradeNo;
	}

	public void setGameTradeNo(String gameTradeNo) {
		this.gameTradeNo = gameTradeNo;
	}

	public Map<String, String> getExt() {
		return ext;
	}

	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
}
