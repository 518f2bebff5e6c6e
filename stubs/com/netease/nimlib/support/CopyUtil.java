// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.support;

import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CopyUtil {
    public static ChannelFullInfo copyChannelFullInfo(ChannelFullInfo info) {
        return copy(info);
    }

    public static MemberInfo copyMemberInfo(MemberInfo info) {
        return copy(info);
    }

    public static <T> ArrayList<T> deepCopy(ArrayList<T> list) {
        return copy(list);
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(Object o) {
        if (o == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(o);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
