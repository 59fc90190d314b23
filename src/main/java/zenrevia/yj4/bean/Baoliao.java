/*
 * Holds one report record from the server with its server id, text, images, creator, contact
 * details, area, owner and status; per its note, it is the form stored in the local baoliaoTable.
 * It is a plain getter and setter bean with no checks, so every field can be null or 0 until it is
 * set. It has the same fields as Speak, but the two types are separate.
 */
package zenrevia.yj4.bean;

import java.util.Date;

/**
 * 服务端的报料记录，存入本地baoliaoTable
 */
public class Baoliao {
	//服务端编号
	private int id;
	//标题
	private String title;
	//内容
	private String contentText;
	//图片列表
	private String imageList;
	//创建人
	private String creater;
	//创建时间
	private Date createTime;
	//电话
	private String phone;
	//地址
	private String address;
	//公司名称
	private String companyName;
	//用户名
	private String userName;
	//显示页面地址
	private String showUrl;
	//区域
	private String area;
	//用户编号
	private int userId;
	//状态
	private int status;
	//备注
	private String remark;

	/**
	 * id is the server's number and is distinct from the local _id that BaoliaoShow carries.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	/**
	 * imageList is a single String rather than a list; how several images are packed into it is up
	 * to the code that writes and reads it.
	 */
	public String getImageList() {
		return imageList;
	}
	public void setImageList(String imageList) {
		this.imageList = imageList;
	}
	public String getCreater() {
		return creater;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	/**
	 * createTime is a Date here, while list items such as SpeakShow keep a millisecond long, so
	 * the code that maps one to the other has to convert it.
	 */
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getShowUrl() {
		return showUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	/**
	 * userId is the owner's numeric id, and userName and creater are separate text fields that
	 * nothing here keeps in step.
	 */
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * status is a bare int with no named values in this class; it is 0 until set.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
