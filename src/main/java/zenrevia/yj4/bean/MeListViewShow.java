/*
 * Menu entry on the "me" page: title, description, a showTag string that picks the action on tap,
 * and an icon held as a Bitmap in memory.
 */
package zenrevia.yj4.bean;

import android.graphics.Bitmap;

/**
 * “我”页面的菜单项
 */
public class MeListViewShow {
	//标题
	private String title;
	//描述
	private String description;
	//点击时的跳转标记
	private String showTag;
	//图标
	private Bitmap icon;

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
	public String getShowTag() {
		return showTag;
	}
	public void setShowTag(String showTag) {
		this.showTag = showTag;
	}
	/**
	 * The icon is an in-memory Bitmap rather than a resource id or address, so each entry keeps
	 * its own decoded image.
	 */
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
