/*
 * Shows whether three outside accounts (weibo, renren, qq) are bound, and runs authorization
 * followed by a server bind for any that are not. onCreate fetches the bound list. Its completion
 * hides the progress views, shows the status labels, and marks each bound row with a true view
 * tag, a new icon and a label. Tapping an unbound row records oauth_type, creates that provider's
 * helper and starts auth, while tapping a bound row opens HasBindActivity for that type. Every
 * helper reports to the shared completeListener, which clears all helpers and sends the token
 * through a reusable bind task. When that task completes, it marks the row for the current
 * oauth_type as bound.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsAuthHelper;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.authhelper.QQHelper;
import com.jalvovik.weimi.authhelper.RenrenHelper;
import com.jalvovik.weimi.authhelper.SinaHelper;
import com.jalvovik.weimi.bean.Oauth;
import com.jalvovik.weimi.result.OauthResult;
import com.jalvovik.weimi.task.user.oauth.UserOauthBindTask;
import com.jalvovik.weimi.task.user.oauth.UserOauthsTask;

/**
 * 绑定设置
 */
public final class BindActivity extends AbsActivity{
	
	/**
	 * The row click sets this before auth starts, and onActivityResult, the bind request and the
	 * bind completion read it later. It starts empty so the equals calls in onActivityResult work
	 * before any tap.
	 */
	private String oauth_type = ""; 
	private View sinaView;
	private ImageView sina_ico;
	private TextView sina_bind;
	private SinaHelper sinaHelper;	//微博认证帮助类
	private View renrenView;
	private ImageView renren_ico;
	private TextView renren_bind;
	private RenrenHelper renrenHelper;	//人人认证帮助类
	private View qqView;
	private ImageView qq_ico;
	private TextView qq_bind;
	private QQHelper qqHelper; 
	
	private View progress_sina;
	private View progress_renren;
	private View progress_qq;
	
	private UserOauthBindTask bindTask;
	
