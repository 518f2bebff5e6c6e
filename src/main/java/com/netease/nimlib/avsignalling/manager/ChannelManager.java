/*
 * Keeps an in-memory cache of channel info keyed by channel id, plus one DelayChannelTask per
 * cached channel that is posted on the data-process Handler to query the server for that channel.
 * cacheChannel stores the info and schedules the task, either at once or after 120 s. Each run of
 * the task sends a query and calls rescheduleExpiry, which reposts it for another 120 s only while
 * the channel is still cached, so removing a channel ends the cycle. updateChannel compares a
 * fresh snapshot with the cached member list and sends a member-update event on change, while
 * onUserJoin and onUserLeave patch the cached list in place. Every public instance method is
 * synchronized on the singleton, so both maps are touched only under that lock even though the
 * tasks run on the handler's thread.
 */
package com.netease.nimlib.avsignalling.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.SdkGlobals;
import com.netease.nimlib.avsignalling.observer.SignallingNotifier;
import com.netease.nimlib.log.sdk.wrapper.SdkLog;
import com.netease.nimlib.sdk.avsignalling.event.MemberUpdateEvent;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserLeaveEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;
import com.netease.nimlib.support.CopyUtil;
import com.netease.nimlib.thread.handler.HandlerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ChannelManager {
    /**
     * 缓存的房间信息
     */
    private HashMap<String, ChannelFullInfo> channelInfoMap = new HashMap<>();
    /**
     * 延迟检查任务列表
     */
    private HashMap<String, DelayChannelTask> delayTaskMap = new HashMap<>();

    /**
     * Every task is posted to this one handler, and removeCallbacks only cancels posts made on the
     * same handler.
     */
    private Handler handler;

    private ChannelManager() {
        handler = HandlerHolder.getDataProcessHandler(SdkGlobals.getContext());
    }

    public static ChannelManager getInstance() {
        return ChannelManager.InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialised, on the first
     * getInstance call, and JVM class initialisation ensures it is built only once.
     */
    public static class InstanceHolder {
        final static ChannelManager INSTANCE = new ChannelManager();
    }

    public synchronized void clearAll() {
        // 清空所有房间数据
        channelInfoMap.clear();
        // 移除所有任务
        for (DelayChannelTask task : delayTaskMap.values()) {
            // Cancels pending queries. A task already running still calls rescheduleExpiry, which
            // finds the cleared map and does not repost.
            handler.removeCallbacks(task);
        }
    }

    /**
     * 缓存房间信息并同时添加延迟查询任务
     *
     * @param isImmediately 是否立即查询
     */
    public synchronized void cacheChannel(ChannelFullInfo channelInfo, boolean isImmediately) {
        String channelId = channelInfo.getChannelId();
        channelInfoMap.put(channelId, channelInfo);

        DelayChannelTask delayChannelTask = delayTaskMap.get(channelId);
        if (delayChannelTask != null) {
            // removeCallbacks drops the pending post before reposting, so each channel has at most
            // one pending post. For example, caching at t=0 s and again at t=30 s (not immediate)
            // runs the query at t=150 s, not at t=120 s.
            handler.removeCallbacks(delayChannelTask);
        } else {
            delayChannelTask = new DelayChannelTask(channelId);
            delayTaskMap.put(channelId, delayChannelTask);
        }

        // A delay of 0 runs the query on the handler's next pass; otherwise it waits 120000 ms,
        // which is 120 s.
        handler.postDelayed(delayChannelTask, isImmediately ? 0 : 120000L);
    }

    /**
     * 任务重新调度
     *
     * @param channelId 房间ID
     * @param task      延迟任务
     */
    public synchronized void rescheduleExpiry(String channelId, DelayChannelTask task) {
        // The stop condition for the cycle: a channel removed or cleared since the task was posted
        // gets no further queries.
        if (channelInfoMap.get(channelId) == null) {
            return;
        }
        handler.postDelayed(task, 120000L);
    }

    /**
     * 删除缓存的房间信息
     */
    public synchronized void removeChannel(String channelId) {
        channelInfoMap.remove(channelId);
        // Removing the info alone would already stop the cycle at the next run; cancelling the
        // pending post also skips that final query.
        DelayChannelTask delayChannelTask = delayTaskMap.get(channelId);
        if (delayChannelTask != null) {
            handler.removeCallbacks(delayChannelTask);
        }
    }

    /**
     * 更新房间信息
     */
    public synchronized void updateChannel(ChannelFullInfo channelFullInfo) {
        String channelId = channelFullInfo.getChannelId();

        ChannelFullInfo old = channelInfoMap.get(channelId);
        // Snapshots for channels that are not cached are dropped, for example one that was removed
        // while its query was in flight.
        if (old == null) {
            return;
        }

        // 查询结果与缓存的成员列表不一致时，更新缓存并通知成员变更
        ArrayList<MemberInfo> oldDelayMembers = old.getMembers();
        ArrayList<MemberInfo> newDelayMembers = channelFullInfo.getMembers();
        if (ChannelManager.this.isMemberListChanged(oldDelayMembers, newDelayMembers)) {
            // The cache keeps the passed object, while the event is built from the result of
            // CopyUtil.copyChannelFullInfo rather than from the cached reference.
            channelInfoMap.put(channelId, channelFullInfo);
            ChannelFullInfo channelFullInfo1 = CopyUtil.copyChannelFullInfo(channelFullInfo);
            SignallingNotifier.notifyMemberUpdate(new MemberUpdateEvent(channelFullInfo1));
            SdkLog.info("ChannelManager", "after delay , member changed : old = " + oldDelayMembers.toString() + ", new = " + newDelayMembers.toString());
        }
    }

    /**
     * 同步房间列表
     */
    public synchronized void syncChannelList(ArrayList<SyncChannelListEvent> channelList) {
        // A null result from deepCopy makes the whole sync a no-op.
        ArrayList<SyncChannelListEvent> syncChannelData = CopyUtil.deepCopy(channelList);
        if (syncChannelData == null) {
            return;
        }
        for (SyncChannelListEvent event : syncChannelData) {
            ChannelFullInfo channelFullInfo = event.getChannelFullInfo();
            // 添加查询任务(立即查询)
            cacheChannel(channelFullInfo, true);
        }
    }

    public synchronized void onUserJoin(UserJoinEvent event) {
        String channelId = event.getChannelBaseInfo().getChannelId();

        ChannelFullInfo channelInfo = channelInfoMap.get(channelId);
        if (channelInfo == null) {
            return;
        }
        MemberInfo memberInfo = event.getMemberInfo();

        // 1. 先从本地列表中删除该user
        String accountId = memberInfo.getAccountId();
        ArrayList<MemberInfo> oldMembers = channelInfo.getMembers();
        // Drops the first entry with the same account id before adding the new one, so a rejoin
        // replaces that entry rather than duplicating it.
        Iterator<MemberInfo> it1 = oldMembers.iterator();
        while (it1.hasNext()) {
            MemberInfo next = it1.next();
            String accountId1 = next.getAccountId();
            if (TextUtils.equals(accountId, accountId1)) {
                it1.remove();
                break;
            }
        }

        MemberInfo newMemberInfo = CopyUtil.copyMemberInfo(memberInfo);
        // If the copy is null, the old entry stays removed and nothing is added. Join and leave
        // updates send no event and do not touch the task.
        if (newMemberInfo == null) {
            return;
        }

        oldMembers.add(newMemberInfo);
    }

    public synchronized void onUserLeave(UserLeaveEvent event) {
        String channelId = event.getChannelBaseInfo().getChannelId();
        ChannelFullInfo channelInfo = channelInfoMap.get(channelId);
        if (channelInfo == null) {
            return;
        }

        String fromAccountId = event.getFromAccountId();

        // 从缓存列表中删除该user
        ArrayList<MemberInfo> oldMembers = channelInfo.getMembers();
        // Only the first member whose account id matches is removed; an unknown account leaves the
        // list unchanged.
        Iterator<MemberInfo> iterator = oldMembers.iterator();
        while (iterator.hasNext()) {
            MemberInfo memberInfo = iterator.next();
            String accountId1 = memberInfo.getAccountId();
            if (TextUtils.equals(fromAccountId, accountId1)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 通过比较查询的用户列表与缓存的用户列表，判断该房间成员是否有更新
     *
     * @return true：成员有变更，false：成员无变更
     */
    private boolean isMemberListChanged(ArrayList<MemberInfo> cacheMembers, ArrayList<MemberInfo> queryMembers) {
        // Order is ignored and a member matches only when both the account id and the uid are
        // equal. Cache [a/1, b/2] against query [b/2, a/1] gives false, while against [a/1, b/3]
        // it gives true because b's uid differs.
        if (cacheMembers.size() != queryMembers.size()) {
            return true;
        }
        // 再遍历缓存中的用户列表,从服务器查询获得的用户列表中进行查询，没有查询到说明名单有变更
        int size = cacheMembers.size();
        for (int i = 0; i < size; i++) {
            MemberInfo memberInfo = cacheMembers.get(i);
            String accountId1 = memberInfo.getAccountId();
            long uid1 = memberInfo.getUid();
            boolean hasAccount = false;
            // An inner scan for each cached member, so the cost grows with the square of the list
            // size.
            for (int j = 0; j < size; j++) {
                MemberInfo newMember = queryMembers.get(j);
                String accountId2 = newMember.getAccountId();
                long uid2 = newMember.getUid();
                if (TextUtils.equals(accountId1, accountId2) && uid1 == uid2) {
                    hasAccount = true;
                    break;
                }
            }
            if (!hasAccount) {
                return true;
            }
        }

        return false;
    }
}
