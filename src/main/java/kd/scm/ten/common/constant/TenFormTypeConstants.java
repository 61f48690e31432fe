package kd.scm.ten.common.constant;

/**
 * 投标端表单标识
 */
public class TenFormTypeConstants {

    /**
     * 取调用方应用下的表单标识: 应用(包名第三段) + "_" + key
     *
     * @param key   表单标识(不含应用前缀)
     * @param clazz 调用方类
     * @return 表单标识
     */
    public static String getFormConstant(String key, Class<?> clazz) {
        return clazz.getPackage().getName().split("\\.")[2] + "_" + key;
    }
}
