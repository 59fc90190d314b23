/*
 * Speak list item: local id, title, show URL, content, phone, poster, publish time in milliseconds
 * and image addresses. SpeakListAdapter shows only the title and uses showUrl to build the address
 * of the detail page.
 */
package zenrevia.yj4.bean;

import java.util.List;

/**
 * 小喇叭列表项
 */
public class SpeakShow {
	//本地编号
	private int _id;
	//标题
	private String title;
	//显示页面地址
	private String showUrl;
	//内容
	private String content;
	//电话
	private String phone;
	//发布用户
	private String username;
	//发布时间毫秒数
	private long publishTimeLong;
	//图片地址列表
	private List<String> drawableListUrl;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * The URL is relative; SpeakListAdapter adds its INDEX in front without a separator, so the
	 * value has to start with "/".
	 */
	public String getShowUrl() {
		return showUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * The time is a millisecond count in a long, not a Date, so it has to be converted before it
	 * can be formatted.
	 */
	public long getPublishTimeLong() {
		return publishTimeLong;
	}
	public void setPublishTimeLong(long publishTimeLong) {
		this.publishTimeLong = publishTimeLong;
	}
	/**
	 * Each entry is one image address string; the list can be null until it is set.
	 */
	public List<String> getDrawableListUrl() {
		return drawableListUrl;
	}
	public void setDrawableListUrl(List<String> drawableListUrl) {
		this.drawableListUrl = drawableListUrl;
	}
}
