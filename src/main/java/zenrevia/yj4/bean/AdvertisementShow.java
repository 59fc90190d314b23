/*
 * Plain data holder for one advertisement: the title, the page opened on tap, the image location,
 * the area it belongs to and an int sort value. It has only getters and setters, so any ordering
 * by sort is done by whoever uses it.
 */
package zenrevia.yj4.bean;

/**
 * 广告
 */
public class AdvertisementShow {
	//广告标题
	private String title;
	//点击后显示的页面地址
	private String showUrl;
	//广告图片地址
	private String locationUrl;
	//所属区域
	private String area;
	//排序
	private int sort;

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
	public String getLocationUrl() {
		return locationUrl;
	}
	public void setLocationUrl(String locationUrl) {
		this.locationUrl = locationUrl;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	/**
	 * sort defaults to 0 when never set, like every int field of a bean.
	 */
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
}
