/*
 * Maps a fixed table of bracketed text tags to emoticon drawables and shows those tags in a string
 * as inline images. The static initializer fills the table and only then builds one alternation
 * regex from it, so the table must be complete before buildPattern runs. parse scans the text with
 * that regex, finds each match's drawable by linear search and attaches an ImageSpan over the
 * tag's characters, leaving the text itself unchanged.
 */
package com.jalvovik.weimi.manager;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Face;
import com.jalvovik.weimi.util.DipUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FaceManager {
	
	/**
	 * Public and mutable, but the pattern is built once, so names changed later are not matched.
	 */
	public static Face[] faces;
	private static Pattern mPattern;
	
	static {
		faces = new Face[21];
		
		faces[0] = new Face("(呵呵)", R.drawable.face_weixiao);
		faces[1] = new Face("(哈哈)", R.drawable.face_daxiao);
		faces[2] = new Face("(嘻嘻)", R.drawable.face_ciya);
		faces[3] = new Face("(发呆)", R.drawable.face_dai);
		faces[4] = new Face("(喜欢)", R.drawable.face_xihuan);
		faces[5] = new Face("(流泪)", R.drawable.face_ku);
		faces[6] = new Face("(得意)", R.drawable.face_miao);
		faces[7] = new Face("(郁闷)", R.drawable.face_heng);
		faces[8] = new Face("(吐血)", R.drawable.face_pidan);
		faces[9] = new Face("(骷髅)", R.drawable.face_kulou);
		faces[10] = new Face("(愉悦)", R.drawable.face_meng);
		faces[11] = new Face("(吃)", R.drawable.face_chi);
		faces[12] = new Face("(疑问)", R.drawable.face_e);
		faces[13] = new Face("(闭嘴)", R.drawable.face_bizui);
		faces[14] = new Face("(汗)", R.drawable.face_han);
		faces[15] = new Face("(鬼脸)", R.drawable.face_guilian);
		faces[16] = new Face("(耍酷)", R.drawable.face_shuai);
		faces[17] = new Face("(囧)", R.drawable.face_jiong);
		faces[18] = new Face("(怒)", R.drawable.face_nu);
		faces[19] = new Face("(吐)", R.drawable.face_tu);
		faces[20] = new Face("(强盗)", R.drawable.face_haidao);
		
		// Must run after the table is filled, or the pattern would miss entries.
		mPattern = buildPattern();
	}
	
	/**
	 * 把文本中的表情标记解析成情绪图标
	 */
	public static CharSequence parse(String content) {
		// The spans sit on a copy of the original text, so its length and characters stay the
		// same.
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		Matcher matcher = mPattern.matcher(content);
		
		int widthSize = DipUtil.getIntDip(20.0f);
		Resources res = WeimiApplication.getInstance().getResources();
		// Matches are found left to right without overlap. In "好(哈哈)!" the span covers positions 1
		// to 5.
		while (matcher.find()) {
			String key = matcher.group();
			// Every match is a table name, so this lookup always finds an id.
			int imgRes = getIdByName(key);
			Drawable drawable = res.getDrawable(imgRes);
			// Every icon gets the same square bounds, whatever the drawable's own size.
			drawable.setBounds(0, 0, widthSize, widthSize);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
			ssb.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return ssb;
	}
	
	
	/**
	 * Linear search over the table. Returns -1 when no name equals the content.
	 */
	private static int getIdByName(String content) {
		for (Face face : faces) {
			if (face.name.equals(content)) {
				return face.id;
			}
		}
		
		return -1;
	}
	
	private static Pattern buildPattern() {
		StringBuffer patternString = new StringBuffer(faces.length * 3);
		patternString.append('(');
		for (Face face : faces) {
			// Quoting makes the parentheses in each name match literally instead of forming a
			// group.
			patternString.append(Pattern.quote(face.name));
			patternString.append('|');
		}
		// Replaces the trailing '|' with ')', giving one group of quoted alternatives.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
}
