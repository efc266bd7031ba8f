/*
 * Keeps one shared stack of activities, which callers push and remove themselves, and can finish
 * every tracked activity except those of one class. The stack is only created on the first push,
 * so the other methods do nothing before that.
 */
package com.mirafen.angel.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 单例模式的统一管理Activity
 */
public class ActivityStack {
    private Stack<Activity> activities;

    private ActivityStack() {
    }

    /**
     * The JVM initialises this holder class on first access, so the single instance is created
     * lazily and only once.
     */
    private static class SingletonHolder{
        private final static ActivityStack INSTANCE = new ActivityStack();
    }

    /**
     * 静态内部类单例模式
     */
    public final static ActivityStack getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * 把所有的activity放到Stack中，统一管理
     */
    public void push(Activity activity){
        if(activities == null){
            activities = new Stack<>();
        }
        activities.add(activity);
    }

    /**
     * 关闭除clazz外所有的activity
     */
    public void finishAllExcept(Class<?> clazz){
        if(activities == null){
            return;
        }
        for (Activity activity : activities){
            // Classes are compared exactly, so subclasses of clazz are finished too.
            if(!activity.getClass().equals(clazz)){
                activity.finish();
            }
        }
    }

    public void removeActivity(Activity activity){
        if(activities == null){
            return;
        }
        activities.remove(activity);
    }
}
