/*
 * Draws one group avatar by tiling the avatars of up to nine users, in two columns for four or
 * fewer and three columns otherwise, centering short rows. Each position's scaled, rounded bitmap
 * is kept in a SparseArray; missing ones are read from CacheImageManager or downloaded through
 * AsyncImageManager, whose listener invalidates the view so onDraw tries again. setUsers clears
 * these bitmaps and triggers a full redraw.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.CacheImageManager;
import com.jalvovik.weimi.util.CanvasUtil;
import com.jalvovik.weimi.util.DipUtil;

import java.util.ArrayList;

/**
 * 显示圈子头像的imageview，将各个成员的头像合成一个图
 */
public final class GroupAvatarImageView extends View {

	private ArrayList<User> users;// 最多显示前9个
	private int gap;
	/**
	 * Scaled, rounded avatars keyed by position in users; cleared by setUsers so positions start
	 * over for a new list.
	 */
	private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	public GroupAvatarImageView(Context context) {
		super(context);
		init(null);
	}

	public GroupAvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public GroupAvatarImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		setDrawingCacheEnabled(true);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.GroupAvatarImageView);
			// Reads the first styleable attribute as the gap between avatars, defaulting to 2 dp.
			gap = a.getDimensionPixelSize(0, DipUtil.getIntDip(2));
			a.recycle();
		} else {
			gap = DipUtil.getIntDip(2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (users == null || users.size() <= 0) {
			return;
		}
		int size = users.size();
		float xStart = 0, yStart = 0, imgW = 0, space = 0;
		int width = getWidth();
		// Up to four avatars use two columns: width 100, gap 4 and no padding give (100 - 4) / 2 =
		// 48 px each. One or two sit in one row centered vertically, using the width as the
		// height; three center the lone first image: (100 - 48) / 2 = 26.
		if (size <= 4) {// 2*2
			space = gap;
			imgW = (width - space - getPaddingLeft() - getPaddingRight()) / 2f;
			if (size <= 2) {// 只有1排，上下居中
				yStart = (width - imgW) / 2f;
				xStart = getPaddingLeft();
			} else {// 有2排
				yStart = getPaddingTop();
				if (size == 3) {// 居中
					xStart = (width - imgW) / 2f;
				} else {// size == 4
					xStart = getPaddingLeft();
				}
			}
		} else { // 3*3，间距为默认的一半
			// Five or more use three columns with half the gap, by integer division, so gap 3
			// gives space 1.
			space = gap / 2;
			imgW = (width - 2 * space - getPaddingLeft() - getPaddingRight()) / 3f;
			if (size <= 6) {// 2排，上下居中
				yStart = (width - 2 * imgW) / 2f;
			} else {
				yStart = getPaddingTop();
			}
			if (size == 5 || size == 8) {// 第1排居中
				xStart = (width - 2 * imgW) / 2f;
			} else if (size == 7) {// 第1排只有1个，位于中间
				// Seven puts a single avatar in the middle column; the loop below starts a new row
				// right after it.
				xStart = getPaddingLeft() + space + imgW;
			} else {// size = 6或者9 ，从左方开始即可
				xStart = getPaddingLeft();
			}
		}
		// The layout above was chosen from the full count, so more than nine users are laid out as
		// nine.
		if (size > 9) {
			size = 9;// 只显示9个
		}
		for (int i = 0; i < size; i++) {
			String url = users.get(i).avatar;
			Rect rect = new Rect((int) xStart, (int) yStart, (int) (xStart
					+ imgW), (int) (yStart + imgW));
			// A stored bitmap is drawn directly; otherwise the image cache is tried, and failing
			// that a download starts whose completion invalidates the view so this runs again.
			Bitmap bitmap = bitmaps.get(i);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, rect, null);
			} else {
				bitmap = CacheImageManager.getImageFromCache(url, (int) imgW,
						(int) imgW);
				if (bitmap != null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) imgW,
							(int) imgW, true);
					// The corner radius equals the spacing between avatars.
					bitmap = CanvasUtil.getRoundedCornerBitmap(bitmap, space);// 圆角处理
					canvas.drawBitmap(bitmap, null, rect, null);
					bitmaps.put(i, bitmap);
				} else {
					AsyncImageManager.downloadAsync(getHandler(), url,
							(int) imgW, (int) imgW, listener);
				}
			}
			// 设置下一个图的x y坐标
			if (i != size - 1) {
				xStart += imgW + space;// 当前图片宽+space
				// After each avatar x advances one cell; a new row starts when the next one would
				// pass the right padding, or after the first of seven.
				if ((size == 7 && i == 0) // 7比较特殊，第1排只有1个，之后换行
						|| xStart + imgW > width - getPaddingRight()) {// 下一个图超过容器，换行
					xStart = getPaddingLeft();
					yStart += imgW + space;
				}
			}
		}
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
		// Clearing the stored bitmaps and the drawing cache enabled in init makes the next draw
		// rebuild entirely from the new users.
		bitmaps.clear();
		drawableStateChanged();
		destroyDrawingCache();
		invalidate();
	}

	private AsyncImageListener listener = new AsyncImageListener() {

		@Override
		public void onLoadFinish(ImageView imageView, Bitmap bitmap) {
			// Drops the drawing cache, as setUsers does, before redrawing.
			destroyDrawingCache();
			invalidate();
		}

		@Override
		public void onLoadBegin() {

		}
	};
}
