/*
 * Handles the JPush notification-opened broadcast. It reads the JSON extra and picks ids by
 * messageType. Type "4" opens the signed-in user's fans list, and types "2" and "6" open a post
 * comment detail screen. Other actions and message types do nothing after parsing. isAppRunning
 * chooses the fourth argument passed to FansListActivity.
 */
package com.zero.point.one.driver.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zero.point.one.driver.main.personal.FansListActivity;
import com.zero.point.one.driver.main.personal.PostCommentDetailsActivity;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.SpUtil;

import java.util.List;

public class BirdJPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null or empty action is ignored, and the switch handles only one action string.
        if(!TextUtils.isEmpty(intent.getAction())){
            String action = intent.getAction();
            switch (action){
                case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                    Bundle bundle = intent.getExtras();

                    // Missing extras or an empty payload end handling before any parsing.
                    if (bundle == null) {
                        return;
                    }
                    String msg = bundle.getString("cn.jpush.android.EXTRA");
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                    Log.e("fatal--",msg);
                    // A malformed payload makes JSON.parseObject throw, and nothing here catches
                    // it.
                    JSONObject jsonObject = JSON.parseObject(msg);
                    String relevanceId ="";
                    String detailId = "";
                    String messageType = jsonObject.getString("messageType");
                    // Types "2" and "6" carry the comment id in rootId plus a detailId; every
                    // other type reads relevanceId instead.
                    if("2".equals(messageType) || "6".equals(messageType)){
                        relevanceId = jsonObject.getString("rootId");
                        detailId = jsonObject.getString("detailId");
                    }else{
                        relevanceId = jsonObject.getString("relevanceId");
                    }
                    if("4".equals(messageType)){
                        UserAccountBean user = (UserAccountBean) SpUtil.getInstance(context).getObject("user_account");
                        // signed out since: there is no own fans list to open
                        if (user == null) {
                            return;
                        }
                        // The two calls differ only in the fourth argument: false when a task
                        // rooted in this package is found, true otherwise.
                        if(isAppRunning(context,"com.zero.point.one.driver")){
                            FansListActivity.toFansListActivity(context,user.getId(),"我的粉丝",false,true);
                        }else{
                            FansListActivity.toFansListActivity(context,user.getId(),"我的粉丝",true,true);
                        }
                    }else if("2".equals(messageType) || "6".equals(messageType)){
                        Intent detailsIntent = new Intent(context, PostCommentDetailsActivity.class);
                        // Needed because this context belongs to a receiver, not an Activity, and
                        // starting an activity from a non-Activity context requires a new task.
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        detailsIntent.putExtra("go_home",true);
                        // parseInt throws NumberFormatException if detailId or rootId is missing
                        // or not numeric; for example, "15" becomes 15.
                        detailsIntent.putExtra("detailId",Integer.parseInt(detailId));
                        detailsIntent.putExtra("CommentId",Integer.parseInt(relevanceId));
                        detailsIntent.putExtra("deletePosition",0);
                        context.startActivity(detailsIntent);
                    }
                    break;
            }
        }
    }

    /**
     * 判断运行中的任务里是否有以该包名为根的任务
     */
    private boolean isAppRunning(Context context, String packageName) {
        boolean isAppRunning = false; 
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 running tasks and returns true at the first one whose base
        // activity belongs to the package.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        if(list.size()<=0){ 
            return false; 
        } 
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getPackageName().equals(packageName)) { 
                isAppRunning = true; 
                break; 
            } 
        } 
        return isAppRunning; 
    } 
}
