/*
 * Holder for one story entry: id, title, publish time, image URLs, an in-memory Bitmap and a
 * description, exposed only through getter/setter pairs. It is not Serializable, and it keeps the
 * publish time both as a Date and as a boxed Long.
 */
package zenrevia.yj4.bean;

import android.graphics.Bitmap;

import java.util.Date;

public class StoryShow {
	//故事编号
	private int targetId;
	//故事标题
	private String title;
	//故事发布时间
	private Date publishTime;
	
	/**
	 * Boxed Long, so it is null until set, and unboxing it into a long before then throws
	 * NullPointerException.
	 */
	private Long publishTimeLong;
	
	//故事显示图片Url地址
	private String showUrl;
	/**
	 * Bitmap filled by callers; nothing here loads it from showUrl or proImageUrl.
	 */
	private Bitmap drawable;
	//故事的详细描述
	private String description;
	//故事标题图片显示地址
	private String proImageUrl;
	
	public int getTargetId() {
		return targetId;
	}
	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Date getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}
	public Long getPublishTimeLong() {
		return publishTimeLong;
	}
	
	public void setPublishTimeLong(Long publishTimeLong) {
		this.publishTimeLong = publishTimeLong;
	}
	public Bitmap getDrawable() {
		return drawable;
	}
	public void setDrawable(Bitmap drawable) {
		this.drawable = drawable;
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
	public String getProImageUrl() {
		return proImageUrl;
	}
	public void setProImageUrl(String proImageUrl) {
		this.proImageUrl = proImageUrl;
	}
	
	
}
