/*
 * Wraps an OkHttp Cookie, which is not Serializable itself, so it can go through Java
 * serialization. writeObject writes nine cookie fields in a fixed order, and readObject must read
 * them back in that same order, rebuilding a Cookie into clientCookies.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable {

    private final transient Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    /**
     * After deserialization the transient final field is null, so the rebuilt clientCookies is
     * returned; before that, the wrapped cookie is returned.
     */
    public Cookie getCookies() {
        Cookie cookies = this.cookies;
        if (clientCookies != null) {
            return clientCookies;
        }
        return cookies;
    }

    // 自定义序列化
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }


    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent 不参与还原
        in.readBoolean();

        // Cookie.Builder.expiresAt marks the rebuilt cookie persistent, whatever flag was stored.
        Cookie.Builder builder = new Cookie.Builder()
                .name(name).value(value).expiresAt(expiresAt);
        // hostOnlyDomain restores host-only matching, while domain() lets the cookie also match
        // subdomains.
        if (hostOnly)
            builder = builder.hostOnlyDomain(domain);
        else
            builder = builder.domain(domain);
        builder = builder.path(path);
        if (secure)
            builder = builder.secure();
        if (httpOnly)
            builder = builder.httpOnly();
        clientCookies = builder.build();
    }

}
