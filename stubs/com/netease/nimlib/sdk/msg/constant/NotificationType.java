// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.msg.constant;

/**
 * Three values only; the SDK defines more, such as KickMember and LeaveTeam.
 */
public enum NotificationType {
    InviteMember, PassTeamApply, DismissTeam
}
