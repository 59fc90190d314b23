/*
 * One row of the user info page: a title and a tag that selects the shown value and the tap
 * action.
 */
package zenrevia.yj4.bean;

/**
 * 用户信息页面的行
 */
public class UserInfoShow {
	//标题
	private String title;
	//行标记，决定显示的值和点击动作
	private String tag;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
