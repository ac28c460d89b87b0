/*
 * Edits a list of tags passed in through the "tags" extra, in one of two modes chosen by the short
 * "type" extra. With type 10000, which is also the default, every change stays in the local list:
 * typed or hot-tag text becomes a supported tag, and tapping a supported tag removes it. Otherwise
 * additions go through ManAddTagTask with the "man_id" extra, tapping a tag sends its id through
 * ManSupportTagTask, and each task's result is written back into the adapter's list. Both modes
 * share that list, which is handed back as the "tags" result when the right button is pressed, and
 * on every finish when type is 10001.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManTagAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Tag;
import com.jalvovik.weimi.task.man.ManAddTagTask;
import com.jalvovik.weimi.task.man.ManSupportTagTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.AutoWrapLayout;
import com.jalvovik.weimi.widget.OverScrollListView;

import java.util.ArrayList;

public final class ManTagActivity extends AbsActivity {

	private OverScrollListView listView;
	private ManTagAdapter adapter;
	private ManAddTagTask manAddTagTask;
	private ManSupportTagTask manSupportTagTask;

	/**
	 * Mode read from the "type" extra; 10000 edits the list locally, and any other value routes
	 * additions and taps through the two tasks.
	 */
	private short type;
	private AutoWrapLayout wrapLay;
	private EditText editText;
	/**
	 * Read from the intent only when type is 10001.
	 */
	private String man_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tag);
		init();
		initListeners();
	}

	private void init() {
		listView = (OverScrollListView) findViewById(android.R.id.list);
		editText = (EditText) findViewById(android.R.id.edit);
		type = getIntent().getShortExtra("type", (short) 10000);
		adapter = new ManTagAdapter();
		if (type == 10001)
			man_id = getIntent().getStringExtra("man_id");
		// The adapter works directly on the list from the intent; it may be null when no "tags"
		// extra was sent, and addTag then creates an empty list.
		adapter.list = getIntent().getParcelableArrayListExtra("tags");
		View foot = View.inflate(this, R.layout.tag_foot, null);
		wrapLay = (AutoWrapLayout) foot.findViewById(R.id.wrapLay);
		// The footer holds the hot-tag wrap layout and is not selectable, so taps on it never
		// reach the item click listener; it is added before setAdapter, which older ListView
		// versions require.
		listView.addFooterView(foot, null, false);
		listView.setAdapter(adapter);
		// Focusability is switched on from a posted runnable, so it takes effect only after the
		// current message, including onCreate, has finished.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
			}
		}, 0);
		initHotTags();
	}

	private void initHotTags() {
		// Builds one white-on-tag4 TextView per application hot tag; with no hot tags the footer
		// stays empty.
		if (WeimiApplication.hotags != null && WeimiApplication.hotags.length > 0) {
			int padding = DipUtil.getIntDip(5);
			int bg = getResources().getColor(R.color.tag4);
			// One listener serves every hot tag and feeds its text into addTag, so hot tags pass
			// the same length, duplicate and limit checks as typed text.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addTag(((TextView) v).getText().toString());
				}
			};
			// A single LayoutParams instance is shared by all hot-tag views.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			for (String hotTag : WeimiApplication.hotags) {
				TextView textView = new TextView(this);
				textView.setText(hotTag);
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundColor(bg);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				textView.setOnClickListener(onClickListener);
				textView.setLayoutParams(params);
				textView.setPadding(padding, padding, padding, padding);
				wrapLay.addView(textView);
			}
		}
	}

	private void initListeners() {
		findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, createTag ignores what is left if it is empty, and
				// the input is cleared either way.
				createTag(editText.getText().toString().trim());
				editText.setText("");
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the current list and closes; in type 10000 this is the only exit that
				// sets a result, since finish adds one only for type 10001.
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("tags", adapter.list));
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With a null or empty list, a click at the first position after the headers is
				// ignored.
				if (adapter.list == null || (adapter.list != null && adapter.list.size() == 0))
					if (position - listView.getHeaderViewsCount() == 0)
						return;
				Tag tag = adapter.getItem(position);
				// Locally, a tap removes a tag only if it is supported; in the other mode the tap
				// is sent as a support request, and the result either updates the tag or removes
				// it.
				if (type == 10000) {
					if (tag.supported) {
						adapter.list.remove(position);
						adapter.notifyDataSetChanged();
					}
				} else {
					startManSupportTagTask(tag.id);
				}
			}
		});
	}

	private void createTag(String text) {
		if (text.length() > 0)
			addTag(text);
	}

	private void addTag(String text) {
		if (adapter.list == null)
			adapter.list = new ArrayList<Tag>();
		// The limit is counted in bytes of the default charset, UTF-8 on Android: 21 bytes fit
		// seven three-byte CJK characters or 21 ASCII letters.
		if (text.getBytes().length <= 21) {
			// An existing tag with the same name is handled here and the method returns; a
			// supported match only shows "已有此标签" (tag already exists).
			for (Tag tag : adapter.list)
				if (tag.name.equals(text)) {
					if (tag.supported) {
						ToastUtil.showErrorToast("已有此标签");
						return;
					}
					// Locally, an unsupported match becomes a supported tag with count 1, and the
					// remove and add move it to the end of the list.
					if (type == 10000) {
						tag.supported = true;
						tag.supportCount = 1;
						adapter.list.remove(tag);
						adapter.list.add(tag);
						adapter.notifyDataSetChanged();
						return;
					}
					startManAddTagTask(text);
					return;
				}
			// New local tags are capped at five entries, counting supported and unsupported ones;
			// with 5 items already listed, a sixth shows "最多添加5个标签" (at most 5 tags).
			if (type == 10000) {
				if (adapter.list.size() < 5) {
					Tag tag = new Tag();
					tag.name = text;
					tag.supported = true;
					tag.supportCount = 1;
					adapter.list.add(tag);
					adapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(adapter.list.size() - 1);
				} else {
					ToastUtil.showErrorToast("最多添加5个标签");
				}
				return;
			}
			// In task mode no local limit applies, and the task's result replaces the list.
			startManAddTagTask(text);
		} else {
			ToastUtil.showErrorToast("标签太长");
		}
	}

	private void startManAddTagTask(String text) {
		// A task is reused while idle; later calls only replace the tag text in its request.
		if (manAddTagTask == null || manAddTagTask.isSending) {
			manAddTagTask = new ManAddTagTask(this, new ManAddTagTask.ManAddTagRequest(man_id, text),
					new AbsTask.OnTaskCompleteListener<ArrayList<Tag>>() {
						@Override
						public void onComplete(ArrayList<Tag> result) {
							// The whole list is swapped for the task's result rather than merged.
							adapter.list = result;
							adapter.notifyDataSetChanged();
							listView.smoothScrollToPosition(adapter.list.size() - 1);
						}
					});
		} else {
			ManAddTagTask.ManAddTagRequest request = (ManAddTagTask.ManAddTagRequest) manAddTagTask.request;
			request.tag = text;
		}
		if (!manAddTagTask.isSending)
			manAddTagTask.start();
	}

	@Override
	public void finish() {
		// Only type 10001 sets a result here, so in that mode leaving by back also returns the
		// list.
		if (type == 10001) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("tags", adapter.list);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void startManSupportTagTask(String tag_id) {
		// As with the add task, a running task is left alone and a new one is made, while an idle
		// task is reused with only its tag id swapped.
		if (manSupportTagTask == null || manSupportTagTask.isSending) {
			manSupportTagTask = new ManSupportTagTask(this, new ManSupportTagTask.ManSupportTagRequest(tag_id),
					new AbsTask.OnTaskCompleteListener<Tag>() {
						@Override
						public void onComplete(Tag result) {
							// Finds the tag whose id matches the result. A positive supportCount
							// flips its supported flag and copies the count, so a supported tag
							// with 3 and a result of 2 becomes unsupported with 2; a count of 0 or
							// less removes the tag. The method returns right after the match, so
							// iteration does not continue past a removal.
							for (Tag tag : adapter.list) {
								if (tag.id.equals(result.id)) {
									if (result.supportCount > 0) {
										if (tag.supported) {
											tag.supported = false;
										} else {
											tag.supported = true;
										}
										tag.supportCount = result.supportCount;
									} else {
										adapter.list.remove(tag);
									}
									adapter.notifyDataSetChanged();
									return;
								}
							}
						}
					});
		} else {
			ManSupportTagTask.ManSupportTagRequest request = (ManSupportTagTask.ManSupportTagRequest) manSupportTagTask.request;
			request.tag_id = tag_id;
		}
		if (!manSupportTagTask.isSending)
			manSupportTagTask.start();
	}
}
