/*
 * Builds the "me" tab page: login name and avatar, a fixed five-row menu list, four function
 * buttons and a bottom tab bar. onCreate finds the views, attaches listeners, fills the items and
 * sets the adapter. onRestart finds the views again and refreshes the user info, because the login
 * state may differ after returning. The coupon and notice buttons open their lists directly, while
 * the speak and baoliao buttons first ask LoginHelper whether the user is logged in. Choosing
 * another tab starts that screen and finishes this one.
 */
package zenrevia.main.yj4.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import zenrevia.main.NewsIndexActivity;
import zenrevia.main.R;
import zenrevia.yj4.adapter.MyListViewAdapter;
import zenrevia.yj4.bean.MeListViewShow;
import zenrevia.yj4.tool.LoginHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MeActivity extends Activity{
	private MyListView myListView;
	private MyListViewAdapter adapter;
	private List<MeListViewShow> items=new ArrayList<MeListViewShow>();
	
	private RadioGroup radioGroup;
	
	private ImageView me_user_heart_img;
	private TextView username;
	
	private Button btn_coupon;    //我的优惠卷
	private Button btn_notice;    //我的消息
	private Button btn_speak;     //我发布的言论
	private Button btn_baoliao;
	
	private static final String INDEX = "http://server.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_index);

		// findView must run first, since initAndSetFooter and setUserInfo dereference the buttons,
		// radio group, image and text views it assigns.
		findView();
		initAndSetFooter();
		
		/*
		 * 初始化数据
		 */
		initItems();
		setUserInfo();
		// initItems must have filled items before the adapter is built; rows appear in the order
		// they were added: login, about, feedback, update, help.
		adapter=new MyListViewAdapter(this, items, null);
		myListView.setAdapter(adapter);
	}

	// Back from login, register or the user page: the login may have changed, so read it again.
	@Override
	protected void onRestart() {
		super.onRestart();
		// findView only attaches these listeners when logged in, so they are cleared first;
		// otherwise a user who has since logged out would keep the listeners from the earlier
		// state.
		me_user_heart_img.setOnClickListener(null);
		username.setOnClickListener(null);
		// findView also shows the register prompt when not logged in, so it appears again on every
		// restart while logged out.
		findView();
		setUserInfo();
	}
	
	/*
	 * 设置用户信息
	 */
	private void setUserInfo(){
		username.setText(LoginHelper.getLoginName(getApplicationContext()));
		
		// The icon path is appended to INDEX to form the image address; a null or empty path skips
		// loading and leaves the view's current image.
		String uri=LoginHelper.getUserIcon(getApplicationContext());
		if((uri!=null)&&(!uri.equals(""))){
			// Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
			// with no alpha, half of ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
			ImageLoader imageLoader=ImageLoader.getInstance();
			// The shared ImageLoader singleton is given the default configuration each time an
			// icon is shown, before displayImage is called.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			imageLoader.displayImage(INDEX+uri,me_user_heart_img,options);
		}
		
	}
	
	/*
	 * 初始化列表项：注册登录、关于我们、意见反馈、检查升级、帮助中心
	 */
	private void initItems(){
		MeListViewShow meListViewShow1 =new MeListViewShow();
		meListViewShow1.setTitle("注册登录");
		// Tags s1 to s5 distinguish the five rows; the first two rows set no description, unlike
		// rows three to five.
		meListViewShow1.setShowTag("s1");
		meListViewShow1.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.me_login));
		
		MeListViewShow meListViewShow2 =new MeListViewShow();
		meListViewShow2.setTitle("关于我们");
		meListViewShow2.setShowTag("s2");
		meListViewShow2.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.me_about));
		
		MeListViewShow meListViewShow3 =new MeListViewShow();
		meListViewShow3.setTitle("意见反馈");
		meListViewShow3.setDescription("");
		meListViewShow3.setShowTag("s3");
		meListViewShow3.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.me_freeback));		
		
		MeListViewShow meListViewShow4 =new MeListViewShow();
		meListViewShow4.setTitle("检查升级");
		meListViewShow4.setDescription("");
		meListViewShow4.setShowTag("s4");
		meListViewShow4.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.me_update));	
		
		MeListViewShow meListViewShow5 =new MeListViewShow();
		meListViewShow5.setTitle("帮助中心");
		meListViewShow5.setDescription("");
		meListViewShow5.setShowTag("s5");
		meListViewShow5.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.me_help));		
		
		items.add(meListViewShow1);
		items.add(meListViewShow2);
		items.add(meListViewShow3);
		items.add(meListViewShow4);
		items.add(meListViewShow5);
	}
	
	/*
	 * 优惠卷、我的消息、发布的言论、我的报料按钮点击事件
	 */
	private void initAndSetFooter(){
		
		btn_coupon.setOnClickListener(btn_coupon_listener);
		btn_notice.setOnClickListener(btn_notice_listener);
		btn_speak.setOnClickListener(btn_speak_listener);
		btn_baoliao.setOnClickListener(btn_baoliao_listener);
		/*
		 * footer监听事件
		 */
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only these four tab ids are handled; any other checked id does nothing.
				switch(checkedId){
				case R.id.me_tab_yj_news:
					//如果点击到新闻，就转到新闻首页
					Intent intent1=new Intent(MeActivity.this, NewsIndexActivity.class);
					MeActivity.this.startActivity(intent1);
					// finish follows startActivity, so switching tabs replaces this screen instead
					// of stacking it under the new one.
					MeActivity.this.finish();
					break;
				case R.id.me_tab_yj_activity:
					Intent intent2=new Intent(MeActivity.this, ActivityIndexActivity.class);
					MeActivity.this.startActivity(intent2);
					MeActivity.this.finish();
					break;
				case R.id.me_tab_yj_speak:
					Intent intent3=new Intent(MeActivity.this, SpeakActivity.class);
					MeActivity.this.startActivity(intent3);
					MeActivity.this.finish();
					break;
				case R.id.me_tab_yj_story:
					Intent intent4=new Intent(MeActivity.this, StoryIndexActivity.class);
					MeActivity.this.startActivity(intent4);
					MeActivity.this.finish();
					break;
				}
			}
			
		});
	}
	
	/*
	 * listener
	 * 优惠卷、我的消息、发布的言论、我的报料监听事件
	 */
	private View.OnClickListener btn_coupon_listener=new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent(MeActivity.this, CouponListActivity.class);
			MeActivity.this.startActivity(intent);
		}
	};
	
	private View.OnClickListener btn_notice_listener=new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent(MeActivity.this, NoticeListActivity.class);
			MeActivity.this.startActivity(intent);
		}
	};
	
	private View.OnClickListener btn_speak_listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//判断是否登录
			if(LoginHelper.checkClientUserIsLogin(getApplicationContext())){
				Intent intent = new Intent(MeActivity.this, SpeakListActivity.class);
				MeActivity.this.startActivity(intent);				
			}else{
				Toast.makeText(getApplicationContext(),"您还没登录哟！",Toast.LENGTH_SHORT).show();
			}
		}
	};		
	
	private View.OnClickListener btn_baoliao_listener=new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if(LoginHelper.checkClientUserIsLogin(getApplicationContext())){
				Intent intent = new Intent(MeActivity.this, BaoliaoListActivity.class);
				MeActivity.this.startActivity(intent);				
			}else{
				Toast.makeText(getApplicationContext(),"您还没登录哟！",Toast.LENGTH_SHORT).show();
			}
		}
	};
		
	/*
	 * 初始化控件，已登录时头像和用户名可进入用户信息
	 */	
	private void findView(){
		btn_coupon=(Button)findViewById(R.id.me_user_function_btn1);
		btn_notice=(Button)findViewById(R.id.me_user_function_btn2);
		btn_speak=(Button)findViewById(R.id.me_user_function_btn3);
		btn_baoliao=(Button)findViewById(R.id.me_user_function_btn4);
		radioGroup=(RadioGroup)findViewById(R.id.me_tab_group);
		
		myListView=(MyListView)findViewById(R.id.me_listview_first);
		me_user_heart_img=(ImageView)findViewById(R.id.me_user_heart_img);
		
		username=(TextView)findViewById(R.id.me_user_heart_username);
		//判断用户是否登录
		if(LoginHelper.checkClientUserIsLogin(this.getApplicationContext())){
			me_user_heart_img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
					startActivity(intent);	
				}
				
			});
			
			username.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
					startActivity(intent);	
				}
				
			});			
		}else{
			Toast.makeText(this,"请注册登录！",Toast.LENGTH_SHORT).show();
		}
		
	}
}
