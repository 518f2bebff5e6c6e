// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.team.model;

/**
 * In the SDK, Team is an interface.
 */
public class Team {
    private final String id;
    private final int memberCount;

    public Team(String id, int memberCount) {
        this.id = id;
        this.memberCount = memberCount;
    }

    public String getId() {
        return id;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
