// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.team;

import android.text.TextUtils;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import java.util.HashMap;
import java.util.Map;

public class TeamService {
    private final Map<String, Team> joined = new HashMap<>();

    /** joins at once (803: no team id, 809: already in) and the team's PassTeamApply notification arrives */
    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        if (TextUtils.isEmpty(teamId)) return new InvocationFuture<>(803, null);
        if (joined.containsKey(teamId)) return new InvocationFuture<>(809, null);
        // Always 1 member and the postscript is dropped; the SDK reports the real count and
        // forwards the postscript.
        Team team = new Team(teamId, 1);
        joined.put(teamId, team);
        NIMClient.getService(MsgService.class).receiveMessage(new IMMessage(teamId, SessionTypeEnum.Team, MsgTypeEnum.notification,
                null, new NotificationAttachment(NotificationType.PassTeamApply)));
        return new InvocationFuture<>(200, team);
    }

    public InvocationFuture<Void> quitTeam(String teamId) {
        return new InvocationFuture<>(joined.remove(teamId) != null ? 200 : 804, null);
    }

    public Team queryTeamBlock(String teamId) {
        return joined.get(teamId);
    }
}
