package com.galmera.android.utils;

/**
 * Big-endian (most significant byte first) conversions between primitives, byte arrays and hex
 * text.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    /**
     * short转换为byte[]，使用默认position(0)
     *
     * @param s short值
     * @return byte[2]
     */
    public final static byte[] toBytes(short s) {
        return toBytes(s, new byte[Short.SIZE / Byte.SIZE], 0);
    }

    /**
     * short转换为byte[]
     *
     * @param s short值
     * @param buffer 存放转换后数据的byte[]
     * @param position 存放的位置
     * @return byte[2]
     */
    public final static byte[] toBytes(short s, byte[] buffer, int position) {
        // Writes two bytes at position, and the buffer needs position+2 slots or this throws
        // ArrayIndexOutOfBoundsException. For example, 0x1234 gives {0x12, 0x34}.
        buffer[position++] = (byte)((s >> 8) & 0xff);
        buffer[position++] = (byte)((s >> 0) & 0xff);

        return buffer;
    }

    /**
     * int转换为byte[],使用默认position(0)
     * 
     * @param n int值
     * @return byte[4]
     */
    public final static byte[] toBytes(int n) {
        return toBytes(n, new byte[Integer.SIZE / Byte.SIZE], 0);
    }

    /**
     * int转换为byte[]
     * 
     * @param n int值
     * @param buffer 存放转换后数据的byte[]
     * @param position 存放的位置
     * @return byte[4]
     */
    public final static byte[] toBytes(int n, byte[] buffer, int position) {
        // Big-endian: 0x01020304 becomes {1, 2, 3, 4}. Needs four free slots from position.
        buffer[position++] = (byte)((n >> 24) & 0xff);
        buffer[position++] = (byte)((n >> 16) & 0xff);
        buffer[position++] = (byte)((n >> 8) & 0xff);
        buffer[position++] = (byte)((n) & 0xff);

        return buffer;
    }

    /**
     * long转换为8个长度的byte
     * @param n long值
     * @return byte[8]
     */
    public final static byte[] toBytes(long n) {
        return toBytes(n, new byte[Long.SIZE/Byte.SIZE], 0);
    }
    
    /**
     * long转换为8个长度的byte
     * @param n long值
     * @param bytes 用于存放转换后的byte数据
     * @param position 存放的位置
     * @return byte[8]
     */
    public final static byte[] toBytes(long n, byte[] bytes, int position) {
        // Same layout as the int form but eight bytes long. Needs eight free slots from position.
        bytes[position++] = (byte) ((n >> 56) & 0xFF);  
        bytes[position++] = (byte) ((n >> 48) & 0xFF);  
        bytes[position++] = (byte) ((n >> 40) & 0xFF);  
        bytes[position++] = (byte) ((n >> 32) & 0xFF);  
        bytes[position++] = (byte) ((n >> 24) & 0xFF);  
        bytes[position++] = (byte) ((n >> 16) & 0xFF);  
        bytes[position++] = (byte) ((n >> 8) & 0xFF);  
        bytes[position++] = (byte) (n & 0xFF);  
        
        return bytes;
    }

    /**
     * 将16进制字符表示成的字符串转换成byte[]
     *
     * @param hexString 16进制字符表示成的字符串
     * @return byte[]
     */
    public final static byte[] toBytes(String hexString) {
        // Two characters per byte, in either case, and an odd trailing character is ignored. For
        // example, "0aFF" gives {0x0a, (byte) 0xff}.
        byte[] bytes = new byte[hexString.length()/2];
        int i = 0, j = 0;
        while (i < bytes.length) {
            bytes[i++] = (byte) ((Character.digit(hexString.charAt(j++), 16) << 4) |
                    (Character.digit(hexString.charAt(j++), 16)));
        }

        return bytes;
    }

    
    /**
     * 将byte[]中前两个byte转化为short，默认position(0)开始
     * @param bytes byte数组
     * @return short
     */
    public final static short toShort(byte[] bytes){
        return toShort(bytes, 0);
    }
    
    /**
     * 将byte[]中前两个byte转化为short
     * @param bytes byte数组
     * @param position 从byte数组的哪个位置开始
     * @return short
     */
    public final static short toShort(byte[] bytes, int position) {
        // The 0xFF masks stop sign extension: {0x01, (byte) 0xff} gives 511, where the unmasked
        // low byte would give -1.
        return (short) ((0xFF & bytes[position]) << 8 | 0xFF & bytes[position+1]);
    }
    
    /**
     * byte[]转int
     * @param bytes 4个byte
     * @return int
     */
    public final static int toInt(byte[] bytes) {
        return toInt(bytes, 0);
    }
    
    /**
     * byte[]转int
     * @return int
     */
    public final static int toInt(byte[] bytes, int position) {
        // The masked bytes occupy disjoint bits, so + acts like |. Reads four bytes starting at
        // position.
        return ((0xFF & bytes[position++]) << 24) +
                ((0xFF & bytes[position++]) << 16) +
                ((0xFF & bytes[position++]) << 8) +
                (0xFF & bytes[position]);
    }

    /**
     * 将字节数组转换为16进制表示的字符串
     *
     * @param bytes byte数组
     * @return 16进制表示的字符串
     */
    public final static String toHexString(byte[] bytes) {
        int length = bytes.length;
        StringBuilder builder = new StringBuilder(length * 2);
        for (int i = 0;i < length;i ++) {
            // Masking gives 0..255, so negative bytes still print as two digits. Single digits get
            // a leading zero, so 10 becomes "0a".
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() < 2) {
                builder.append(0);
            }

            builder.append(hex);
        }

        return builder.toString();
    }

    /**
     * Compares element by element. Arrays of different lengths are never equal.
     */
    public final static boolean compare(byte[] left, byte[] right) {
        int length = left.length;
        if (length == right.length) {
            for (int i = 0;i < length;i ++) {
                if (left[i] != right[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Writes signed decimal values, each preceded by a space: {1, (byte) 0xff} gives " 1 -1".
     */
    public final static String toPrintString(byte[] value) {
        StringBuilder s = new StringBuilder();
        for (byte b : value) {
            s.append(" ").append(b);
        }

        return s.toString();
    }
}
