package zenrevia.yj4.bean;

/**
 * 
 * @ClassName: FeedbackData
 * @Description:意见反馈实体类
 *
 */
public class FeedbackData {
}
