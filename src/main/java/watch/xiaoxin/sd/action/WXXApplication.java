/*
 * Holds app-wide routing state read by the action classes: a map from page id to that page's
 * Handler, the id of the page now shown, and a list of open activities that can be finished
 * together. processTempMsg and processSleepMsg compare getCurrPage with a page id and then look up
 * its Handler, so a page needs both setCurrPage and addHandler to receive messages.
 */
package watch.xiaoxin.sd.action;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WXXApplication extends Application {
	private Map<String,Handler> handlerMap = new HashMap<String,Handler>();
	private String currPage = "";
	private ArrayList activityList = new ArrayList();
	private String username = "";
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Keeps one Handler per page id; registering again replaces the earlier one.
	 */
	public void addHandler(String pageId,Handler handler) {
		if(handlerMap!=null) {
			if(!handlerMap.containsKey(pageId)) {
				handlerMap.put(pageId, handler);
			}
			else {
				handlerMap.remove(pageId);
				handlerMap.put(pageId, handler);				
			}			
		}
	}
	
	
	public Handler getHandlerByPageId(String pageId) {
		if (handlerMap!=null) {
			return handlerMap.get(pageId);
		}
		return null;
	}
	
	public void clearHandlerList() {
		if(handlerMap!=null) {
			handlerMap.clear();
		}
	}
	
	public void setCurrPage(String pageId) {
		currPage = pageId;
	}
	
	public String getCurrPage() {
		return currPage;
	}
	
	/**
	 * Finishes each Activity in the list, skipping null entries, then empties the list.
	 */
	public void clearActivityList() {
		if(activityList!=null) {
			Object obj;
			for(int i=0;i<activityList.size();i++) {
				obj = activityList.get(i);
				if (obj!=null) {
					if(obj instanceof Activity) {
						((Activity)obj).finish();
					}
					else if (obj instanceof TabActivity) {
						((TabActivity)obj).finish();
					}					
				}
			}
			activityList.clear();
		}
	}
	
	public void addActivityList(Object activity) {
		if (activityList!=null) {
			activityList.add(activity);
		}
	}
	
	public void removeActivityList(Object activity) {
		if(activityList!=null) {
			activityList.remove(activity);
		}
	}
}
