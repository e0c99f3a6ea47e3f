/*
 * Holds the switches that Gson reads from the device config asset, one boolean per field GDUtil
 * may report; toString writes them back out as JSON.
 */
package com.velrizo.google.gdutil;

import com.google.gson.Gson;

/**
 * The switches of the asset ghome_device_config.json: GDUtil reports a field only when its
 * switch is true. A switch the asset leaves out is false.
 */
public class GDeviceConfigInfo {
    /**
     * Gson matches JSON keys to these field names exactly, so renaming a field silently turns its
     * switch off for the existing asset.
     */
    public boolean ghome_app_id;
    public boolean android_id;
    public boolean device_carrier;
    public boolean device_type;
    public boolean hardware_disk_size;
    public boolean hardware_rom_size;
    public boolean zone_offset;
    public boolean device_os;
    public boolean ghome_userid;
    public boolean system_local_time;
    public boolean network_type;
    public boolean ghome_channel_id_main;
    public boolean ghome_sdk_version;
    public boolean app_version;
    public boolean android_package_name;
    public boolean android_sim_country_iso;
    public boolean android_network_country_iso;
    public boolean system_version_release;
    public boolean system_version_sdk_int;
    public boolean android_board;
    public boolean android_bootloader;
    public boolean android_brand;
    public boolean android_device;
    public boolean android_display;
    public boolean android_fingerprint;
    public boolean android_hardware;
    public boolean android_manufacturer;
    public boolean android_model;
    public boolean android_product;
    public boolean android_supported_abis;
    public boolean android_tags;
    public boolean device_country;
    public boolean system_language;
    public boolean system_language_process;
    public boolean screen_width;
    public boolean screen_height;

    @Override
    public String toString() {
        // Produces JSON with all 36 switches, e.g. {"ghome_app_id":true,"android_id":false,...},
        // which is handy for logging the switches that are in effect.
        return new Gson().toJson(this);
    }
}
