/*
 * News list item: title, page address, description, publish time and title image address, used by
 * NewsAdapter. It also has a field for a Bitmap of the title image kept locally.
 */
package zenrevia.yj4.bean;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * 新闻列表项
 */
public class NewsShow {
	//新闻标题
	private String title;
	//新闻页面地址
	private String showUrl;
	//新闻描述
	private String description;
	//发布时间
	private Date publishTime;
	//标题图片地址
	private String proImageUrl;
	//本地缓存的标题图片
	private Bitmap proImage;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShowUrl() {
		return showUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * publishTime is a Date, and NewsAdapter formats it without converting it.
	 */
	public Date getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}
	public String getProImageUrl() {
		return proImageUrl;
	}
	public void setProImageUrl(String proImageUrl) {
		this.proImageUrl = proImageUrl;
	}
	/**
	 * NewsAdapter loads images through proImageUrl, so this Bitmap is never read by the list shown
	 * here.
	 */
	public Bitmap getProImage() {
		return proImage;
	}
	public void setProImage(Bitmap proImage) {
		this.proImage = proImage;
	}
}
