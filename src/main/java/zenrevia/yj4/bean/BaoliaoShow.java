/*
 * Row model for the "my reports" list. BaoliaoListAdapter reads only content, while title and _id
 * are carried but not shown there.
 */
package zenrevia.yj4.bean;

/**
 * 我的报料列表项
 */
public class BaoliaoShow {
	//本地编号
	private int _id;
	//标题
	private String title;
	//内容
	private String content;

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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
