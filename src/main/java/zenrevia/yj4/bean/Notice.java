/*
 * Notice item with title, description, separate phone and web image addresses, and the page shown
 * on tap. NoticeListAdapter uses the phone image and the show URL.
 */
package zenrevia.yj4.bean;

/**
 * 通知
 */
public class Notice {
	//标题
	private String title;
	//描述
	private String description;
	//手机端图片地址
	private String proImagewap;
	//网页端图片地址
	private String proImageweb;
	//显示页面地址
	private String showUrl;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getProImagewap() {
		return proImagewap;
	}
	public void setProImagewap(String proImagewap) {
		this.proImagewap = proImagewap;
	}
	/**
	 * The web image address is kept alongside the phone one, but the notice list reads only
	 * proImagewap.
	 */
	public String getProImageweb() {
		return proImageweb;
	}
	public void setProImageweb(String proImageweb) {
		this.proImageweb = proImageweb;
	}
	public String getShowUrl() {
		return showUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
}
