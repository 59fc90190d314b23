/*
 * Serializable holder for one won coupon: title, win time, prize id, QR-code content, face-value
 * text and the redemption window, plus user, type and location fields. It has only getter/setter
 * pairs. The three times are plain long values, not Dates, and nothing checks that the redemption
 * start comes before its end.
 */
package zenrevia.yj4.bean;

import java.io.Serializable;

public class CouponShow implements Serializable {

	/**
	 * Fixed stream identifier; changing it makes instances serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 1465345691960972280L;
	//券名称
	private String title;
	//中奖时间
	private long zjiangDate;
	//优惠券编号
	private int juanPrizeId;
	//二维码内容
	private String erWeiMa;
	//券面值内容
	private String prizeName;
	//兑奖结束日期
	private long djiangEndDate;
	//兑奖开始日期
	private long djiangStartDate;
	
	/**
	 * userId and userName are set separately, and nothing links them.
	 */
	private int userId;
	private String userName;
	
	/**
	 * Plain int with no constants or checks here; it is 0 until set.
	 */
	private int type;
	
	private String djiangLocation;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getZjiangDate() {
		return zjiangDate;
	}
	public void setZjiangDate(long zjiangDate) {
		this.zjiangDate = zjiangDate;
	}
	public int getJuanPrizeId() {
		return juanPrizeId;
	}
	public void setJuanPrizeId(int juanPrizeId) {
		this.juanPrizeId = juanPrizeId;
	}
	public String getErWeiMa() {
		return erWeiMa;
	}
	public void setErWeiMa(String erWeiMa) {
		this.erWeiMa = erWeiMa;
	}
	public String getPrizeName() {
		return prizeName;
	}
	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}
	/**
	 * Redemption end as a long; no ordering against getDjiangStartDate is enforced here.
	 */
	public long getDjiangEndDate() {
		return djiangEndDate;
	}
	public void setDjiangEndDate(long djiangEndDate) {
		this.djiangEndDate = djiangEndDate;
	}
	public long getDjiangStartDate() {
		return djiangStartDate;
	}
	public void setDjiangStartDate(long djiangStartDate) {
		this.djiangStartDate = djiangStartDate;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDjiangLocation() {
		return djiangLocation;
	}
	public void setDjiangLocation(String djiangLocation) {
		this.djiangLocation = djiangLocation;
	}
	
	
}
