/*
 * Serializable value holder for one activity listing, made only of getter/setter pairs with no
 * logic or validation. ActivityData's JSON parsing fills the id, company name, description, both
 * image URLs, title, start and end millisecond values and the prize-check flag. The coupon, prize,
 * share, scratch-card and registration fields keep their defaults (0, false or null) until some
 * caller sets them. The three result...BaseId accessor pairs read and write the same fields as the
 * result...PrizeId pairs, so the two sets of names hold one set of values.
 */
package zenrevia.yj4.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

public class ActivityShow implements Serializable{

	/**
	 * Fixed stream identifier, so serialized instances stay readable while the field layout stays
	 * compatible; changing it makes instances written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -125370679806505951L;

	/**
	 * Activity id, taken from the "id" key of each JSON row in ActivityData.
	 */
	private int id;
	
	//是否需要中奖信息
	private boolean checkPrize;
	
	//专享满减券编号
	private int manfeiJuanBaseId;
	
	//优惠券编号
	private int youhuiJuanBaseId;
	
	//人品券编号
	private int renpinJuanBaseId;
	
	//抽奖用满减券编号
	private int resultManfeiJuanPrizeId;
	
	//抽奖用优惠券编号
	private int resultYouhuiJuanPrizeId;
	
	//抽奖用人品券编号
	private int resultRenpinJuanPrizeId;
	
	//奖品名称
	private String prizeName;
	
	//是否已经分享过
	private boolean shareStatus;
	
	//是否已经刮过刮刮卡，或者电子券是否已领取
	private boolean guaguaStatus;
	
	//我的报名编号
	private int baomingId;
	
	//活动标题
	private String title;
	//活动开始日期
	private Date startDate;
	
	/**
	 * Start time as epoch milliseconds; ActivityData fills this from "startDateLong" and leaves
	 * startDate null, and nothing in this class keeps the two in step.
	 */
	private long startDateLong;
	
	//活动结束日期
	private Date endDate;
	
	/**
	 * End time as epoch milliseconds, parsed from "endDateLong"; like the start time, it is held
	 * apart from the Date field endDate.
	 */
	private long endDateLong;
	
	//活动图片显示地址
	private String showUrl;
	
	//活动标题图片展示地址
	private String proImageUrl;
	/**
	 * Decoded image held in memory; nothing in this class loads it, so it stays null until a
	 * caller sets it.
	 */
	private Bitmap drawable;
	
	//活动详细描述
	private String description;
	
	//企业名称
	private String companyName;

	/**
	 * Returns 0 until set; ActivityData's parsing never sets it.
	 */
	public int getBaomingId() {
		return baomingId;
	}

	public void setBaomingId(int baomingId) {
		this.baomingId = baomingId;
	}

	public int getResultManfeiJuanPrizeId() {
		return resultManfeiJuanPrizeId;
	}

	public void setResultManfeiJuanPrizeId(int resultManfeiJuanPrizeId) {
		this.resultManfeiJuanPrizeId = resultManfeiJuanPrizeId;
	}

	public int getResultYouhuiJuanPrizeId() {
		return resultYouhuiJuanPrizeId;
	}

	public void setResultYouhuiJuanPrizeId(int resultYouhuiJuanPrizeId) {
		this.resultYouhuiJuanPrizeId = resultYouhuiJuanPrizeId;
	}

	public int getResultRenpinJuanPrizeId() {
		return resultRenpinJuanPrizeId;
	}

	public void setResultRenpinJuanPrizeId(int resultRenpinJuanPrizeId) {
		this.resultRenpinJuanPrizeId = resultRenpinJuanPrizeId;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public boolean isShareStatus() {
		return shareStatus;
	}

	public void setShareStatus(boolean shareStatus) {
		this.shareStatus = shareStatus;
	}

	public boolean isGuaguaStatus() {
		return guaguaStatus;
	}

	public void setGuaguaStatus(boolean guaguaStatus) {
		this.guaguaStatus = guaguaStatus;
	}

	/**
	 * Reads resultManfeiJuanPrizeId, so a value set through either setResultManfeiJuanBaseId or
	 * setResultManfeiJuanPrizeId is returned by both getters.
	 */
	public int getResultManfeiJuanBaseId() {
		return resultManfeiJuanPrizeId;
	}

	public void setResultManfeiJuanBaseId(int resultManfeiJuanBaseId) {
		this.resultManfeiJuanPrizeId = resultManfeiJuanBaseId;
	}

	/**
	 * Reads the same field as getResultYouhuiJuanPrizeId.
	 */
	public int getResultYouhuiJuanBaseId() {
		return resultYouhuiJuanPrizeId;
	}

	public void setResultYouhuiJuanBaseId(int resultYouhuiJuanBaseId) {
		this.resultYouhuiJuanPrizeId = resultYouhuiJuanBaseId;
	}

	/**
	 * Reads the same field as getResultRenpinJuanPrizeId.
	 */
	public int getResultRenpinJuanBaseId() {
		return resultRenpinJuanPrizeId;
	}

	public void setResultRenpinJuanBaseId(int resultRenpinJuanBaseId) {
		this.resultRenpinJuanPrizeId = resultRenpinJuanBaseId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getManfeiJuanBaseId() {
		return manfeiJuanBaseId;
	}

	public void setManfeiJuanBaseId(int manfeiJuanBaseId) {
		this.manfeiJuanBaseId = manfeiJuanBaseId;
	}

	public int getYouhuiJuanBaseId() {
		return youhuiJuanBaseId;
	}

	public void setYouhuiJuanBaseId(int youhuiJuanBaseId) {
		this.youhuiJuanBaseId = youhuiJuanBaseId;
	}

	public int getRenpinJuanBaseId() {
		return renpinJuanBaseId;
	}

	public void setRenpinJuanBaseId(int renpinJuanBaseId) {
		this.renpinJuanBaseId = renpinJuanBaseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	

	/**
	 * Millisecond value with no link to getStartDate; it stays 0 when no JSON row has filled it.
	 */
	public long getStartDateLong() {
		return startDateLong;
	}

	public void setStartDateLong(long startDateLong) {
		this.startDateLong = startDateLong;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	

	public long getEndDateLong() {
		return endDateLong;
	}

	public void setEndDateLong(long endDateLong) {
		this.endDateLong = endDateLong;
	}

	public Bitmap getDrawable() {
		return drawable;
	}

	public void setDrawable(Bitmap drawable) {
		this.drawable = drawable;
	}

	public String getProImageUrl() {
		return proImageUrl;
	}

	public void setProImageUrl(String proImageUrl) {
		this.proImageUrl = proImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	/**
	 * True when the activity needs prize information; parsed from the "checkPrize" key.
	 */
	public boolean isCheckPrize() {
		return checkPrize;
	}

	public void setCheckPrize(boolean checkPrize) {
		this.checkPrize = checkPrize;
	}
	
	
}
