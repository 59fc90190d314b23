/*
 * Prize entry of a discount activity. JuanPrizeData fills it from each JSON row's prizeName and
 * prizeBalance.
 */
package zenrevia.yj4.bean;

/**
 * 优惠券奖品（优惠活动的奖品列表项）
 */
public class YouHuiShow {
	//奖品名称
	private String prizeName;
	//奖品余量
	private int prizeBalance;

	public String getPrizeName() {
		return prizeName;
	}
	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}
	public int getPrizeBalance() {
		return prizeBalance;
	}
	public void setPrizeBalance(int prizeBalance) {
		this.prizeBalance = prizeBalance;
	}
}
