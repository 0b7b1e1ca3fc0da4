/*
 * Shares one default-configured Gson across the process; Gson instances are thread-safe.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import com.google.gson.Gson;

public class GsonHelper {

    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
