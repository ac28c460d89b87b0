/*
 * Shows the title, logo and description for an account that is already bound, picked by the "type"
 * extra. The three values handled are "weibo", "renren" and "qq". Any other value leaves the
 * layout's own texts and image untouched.
 */
package com.jalvovik.weimi.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;

public final class HasBindActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hasbind);
        init();
    }

    protected void init() {
        // The extra must be supplied: each branch calls equals on it directly.
        String type = getIntent().getStringExtra("type");
        if (type.equals("weibo")) {
            ((TextView) findViewById(R.id.titleLay)).setText("新浪微博");
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.weibo_logo);
            ((TextView) findViewById(R.id.info)).setText("已绑定新浪微博，系统会为你推荐新浪微博上你或你朋友认识的男士点评;)");
        } else if (type.equals("renren")) {
            ((TextView) findViewById(R.id.titleLay)).setText("人人账号");
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.renren_logo);
            ((TextView) findViewById(R.id.info)).setText("已绑定人人账号，系统会为你推荐人人网上你或你朋友同学认识的男士点评;)");
        } else if (type.equals("qq")) {
            ((TextView) findViewById(R.id.titleLay)).setText("QQ账号");
            ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.qq_logo);
            ((TextView) findViewById(R.id.info))
                    .setText("已绑定QQ账号，可以使用QQ账号登录。\n推荐绑定微博、人人网账号，系统会为你推荐微博、人人网上你或朋友同学认识的男纸点评;)");
        }
    }
}
