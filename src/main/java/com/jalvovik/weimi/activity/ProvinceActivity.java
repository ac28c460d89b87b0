/*
 * Lets the user pick a university by browsing provinces or by searching names, and returns the
 * choice as a "university" extra. Province data comes from the static
 * WeimiApplication.provinceAndUniversity, or from SystemUniversityListTask when that is null. One
 * list view swaps between a province adapter and a university adapter, and the current adapter
 * type decides what a click means. A result from request 10001 is passed straight back to this
 * activity's caller.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ProvinceAdapter;
import com.jalvovik.weimi.adapter.UniversityAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.University;
import com.jalvovik.weimi.result.ProvinceAndUniversityResult;
import com.jalvovik.weimi.task.system.SystemUniversityListTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.OverScrollListView;

import java.util.ArrayList;
import java.util.List;

public final class ProvinceActivity extends AbsActivity {
	
	private EditText search;
	private OverScrollListView list;
	private ProvinceAdapter provinceAdapter = new ProvinceAdapter();
	private UniversityAdapter universityAdapter = new UniversityAdapter();
	/**
	 * Reused for every search. It is cleared first and then installed as universityAdapter.list.
	 */
	private ArrayList<University> searchList = new ArrayList<University>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		init();
		initListeners();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			// A successful result for request 10001 is forwarded unchanged, and this screen
			// closes.
			case 10001: {
				setResult(RESULT_OK, data);
				finish();
				break;
			}
			}
		}
	}
	
	protected void init() {
		search = (EditText)findViewById(R.id.search);
		list = (OverScrollListView)findViewById(R.id.list);
		// The task's result fills only the province list. Clicks and searches later read
		// WeimiApplication.provinceAndUniversity directly rather than this result.
		if(WeimiApplication.provinceAndUniversity == null) {
			new SystemUniversityListTask(this, 
					new AbsTask.OnTaskCompleteListener<ProvinceAndUniversityResult>() {
				@Override
				public void onComplete(ProvinceAndUniversityResult result) {
					provinceAdapter.list = result.province;
					list.setAdapter(provinceAdapter);
				}
				
				@Override
				public void onFailed(String info) {
					ToastUtil.showErrorToast(info);
				}
			}).start();
		} else {
			provinceAdapter.list = WeimiApplication.provinceAndUniversity.province;
			list.setAdapter(provinceAdapter);
		}
	}

	protected void initListeners() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// With the province adapter showing, a click looks up that province's
				// universities, keyed by the province object, and shows them. With the university
				// adapter showing, a click returns the chosen university.
				if(list.getAdapter() instanceof ProvinceAdapter) {
					universityAdapter.list = WeimiApplication.provinceAndUniversity
							.university.get(provinceAdapter.list.get(position));
					list.setAdapter(universityAdapter);
				} else {
					setResult(RESULT_OK, new Intent()
							.putExtra("university", universityAdapter.list.get(position)));
					finish();
				}
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Search does nothing until the province and university data is available.
				if(WeimiApplication.provinceAndUniversity != null) {
					String text = s.toString();
					// Whitespace-only text restores the province list. Otherwise the untrimmed
					// text is matched as a case-sensitive substring across every province. For
					// example, " x" with a leading space matches only names that contain " x".
					if(text.trim().length() != 0) {
						if(list.getAdapter() instanceof ProvinceAdapter) {
							list.setAdapter(universityAdapter);
						}
						searchList.clear();
						for(List<University> l : WeimiApplication.provinceAndUniversity.university.values()) {
							int size = l.size();
							for(int i = 0; i < size; i++) {
								University university = l.get(i);
								if(university.name.contains(text)) {
									searchList.add(university);
								}
							}
						}
						universityAdapter.list = searchList;
						universityAdapter.notifyDataSetChanged();
					} else {
						list.setAdapter(provinceAdapter);
						provinceAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty search box the button closes the screen. Otherwise it clears the
				// text, which also fires afterTextChanged.
				if(search.getText().toString().trim().length() == 0) {
					finish();
				} else {
					search.setText("");
					if(WeimiApplication.provinceAndUniversity != null
							&& WeimiApplication.provinceAndUniversity.province != null) {
						list.setAdapter(provinceAdapter);
					}
				}
			}
		});
	}
	
}
