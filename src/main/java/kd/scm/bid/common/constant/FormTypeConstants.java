package kd.scm.bid.common.constant;

/**
 * 招标端表单标识
 */
public class FormTypeConstants {

    /**
     * 取调用方应用下的招标端表单标识: kd.scm.rebm 包下的类取 "rebm_", 其余取 "bid_"
     *
     * @param key   表单标识(不含应用前缀)
     * @param clazz 调用方类
     * @return 表单标识
     */
    public static String getFormConstant(String key, Class<?> clazz) {
        String prefix = clazz.getPackage().getName().startsWith("kd.scm.rebm") ? "rebm_" : "bid_";
        return prefix + key;
    }
}
