/*
 * Builds the app part of each record. The constructor fixes the package name, the version and the
 * init properties once. The setters store the server device id and the hashed user ids. toKvList
 * appends those four values fresh on every call, so a setter call shows up in every record built
 * after it.
 */
package com.tellanix.ghomelog.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tellanix.ghomelog.Kv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app part of every record: the package, its version, the properties given to init, the
 * server's device id and the user ids reported after login.
 */
public class AppInfo {
    /**
     * The order is package_name, then app_version, then the init map's entries in the map's own
     * iteration order. If the map also has "app_version", both entries stay in the list, and
     * ToString.of keeps the later one, so the map's value wins.
     */
    private final List<Kv> props = new ArrayList<>();
    private String deviceIdServer = "";
    private String idfa = "";
    private String phoneMd5 = "";
    private String deviceIdMd5 = "";

    public AppInfo(Context context, Map<String, ?> props) {
        String packageName = context.getPackageName();
        String version = "";
        // A package that can't be found leaves version as "" rather than failing the constructor,
        // so records can still be built.
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // stays ""
        }
        this.props.add(new Kv("package_name", packageName));
        this.props.add(new Kv("app_version", version));
        // A null init map is allowed and adds only the two package keys.
        if (props != null) {
            for (Map.Entry<String, ?> entry : props.entrySet()) {
                this.props.add(new Kv(entry.getKey(), entry.getValue()));
            }
        }
    }

    public void setDeviceIdServer(String deviceIdServer) {
        this.deviceIdServer = deviceIdServer;
    }

    public void setPhoneMd5(String idfa, String phoneMd5, String deviceIdMd5) {
        this.idfa = idfa;
        this.phoneMd5 = phoneMd5;
        this.deviceIdMd5 = deviceIdMd5;
    }

    public List<Kv> toKvList() {
        // Copying props keeps the four keys added below from building up in props across calls;
        // each call returns a new list that the caller may change.
        List<Kv> list = new ArrayList<>(props);
        list.add(new Kv("device_id_server", deviceIdServer));
        list.add(new Kv("idfa", idfa));
        list.add(new Kv("phone_md5", phoneMd5));
        list.add(new Kv("device_id_md5", deviceIdMd5));
        return list;
    }
}