	/**
	 * All three helpers share this listener. Both overloads null every helper, so a later
	 * onActivityResult finds no helper and does nothing.
	 */
	private AbsAuthHelper.OnAuthCompleteListener completeListener = new AbsAuthHelper.OnAuthCompleteListener() {
		
		@Override
		public void onAuthComplete(String oauth_token, String oauth_id) {
			//认证完成，返回 oauth_token 和此账号的唯一id oauth_id
			sinaHelper = null;
			renrenHelper = null;
			qqHelper = null;
			// Passing null for token_type makes startBind clear the MAC fields left over from an
			// earlier bind.
			startBind(oauth_id, oauth_token, null, null, null);
		}
		
		@Override
		public void onAuthComplete(String oauth_token, String oauth_id,
				String token_type, String mac_key, String mac_algorithm) {
			sinaHelper = null;
			renrenHelper = null;
			qqHelper = null;
			startBind(oauth_id, oauth_token, token_type, mac_key, mac_algorithm);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		init();
		initListeners();
		startUserOauthsTask();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		sinaView = findViewById(R.id.sina);
		sina_ico = (ImageView) findViewById(R.id.sina_ico);
		sina_bind = (TextView) findViewById(R.id.sina_bind);
		progress_sina = findViewById(R.id.progress_sina);
		
		renrenView = findViewById(R.id.renren);
		renren_ico = (ImageView) findViewById(R.id.renren_ico);
		renren_bind = (TextView) findViewById(R.id.renren_bind);
		progress_renren = findViewById(R.id.progress_renren);
		
		qqView = findViewById(R.id.qq);
		qq_ico = (ImageView) findViewById(R.id.qq_ico);
		qq_bind = (TextView) findViewById(R.id.qq_bind);
		progress_qq = findViewById(R.id.progress_qq);
		
		// Each tag records whether that account is bound. It stays false until the fetched list
		// says otherwise.
		sinaView.setTag(false);
		renrenView.setTag(false);
		qqView.setTag(false);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListeners(){
		View.OnClickListener onClickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.sina:
					// The label is made visible only when the bound list arrives, so taps made
					// before then are ignored instead of acting on the initial false tag.
					if(sina_bind.getVisibility() == View.VISIBLE){
						if(!((Boolean)v.getTag())){
							oauth_type = "weibo";
							sinaHelper = new SinaHelper(BindActivity.this, completeListener);
							sinaHelper.auth();
						}else{
							startActivity(new Intent(BindActivity.this, HasBindActivity.class).putExtra("type", "weibo"));
						}
					}
					break;
				case R.id.renren:
					if(renren_bind.getVisibility() == View.VISIBLE){
						if(!((Boolean)v.getTag())){
							oauth_type = "renren";
							renrenHelper = new RenrenHelper(BindActivity.this, completeListener);
							renrenHelper.auth();
						}else{
							startActivity(new Intent(BindActivity.this, HasBindActivity.class).putExtra("type", "renren"));
						}
					}
					break;
				case R.id.qq:
					if(qq_bind.getVisibility() == View.VISIBLE){
						if(!((Boolean)v.getTag())){
							oauth_type = "qq";
							qqHelper = new QQHelper(BindActivity.this,completeListener);
							qqHelper.auth();
						}else{
							startActivity(new Intent(BindActivity.this, HasBindActivity.class).putExtra("type", "qq"));
						}
					}
					break;
				}
			}
		};
		sinaView.setOnClickListener(onClickListener);
		renrenView.setOnClickListener(onClickListener);
		qqView.setOnClickListener(onClickListener);
	}
	
	 /** start UserOauthsTask */
	private void startUserOauthsTask(){
		// The task gets a null request and is started once in each onCreate.
		new UserOauthsTask(this, null, new AbsTask.OnTaskCompleteListener<OauthResult>(){
			@Override
			public void onComplete(OauthResult result) {		
				progress_sina.setVisibility(View.GONE);		 
				progress_renren.setVisibility(View.GONE); 
				progress_qq.setVisibility(View.GONE); 
				sina_bind.setVisibility(View.VISIBLE); 
				renren_bind.setVisibility(View.VISIBLE); 
				qq_bind.setVisibility(View.VISIBLE); 
				// Entries of any other type are skipped. A provider that is missing from the list
				// keeps its false tag and default label.
				for(int i=0,size = result.oauths.size();i<size;i++){
					Oauth oauth = result.oauths.get(i);
					if(oauth.type.equals("weibo")){
						sina_ico.setImageResource(R.drawable.sina_bind);
						sinaView.setTag(true);
						sina_bind.setText("已绑定");
					}else if(oauth.type.equals("renren")){
						renren_ico.setImageResource(R.drawable.renren_bind);
						renrenView.setTag(true);
						renren_bind.setText("已绑定");
					}else if(oauth.type.equals("qq")){
						qq_ico.setImageResource(R.drawable.qq_bind);
						qqView.setTag(true);
						qq_bind.setText("已绑定");
					}
				}
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data){
		// Results are forwarded only for weibo and qq. A helper that is still non-null means its
		// auth has not completed yet.
		if(oauth_type.equals("weibo") && sinaHelper != null){
			//微博认证
			sinaHelper.authorizeCallBack(requestCode, responseCode, data, completeListener);
		}else if(oauth_type.equals("qq") && qqHelper != null){
			qqHelper.authorizeCallBack(requestCode, responseCode, data, completeListener);
		}
	};
	
	 private void startBind(String oauthUid, String oauthToken,String token_type,String mac_key,String mac_algorithm){
		 // The bind task is built once. Each later bind reuses it and its request, overwriting the
		 // fields set below.
		 if( bindTask == null ){
			 bindTask = new UserOauthBindTask(this, new UserOauthBindTask.UserOauthBindRequest(), new AbsTask.OnTaskCompleteListener<Integer>(){
				 @Override
				 public void onComplete(Integer result) {
					 // The row is chosen by oauth_type as it stands when the bind completes, which
					 // is the type last tapped.
					 if(oauth_type == "weibo"){
						 sina_ico.setImageResource(R.drawable.sina_bind);
						 sinaView.setTag(true);
						 sina_bind.setText("已绑定");
					 }else if(oauth_type == "renren"){
						 renren_ico.setImageResource(R.drawable.renren_bind);
						 renrenView.setTag(true);
						 renren_bind.setText("已绑定");
					 }else if(oauth_type == "qq"){
						 qq_ico.setImageResource(R.drawable.qq_bind);
						 qqView.setTag(true);
						 qq_bind.setText("已绑定");
					 }
				 }
			 });
		 }
		 UserOauthBindTask.UserOauthBindRequest request = (UserOauthBindTask.UserOauthBindRequest) bindTask.request;
		 request.token = oauthToken;
		 request.type = oauth_type;
		 request.uid = oauthUid;
		 // token_type decides whether the MAC fields are filled. When it is null, all three are
		 // cleared so values from an earlier bind are not resent.
		 if(token_type != null){
			 request.token_type = token_type;
			 request.mac_key = mac_key;
			 request.mac_algorithm = mac_algorithm;
		 }else{
			 request.mac_algorithm = null;
			 request.mac_key = null;
			 request.token_type = null;
		 }
		 bindTask.start();
	 }
}
