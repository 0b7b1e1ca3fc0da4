package lib.kuaizhan.sohu.com.baselib.util;

public class StringUtils {

    /**
     * 把 https 地址换成 http 地址，其他地址不变
     */
    public static String transformHttpsToHttp(String url) {
        if (url != null && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}
