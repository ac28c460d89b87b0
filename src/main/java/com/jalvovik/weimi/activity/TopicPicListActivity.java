/*
 * Lists topic pictures in a pull-to-refresh list with paging and opens TopicPicActivity for a
 * tapped item. The initial load and refresh both request offset zero and replace the adapter list,
 * while load-more requests from the current item count and appends. One history task is created
 * lazily and reused for every request, with its request offset rewritten before each start.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.TopicPicListAdapter;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.TopicArticleHistoryResult;
import com.jalvovik.weimi.task.topic.TopicArticleHistoryTask;
import com.jalvovik.weimi.widget.FreshListView;


public final class TopicPicListActivity extends AbsActivity {
  
  private FreshListView listView;
  private TopicPicListAdapter adapter;
  /**
   * Created on the first startTask call and then reused, so its request object is shared across
   * all loads.
   */
  private TopicArticleHistoryTask task;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_pic_list);
    init();
    initListeners();
    startTask(0);
  }
  
  private void init(){
    listView = (FreshListView) findViewById(android.R.id.list);
    listView.setDivider(null);
    listView.setAdapter(adapter = new TopicPicListAdapter());
  }
  
  private void initListeners(){
    
    listView.setOnRefreshListener(new OnRefreshListener() {
      
      @Override
      public void onHeaderRefresh() {
        startTask(0);
      }
    });
    
    listView.setOnLoadMoreListener(new OnLoadMoreListener() {
      
      @Override
      public void onLoadMore() {
        // The number of loaded items is the offset; for example 20 items already shown gives
        // offset 20 for the next page.
        startTask(adapter.list.size());
      }
    });
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        Intent intent = new Intent(parent.getContext(), TopicPicActivity.class);
        // The whole TopicPic item is passed as a serializable extra, so the detail screen can load
        // without a fetch.
        intent.putExtra("topicPic", adapter.getItem(position));
        startActivity(intent);
      }
    });
  }
  
  private void startTask(int offset) {
    if (task == null) {
      task =
          new TopicArticleHistoryTask(this, new TopicArticleHistoryTask.TopicArticleHistoryRequest(),
              new AbsTask.OnTaskCompleteListener<TopicArticleHistoryResult>() {

                @Override
                public void onComplete(TopicArticleHistoryResult result) {
                  // A refresh result replaces the list instead of merging with it.
                  adapter.list = result.list;
                  adapter.notifyDataSetChanged();
                  listView.refreshComplete();
                  listView.setHasMore(result.has_more);
                }
                
                @Override
                public void onLoadMoreComplete(TopicArticleHistoryResult result) {
                  // A next-page result is appended after the items already shown.
                  adapter.list.addAll(result.list);
                  adapter.notifyDataSetChanged();
                  listView.loadMoreComplete();
                  listView.setHasMore(result.has_more);
                }

              @Override
              public void onFailed(String error) {
                  // Both end calls are made because a failure does not say which kind of load it
                  // was.
                  listView.refreshComplete();
                  listView.loadMoreComplete();
              }
              });
    }
    // The cast relies on the request built above; it is reused, so only its offset changes between
    // calls.
    TopicArticleHistoryTask.TopicArticleHistoryRequest request = (TopicArticleHistoryTask.TopicArticleHistoryRequest) task.request;
    request.offset = offset;
    // A positive offset loads the next page, zero refreshes from the top
    if (offset > 0) {
      task.start(true);
    } else {
      task.start();
    }
  }

}
