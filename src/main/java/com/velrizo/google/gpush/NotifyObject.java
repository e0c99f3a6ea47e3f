/*
 * Holds the settings for one notification, from its id and schedule to its text, style, icons and
 * tap target, and converts itself to and from Java serialization bytes. toBytes returns the raw
 * bytes. to decodes the same bytes into a String as ISO-8859-1 and from reverses that, which
 * NotificationUtil uses to put the object in an intent extra. ISO-8859-1 maps each byte value 0 to
 * 255 to exactly one character and back, so a to-then-from round trip restores the bytes
 * unchanged; byte 0xE9, for example, becomes character U+00E9 and returns to 0xE9.
 */
package com.velrizo.google.gpush;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 通知对象包含类
 */
public class NotifyObject implements Serializable {
    //----------------------公共部分
    /**
     * 当前通知ID
     * 必传字段
     */
    public Integer type;
    //----------------------包含标题以及副标题
    /**
     * 通知标题
     * 非必传字段
     */
    public String title;
    /**
     * 通知副标题
     * 非必传字段
     */
    public String subText;
    /**
     * 通知内容
     * 非必传字段
     */
    public String content;
    /**
     * 参数，根据业务需求开发
     * 附带的参数
     */
    public String param;
    //----------------------Android 8.0及以上专用(默认通知紧急程度为高)
    /**
     * 通知紧急程度
     */
    public int importanceType = 4;
    //----------------------包含首次时间以及定时间隔重复
    /**
     * 通知时间，必填
     * 必传字段
     */
    public Long firstTime;
    /**
     * 间隔时间重复属性 过期时间、间隔时间
     * 注意：
     * 精度不准确
     * 请勿低于5分钟（300000）
     * 仅作用于isRepeat为true时
     */
    public Long intervalTime;
    /**
     * 是否间隔时间重复，（注意：间隔时间不精确）
     * 非必传字段
     */
    public boolean isRepeat;
    //----------------------包含大字体展示以及大图模式
    /**
     * 是否开启大字内容模式
     * 非必传字段
     */
    public boolean showBigText;
    /**
     * 是否开启大图模式
     * 非必传字段
     */
    public boolean showBigLarge;
    //----------------------回调页面 点击跳转
    /**
     * 回调Activity类
     * 必传字段
     */
    public Class<? extends Activity> activityClass;
    //----------------------小图标
    /**
     * 通知的小图标
     * 必传字段
     */
    public int icon;
    //----------------------大图标
    /**
     * 顶部状态栏的大图标
     */
    public int largeIcon;
    //----------------------大图大小
    /**
     * 大图模式下的图片资源
     */
    public int bigLarge;

    /**
     * 本对象转为byte
     *
     * @param nO 本对象
     * @return
     * @throws IOException
     */
    public static byte[] toBytes(NotifyObject nO) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(nO);
        // Closing the object stream before toByteArray flushes its buffered block data into the
        // byte stream; reading the array first could return an incomplete stream.
        objectOutputStream.close();
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Closing a ByteArrayOutputStream has no effect on the array already returned.
        byteArrayOutputStream.close();
        return bytes;
    }

    /**
     * 本String转为本对象
     *
     * @param str
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static NotifyObject from(String str) throws IOException, ClassNotFoundException {
        // Must be the exact String produced by to; other text fails in the ObjectInputStream
        // constructor with an IOException, or later in readObject or the cast, and a null str
        // throws NullPointerException.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // readObject rebuilds every field, including activityClass, whose class must be loadable
        // or ClassNotFoundException is thrown.
        NotifyObject nO = (NotifyObject) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return nO;
    }

    /**
     * 本对象转为String
     *
     * @param nO 本对象
     * @return
     * @throws IOException
     */
    public static String to(NotifyObject nO) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(nO);
        objectOutputStream.close();
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Each byte becomes one char, so the String length equals the byte count.
        String str = new String(bytes, "ISO-8859-1");
        byteArrayOutputStream.close();
        return str;
    }

    @Override
    public String toString() {
        // Lists every field except importanceType, and is the text both NotificationUtil and
        // AlarmTimerUtil write to the log.
        return "NotifyObject{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", subText='" + subText + '\'' +
                ", content='" + content + '\'' +
                ", param='" + param + '\'' +

                ", firstTime=" + firstTime +
                ", showBigText=" + showBigText +
                ", showBigLarge=" + showBigLarge +
                ", activityClass=" + activityClass +
                ", icon=" + icon +
                ", largeIcon=" + largeIcon +
                ", bigLarge=" + bigLarge +
                ", isRepeat=" + isRepeat +
                ", intervalTime=" + intervalTime +
                '}';
    }

}
